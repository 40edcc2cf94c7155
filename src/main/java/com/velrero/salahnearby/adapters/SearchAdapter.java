/*
 * Backs a ListView that shows each MediaItem's toString text in the custom_list layout, keeping a
 * view holder per row. It starts either from a given list or empty, in which case rows are filled
 * in through ArrayAdapter's add.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.util.MediaItem;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<MediaItem> {
    /**
     * Set only by the three-argument constructor and left null by the two-argument one, which is
     * why getView does not read it.
     */
    private ArrayList<MediaItem> listOfSongs;
    Context context;
    ViewHolder holder;
    private LayoutInflater inflater;

    public SearchAdapter(Context context, int resource,
                         ArrayList<MediaItem> listOfSongs) {
        super(context, resource, listOfSongs);
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Starts empty; rows come from add(), which getView reads through getItem.
     */
    public SearchAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row to inflate and tag with its holder; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_list, parent, false);

            holder = new ViewHolder();
            holder.textViewSongName = convertView.findViewById(R.id.textViewSongName);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position indexes the adapter's own items, the list given to ArrayAdapter or added.
        MediaItem song = getItem(position);

        // The row text comes from the item's toString, so its format is controlled by MediaItem.
        holder.textViewSongName.setText(song.toString());
        return convertView;
    }

    private class ViewHolder {
        TextView textViewSongName;
    }
}
