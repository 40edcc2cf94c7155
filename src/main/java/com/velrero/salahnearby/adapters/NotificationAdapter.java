/*
 * Lists NotificationModel items in a RecyclerView, each row showing text, time and title with
 * delete and share controls and an optional image. Delete asks for confirmation, removes the
 * record from the database by id, drops the row and then calls Dashboard.getNotificationCount.
 * Share hands the item to L.shareBtnNotification. When the item has a URL the image is loaded with
 * Glide and, if a web link is also present, tapping it opens that link; otherwise the image is
 * hidden. getItemCount also shows or hides NotificationFragment's static fabDelete by whether rows
 * remain, so that field must already be set when the list lays out.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.TextAwesome;
import com.velrero.salahnearby.models.NotificationModel;
import com.velrero.salahnearby.navigationFragments.bottomView.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Both the two-argument constructor and setList keep the caller's list itself rather than a
     * copy.
     */
    private ArrayList<NotificationModel> arrayList = new ArrayList<>();
    private Context context;
    List<ViewHolder> holders = new ArrayList<>();
    private MenuListener mListener;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public NotificationAdapter(Context context, ArrayList<NotificationModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Empties the list in place, which is also the caller's list.
     */
    public void clearAdapter() {
        this.arrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the callback; a later call replaces it.
     */
    public void setMenuListener(MenuListener listener) {
        this.mListener = listener;
    }

    public void setList(ArrayList<NotificationModel> arrayList) {
        // Keeps the caller's list itself, not a copy. clearAdapter and delete therefore change the
        // caller's list too. Rows may have been added or removed, so the whole list is redrawn.
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_for_notification, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Held final so every click listener below acts on this item, even after other rows have
        // moved.
        final NotificationModel current = arrayList.get(position);
        holder.txtNotification.setText(current.getNotificationTxt());
        holder.txtTime.setText(current.getTime());
        holder.txtNotificationTitle.setText(current.getTitle());

        // Replaced on each bind, so a reused row's dialog deletes the notification now shown, not
        // its previous one.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, R.style.LightDialogTheme);

                builderSingle.setTitle(context.getString(R.string.text_confirm))
                        .setMessage(context.getString(R.string.msg_are_you_sure_delete_notification))
                        .setCancelable(true).setPositiveButton(context.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The record is deleted by id first; the row's position is then read at
                        // click time, since earlier deletions may have shifted it.
                        MyApplication.getWritableDatabase().deleteNotification(current.getId());
                        int currentPosition = holder.getAdapterPosition();
                        delete(currentPosition);
                    }
                }).setNegativeButton(context.getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        // The listener captures current, so sharing always sends the item bound to this row.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.shareBtnNotification(context, current);
            }
        });

        if (L.isNotNull(current.getUrl())) {
            holder.ivNotification.setVisibility(View.VISIBLE);
            // error() shows ic_no_image when the load fails, so a bad URL still leaves a visible
            // placeholder instead of an empty space.
            Glide.with(context).load(current.getUrl()).error(R.drawable.ic_no_image).into(holder.ivNotification);
            // A row without a link gets no click, so a reused row drops the previous one's.
            final String webUrl = current.getWebUrl();
            holder.ivNotification.setOnClickListener(null);
            if (L.isNotNull(webUrl) && !webUrl.equals("https://")) {
                holder.ivNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(webUrl);
                        // ACTION_VIEW lets the system choose an app for the URI, such as a browser
                        // for an https link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // GONE rather than INVISIBLE, so a row with no image takes no space.
            holder.ivNotification.setVisibility(View.GONE);
        }

    }

    /**
     * Removes one row, animates just that removal, then calls Dashboard.getNotificationCount after
     * each removal; position must be in 0..size-1 or List.remove throws.
     */
    public void delete(int position) {
        arrayList.remove(position);
        notifyItemRemoved(position);
        Dashboard.getNotificationCount();
    }

    @Override
    public int getItemCount() {

        // RecyclerView asks for the count whenever it lays out or changes, so the delete button
        // tracks the rows: visible with one or more, gone at zero.
        if (arrayList.size() > 0) {
            NotificationFragment.fabDelete.setVisibility(View.VISIBLE);
        } else {
            NotificationFragment.fabDelete.setVisibility(View.GONE);
        }
        return (arrayList != null ? arrayList.size() : 0);
    }

    /**
     * Looks up the row's six views once per inflated row so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNotification;
        private TextView txtTime, txtNotificationTitle;
        private TextAwesome btnDelete, btnShare;
        private ImageView ivNotification;

        public ViewHolder(View itemView) {
            super(itemView);

            txtNotification = itemView.findViewById(R.id.txtNotification);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtNotificationTitle = itemView.findViewById(R.id.txtNotificationTitle);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnShare = itemView.findViewById(R.id.btnShare);
            ivNotification = itemView.findViewById(R.id.iv_notification);

        }
    }

    /**
     * Callback type stored through setMenuListener.
     */
    public interface MenuListener {
        void setMenuItemVisible(boolean flag);
    }

}
