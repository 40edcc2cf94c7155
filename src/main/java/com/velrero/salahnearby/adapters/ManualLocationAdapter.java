/*
 * Lists cities for setting the location by hand and keeps its own copy of the list it is given.
 * Tapping a city name saves that city, stores an empty mosque-data load date, opens Dashboard and
 * finishes the current activity. The list can be replaced with setArrayListManualLocation,
 * cleared, shrunk with delete, or reshaped with animateTo. animateTo removes, adds and moves items
 * in that order and notifies RecyclerView of each change.
 */
package com.velrero.salahnearby.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.models.CityModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import java.util.ArrayList;
import java.util.List;

public class ManualLocationAdapter extends RecyclerView.Adapter<ManualLocationAdapter.MyViewHolder> {

    /**
     * Always a private copy, because both the constructor and the setter copy the caller's list.
     * Edits here never reach the caller's list, and edits there never reach this one.
     */
    private ArrayList<CityModel> arrayListManualLocation = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    List<MyViewHolder> holders = new ArrayList<>();

    public ManualLocationAdapter(Context context, ArrayList<CityModel> arrayList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrayListManualLocation = new ArrayList<>(arrayList);
    }

    /**
     * position must be a valid index; the rows after it shift up by one.
     */
    public void delete(int position) {
        arrayListManualLocation.remove(position);
        notifyItemRemoved(position);
    }


    public void setArrayListManualLocation(ArrayList<CityModel> arrayListManualLocation) {
        this.arrayListManualLocation = new ArrayList<>(arrayListManualLocation);
        // Copies the new list; rows may have been added or removed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_for_manual_location, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        holders.add(myViewHolder);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final CityModel current = arrayListManualLocation.get(position);
        holder.textViewCity.setText(current.getCity());
        // Only the city text is clickable, not the whole row. The listener captures this row's
        // city, so it acts on the item shown even after the list changes.
        holder.textViewCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Dashboard.class);
                // The empty load date and the city's id, name and coordinates are written before
                // Dashboard is started.
                UserPref.saveMosqueDataLoadDate(context, "");
                CityPref.saveCityLatLng(context, current.getId(), current.getCity(), current.getLat(), current.getLng());
                // Finishing this screen on the next line casts context to Activity, so any other
                // Context throws ClassCastException.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });

    }

    /**
     * Uses CityModel.equals for every lookup, and each pass works on the list the previous pass
     * left. E.g. [Paris, Rome] to [Rome, Oslo]: Paris is removed, Oslo is added at index 1, and no
     * move is needed.
     */
    public void animateTo(List<CityModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CityModel> newModels) {
        // Goes from the end, so removing one item does not shift the indices still to be checked.
        for (int i = arrayListManualLocation.size() - 1; i >= 0; i--) {
            final CityModel model = arrayListManualLocation.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CityModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CityModel model = newModels.get(i);
            if (!arrayListManualLocation.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CityModel> newModels) {
        // Targets are visited from last to first. An item not found (index -1), or already at its
        // target, is left where it is.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CityModel model = newModels.get(toPosition);
            final int fromPosition = arrayListManualLocation.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public CityModel removeItem(int position) {
        final CityModel model = arrayListManualLocation.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CityModel model) {
        arrayListManualLocation.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final CityModel model = arrayListManualLocation.remove(fromPosition);
        arrayListManualLocation.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        if (arrayListManualLocation != null) {
            return arrayListManualLocation.size();
        } else {
            return 0;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewCity;
        private LinearLayout layoutLocation;

        public MyViewHolder(View itemView) {
            super(itemView);
            textViewCity = itemView.findViewById(R.id.textViewCity);
            layoutLocation = itemView.findViewById(R.id.layoutLocation);
        }


    }

    /**
     * Empties the adapter's own copy in place; the caller's list is not affected.
     */
    public void clearAdapter() {
        arrayListManualLocation.clear();
        notifyDataSetChanged();
    }
}
