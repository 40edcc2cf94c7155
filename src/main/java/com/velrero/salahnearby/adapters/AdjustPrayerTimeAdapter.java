/*
 * Drives a swipeable list of prayer-time adjustment rows, one per label in arrayList. Each row
 * reads its offset from AdjustPrayerTimePref under the row's position as a string key. It shows
 * that offset on a seek bar and as text, and shows the adjusted time from setTimeData. The seek
 * bar and the +/- buttons write the new offset back under the same key and refresh the time. Row
 * order therefore decides which time each setting belongs to: 0 and 1 are sunrise and sunset, 2 to
 * 6 the five prayers.
 */
package com.velrero.salahnearby.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.ButtonAwesome;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import java.util.ArrayList;
import java.util.List;

public class AdjustPrayerTimeAdapter extends RecyclerSwipeAdapter<AdjustPrayerTimeAdapter.PrayerTimeViewHolder> {
    /**
     * Collects each holder made by onCreateViewHolder.
     */
    List<PrayerTimeViewHolder> holders = new ArrayList<>();
    private ArrayList arrayList;
    private Context context;
    private LayoutInflater layoutInflater;

    private int focusedItem = 0;
    private int mPreviousPosition = 0;

    public AdjustPrayerTimeAdapter(Context context) {
        this.arrayList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, unlike setList, which copies.
     */
    public AdjustPrayerTimeAdapter(Context context, ArrayList arrayList) {
        this.arrayList = new ArrayList<>();
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Clears whichever list the adapter holds; with the two-argument constructor, that is the
     * caller's list too.
     */
    public void clearAdapter() {
        arrayList.clear();
        notifyDataSetChanged();
    }

    public void setList(List list) {
        // The list is copied, so later changes made by the caller are not seen. Rows may have
        // been added or removed, so the whole list is redrawn.
        this.arrayList = new ArrayList(list);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        //removes the row
        arrayList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public PrayerTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_adjust_prayer_time, parent, false);
        PrayerTimeViewHolder viewHolder = new PrayerTimeViewHolder(itemView);
        holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PrayerTimeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {

            holder.txtTimeType.setText("" + arrayList.get(position));

            // The stored offset comes back as a string. If it does not parse, the catch below logs
            // it and the row is left partly bound.
            int prayerDuration = Integer.parseInt(AdjustPrayerTimePref.getSalahTimeDuration(context, (position + "")));
            // The label is built from the same stored value the seek bar is set to, so both show
            // one offset.
            holder.txtTimeDuration.setText(L.subtract120("" + prayerDuration));

            setTimeData(context, holder, position);
            // A reused row's listener belongs to its last position: it is taken off first.
            holder.seekBarTime.setOnSeekBarChangeListener(null);
            // The progress is set while no listener is attached, so restoring it does not write
            // the value back to the preferences.
            holder.seekBarTime.setProgress(prayerDuration);

            // The position is captured at bind time, so each click writes the key of the row as
            // last bound.
            holder.btnIncrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData(context, holder, true, position);
                }
            });

            holder.btnDecrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData(context, holder, false, position);
                }
            });

            holder.seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    holder.txtTimeDuration.setText(L.subtract120("" + progress));
                    // Stored on every change, including those made by setData, not only on drags.
                    AdjustPrayerTimePref.setSalahTimeDuration(context, position + "", progress + "");
                    setTimeData(context, holder, position);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "" + e);
        }
    }

    private void setTimeData(Context context, PrayerTimeViewHolder holder, int position) {
        // The default times are read from the database on each call, that is, on every bind and
        // every offset change.
        ListViewModel prayerTime = MyApplication.getWritableDatabase().readDefaultSalatTimes();
        Boolean asrType = UserPref.getAsrType(context);
        if (position == 0) {
            // Sunrise and sunset come from user preferences, not from the database.
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, UserPref.getSunriseTime(context), position));
        } else if (position == 1) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, UserPref.getSunsetTime(context), position));
        } else if (position == 2 && L.isNotNull(prayerTime.getFazar())) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getFazar(), position));
        } else if (position == 3 && L.isNotNull(prayerTime.getDuhar())) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getDuhar(), position));
        } else if (position == 4 && L.isNotNull(prayerTime.getAsar()) && asrType) {
            // Row 4 chooses between two Asr times by the stored Asr type: true shows getAsar,
            // false shows getAsrShafi.
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getAsar(), position));
        } else if (position == 4 && L.isNotNull(prayerTime.getAsrShafi()) && !asrType) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getAsrShafi(), position));
        } else if (position == 5 && L.isNotNull(prayerTime.getMagrib())) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getMagrib(), position));
        } else if (position == 6 && L.isNotNull(prayerTime.getIsha())) {
            holder.txtTime.setText(L.adjustPrayerTime24HrTo12Hr(context, prayerTime.getIsha(), position));
        } else {
            // Any row past 6, or a prayer whose default time is null, shows "N.A.".
            holder.txtTime.setText("N.A.");
        }
    }


    /**
     * Moves the offset by one step within 0 to 240. For example, progress 100 with an increment
     * becomes 101 and is stored as "101" under this row's key. At 240 an increment does nothing,
     * and at 0 a decrement does nothing.
     */
    private void setData(Context context, PrayerTimeViewHolder holder, boolean isIncrement, int position) {
        if (isIncrement) {
            if (!(holder.seekBarTime.getProgress() == 240)) {
                holder.txtTimeDuration.setText(L.subtract120("" + holder.seekBarTime.getProgress()));
                // setProgress also fires the row's seek bar listener, which rewrites the duration
                // text and stores the same value.
                holder.seekBarTime.setProgress(holder.seekBarTime.getProgress() + 1);
                AdjustPrayerTimePref.setSalahTimeDuration(context, position + "", "" + holder.seekBarTime.getProgress());
                setTimeData(context, holder, position);
            }
        } else {
            if (!(holder.seekBarTime.getProgress() == 0)) {
                holder.txtTimeDuration.setText(L.subtract120("" + holder.seekBarTime.getProgress()));
                holder.seekBarTime.setProgress(holder.seekBarTime.getProgress() - 1);
                AdjustPrayerTimePref.setSalahTimeDuration(context, position + "", "" + holder.seekBarTime.getProgress());
                setTimeData(context, holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    class PrayerTimeViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTimeType, txtTime, txtTimeDuration;
        private SeekBar seekBarTime;
        private ButtonAwesome btnIncrement, btnDecrement;

        public PrayerTimeViewHolder(View itemView) {
            super(itemView);

            txtTimeType = itemView.findViewById(R.id.txtTimeType);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtTimeDuration = itemView.findViewById(R.id.txtTimeDuration);
            seekBarTime = itemView.findViewById(R.id.seekBarTime);
            btnIncrement = itemView.findViewById(R.id.btn_increment);
            btnDecrement = itemView.findViewById(R.id.btn_decrement);
        }
    }
}
