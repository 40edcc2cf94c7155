/*
 * Lists mosques with a checkbox each, for choosing which ones go on a widget. The constructor
 * reads the ids saved in AppPref once, as a comma-separated list. onBindViewHolder ticks the rows
 * whose ids match and keeps a running count of ticked rows, which the checkbox listener updates
 * and caps. The choice is written into each ListViewModel's addedToWidget flag, so the caller
 * reads the result from its own list. Row taps go to an optional ItemClickListener with the row's
 * adapter position.
 */
package com.velrero.salahnearby.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AppPref;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAddToWidgetAdapter extends RecyclerView.Adapter<FavouriteAddToWidgetAdapter.ViewHolder> {

    List<ViewHolder> holders = new ArrayList<>();
    private ArrayList<ListViewModel> arrayList = new ArrayList<>();
    private Context context;
    private ItemClickListener mClickListener;
    /**
     * Saved ids split on commas, e.g. "12,34" gives {"12", "34"}. An entry is blanked once it has
     * matched a row, so a rebind of that row finds no match in this array.
     */
    private String widgetIds[];
    /**
     * Number of rows currently flagged. It starts from the matches found while binding, so rows
     * that have never been bound are not counted.
     */
    private int selectedItemCounter = 0;

    public FavouriteAddToWidgetAdapter(Context context, ArrayList<ListViewModel> arrayList, Dialog dialog) {
        this.context = context;
        this.arrayList = arrayList;
        widgetIds = AppPref.getWidget1stMosque(context).split(",");
    }


    /**
     * Keeps the given list itself without copying it, then redraws the whole list.
     */
    public void setList(ArrayList<ListViewModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_row_for_add_widget, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ListViewModel current = arrayList.get(position);
        holder.txtMosqueName.setText(current.getMosqueName());
        // Ids match case-insensitively. A matching row is flagged as added and counted on its
        // first bind; every bind then shows the row's own flag, with the last row's listener off.
        holder.cbWidget.setOnCheckedChangeListener(null);
        for (int i = 0; i < widgetIds.length; i++) {
            if (current.getId().equalsIgnoreCase(widgetIds[i])) {
                current.setAddedToWidget(true);
                selectedItemCounter++;
                widgetIds[i] = "";
            }
        }
        // The listener was detached just above, so setting the box here does not run the counting
        // code; the listener is attached again only afterwards.
        holder.cbWidget.setChecked(current.getAddedToWidget());

        // The listener reads and writes arrayList.get(position) using the position of this bind,
        // so it works on whatever list setList last installed.
        holder.cbWidget.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedItemCounter++;
                arrayList.get(position).setAddedToWidget(true);
            } else {
                selectedItemCounter--;
                arrayList.get(position).setAddedToWidget(false);
            }

            // at most two mosques can be on the widget
            if (selectedItemCounter > 2) {
                arrayList.get(position).setAddedToWidget(false);
                // Unticking the box here runs this same listener again, with isChecked false,
                // before the line after it executes.
                buttonView.setChecked(false);
                selectedItemCounter--;
                L.t(context, context.getString(R.string.msg_select_two_mosque_at_time));
            }
        });

    }

    @Override
    public int getItemCount() {
        if (arrayList != null) {
            return arrayList.size();
        } else {
            return 0;
        }
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtMosqueName;
        private CheckBox cbWidget;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMosqueName = itemView.findViewById(R.id.txt_mosque_name);
            cbWidget = itemView.findViewById(R.id.cb_widget);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // Passes the current binding position, which is RecyclerView.NO_POSITION (-1) when the
            // row is no longer bound.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getBindingAdapterPosition());
        }
    }
}
