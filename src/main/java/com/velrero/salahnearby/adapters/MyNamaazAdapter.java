/*
 * Shows saved Alarm entries in a RecyclerView, one row per alarm with its name and its time passed
 * through L.convert24HrTo12Hr. Each row's delete control opens a confirmation dialog. On OK the
 * row is removed from the adapter's list, the entry with that alarm name is deleted from the
 * application's writable database, and L.scheduleAlarm is then called with the stored context.
 * setList replaces the rows and clearAdapter empties them, and both redraw every row.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.TextAwesome;

import java.util.ArrayList;
import java.util.List;

public class MyNamaazAdapter extends RecyclerView.Adapter<MyNamaazAdapter.ViewHolder> {

    /**
     * Rows are read from here by position; the two-argument constructor keeps the caller's list
     * itself, while setList stores a copy.
     */
    private List<Alarm> arrayList = new ArrayList<>();
    /**
     * Used to build the confirmation dialog, read its strings and pass to L.scheduleAlarm.
     */
    private Context context;
    private int focusedItem = 0;
    /**
     * Each holder made by onCreateViewHolder is appended here.
     */
    List<ViewHolder> holders = new ArrayList<>();

    private int mPreviousPosition = 0;
    private LayoutInflater layoutInflater;
    private Bitmap bitmap;

    public MyNamaazAdapter(Context context) {
        this.context = context;
    }

    public MyNamaazAdapter(Context context, List<Alarm> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Empties the held list in place, so with the two-argument constructor the caller's list is
     * emptied too.
     */
    public void clearAdapter() {
        this.arrayList.clear();
        notifyDataSetChanged();
    }

    public void setList(List<Alarm> arrayList) {
        // Copies the incoming list, so later changes to the caller's list do not reach this
        // adapter. Rows may have been added or removed, so the whole list is redrawn.
        this.arrayList = new ArrayList<>(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Removes one row and animates just that removal; position must lie in 0..size-1 or
     * List.remove throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        arrayList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // lets the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_for_my_namaaz, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Alarm current = arrayList.get(position);
        // The name gets a separator so it reads as a label before the time, e.g. "Fajr" is shown
        // as "Fajr : ".
        holder.txtName.setText(current.getAlarmName() + " : ");
        holder.txtTime.setText(L.convert24HrTo12Hr(current.getTimeInString()));

        // A new listener is set on every bind, replacing the one left by this row's previous item,
        // so the dialog acts on the alarm now shown.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, R.style.LightDialogTheme);

                builderSingle.setTitle(context.getString(R.string.text_confirm))
                        .setMessage(context.getString(R.string.msg_are_you_sure_delete_schedule))
                        .setCancelable(true).setPositiveButton(context.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when OK is pressed rather than taken from the bind,
                        // because earlier deletions shift rows: bound at 3, after row 1 is deleted
                        // the holder sits at 2.
                        int currentPosition = holder.getAdapterPosition();
                        delete(currentPosition);
                        // The database entry is matched by the alarm name captured at bind time,
                        // and L.scheduleAlarm is called only after that deletion.
                        MyApplication.getWritableDatabase().deleteEntry(current.getAlarmName());
                        L.scheduleAlarm(context);
                    }
                }).setNegativeButton(context.getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing when the two-argument constructor was given null.
        return (arrayList != null ? arrayList.size() : 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtTime;
        private TextAwesome txtDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtDelete = itemView.findViewById(R.id.txtDelete);

        }
    }

}
