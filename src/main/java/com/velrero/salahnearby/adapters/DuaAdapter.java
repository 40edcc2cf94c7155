/*
 * Shows a list of MediaItem rows, each with its text and a download icon whose image follows the
 * item's downloaded flag. getView recycles row views through a ViewHolder stored as the row's tag.
 * Tapping the icon of an item not yet downloaded opens a confirmation dialog from alertMessage.
 * Its Yes button shows a progress dialog and hands the item, its position and this adapter to
 * DownloadDuaService. Tapping the icon of an item already downloaded only shows a toast.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.webservices.DownloadDuaService;

import java.util.ArrayList;

public class DuaAdapter extends ArrayAdapter<MediaItem> {


    private final ArrayList<MediaItem> listOfSongs;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holder of the row most recently bound; getView overwrites it on every call, so it is only
     * meaningful within one getView call.
     */
    ViewHolder holder;


    public DuaAdapter(Context context, int resource, ArrayList<MediaItem> listOfSongs) {
        super(context, resource, listOfSongs);
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // A new row is inflated and its views are looked up once. A recycled row gives back the
        // holder saved in its tag, which avoids calling findViewById again while scrolling.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.custom_list, parent, false);
            holder = new ViewHolder();
            holder.textViewSongName = rowView.findViewById(R.id.textViewSongName);
            holder.imgDownload = rowView.findViewById(R.id.imgDownload);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        MediaItem songModel = listOfSongs.get(position);


        if (songModel.getDownloaded()) {
            holder.imgDownload.setImageResource(R.drawable.ic_downlaoded);
        } else {
            holder.imgDownload.setImageResource(R.drawable.ic_download);
        }


        // The listener is replaced on each bind and captures this row's item, so a recycled row
        // acts on its current item. The downloaded flag is read when the icon is tapped, not when
        // the row is bound.
        holder.imgDownload.setOnClickListener(view -> {
            if (!songModel.getDownloaded()) {
                alertMessage(songModel, position);
            } else {
                Toast.makeText(context, context.getString(R.string.msg_this_media_is_already_downloaded), Toast.LENGTH_SHORT).show();
            }
        });
        holder.textViewSongName.setText(songModel.toString());

        return rowView;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (listOfSongs != null && !listOfSongs.isEmpty()) {
            return listOfSongs.size();
        } else {
            return 0;
        }
    }

    public void alertMessage(final MediaItem songModel, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.LightDialogTheme);
        alertDialogBuilder.setMessage(context.getString(R.string.msg_confirmation_for_download));
        // The dialog cannot be cancelled with back or an outside tap, so only No or Yes closes it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.text_no), (dialog, which) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(context.getString(R.string.text_yes), (dialog, which) -> {
            try {
                Toast.makeText(context, context.getString(R.string.msg_download_start), Toast.LENGTH_SHORT).show();
                L.showProgressDialog(context);
                // The adapter itself is passed along with the position. Any exception thrown in
                // this block, including from the service constructor, is only logged and not
                // rethrown.
                new DownloadDuaService(context, songModel.getTitle(), songModel, position, this);

            } catch (Exception e) {
                Log.e("TAG", "alertMessage: " + e.getMessage());
                e.printStackTrace();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private class ViewHolder {
        TextView textViewSongName;
        ImageView imgDownload;
    }
}
