/*
 * Backs a ListView of MediaItem entries, each row showing the item's toString text and a delete
 * icon. Tapping the icon opens a confirmation that only its buttons can close. OK deletes the file
 * at the item's path and, only when that succeeds, removes the item from the list, shows a toast
 * and refreshes the rows.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.util.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OfflineDuaAdapter extends ArrayAdapter<MediaItem> {
    private ArrayList<MediaItem> listOfSongs;
    Context context;
    /**
     * Shared across getView calls; it holds only the holder of the row currently being bound.
     */
    ViewHolder holder;
    private LayoutInflater inflater;

    public OfflineDuaAdapter(Context context, int resource,
                             ArrayList<MediaItem> listOfSongs) {
        super(context, resource, listOfSongs);
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row, so it is inflated and its holder stored as the tag;
        // a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_list, parent, false);

            holder = new ViewHolder();
            holder.textViewSongName = convertView.findViewById(R.id.textViewSongName);
            holder.imgDownload = convertView.findViewById(R.id.imgDownload);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MediaItem song = listOfSongs.get(position);

        // The icon and listener are set on every bind, so a recycled row's click always confirms
        // deletion of the song now at this position.
        holder.imgDownload.setImageResource(R.drawable.ic_delete);
        holder.imgDownload.setOnClickListener(view -> alertMessage(song));


        holder.textViewSongName.setText(song.toString());
        return convertView;
    }

    public void alertMessage(MediaItem song) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.LightDialogTheme);

        alert.setMessage(context.getString(R.string.msg_are_you_sure_you_want_to_delete));
        // Back presses and outside taps do not dismiss the dialog; only its two buttons close it.
        alert.setCancelable(false);

        alert.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        alert.setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> {
            try {
                // getCanonicalFile can throw IOException; it is caught and printed, and the list
                // stays unchanged.
                File file = new File(song.getPath());
                // The list, toast and refresh change only when the file existed and is deleted. A
                // missing or undeletable file leaves everything as it was.
                if (file.exists() && file.getCanonicalFile().delete()) {
                    // Removed by object rather than by position, so the right entry goes even if
                    // rows shifted after this row was bound.
                    listOfSongs.remove(song);

                    Toast.makeText(context, context.getString(R.string.text_file_delete), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        alert.create().show();
    }

    private class ViewHolder {
        TextView textViewSongName;
        ImageView imgDownload;
    }
}
