/*
 * Binds mosques to swipeable RecyclerView rows showing the name, area, prayer times, distance, and
 * share and navigation buttons. The list can be replaced with setList, cleared, shrunk with
 * delete, or turned into a new list with animateTo. animateTo runs removals, then additions, then
 * moves, so the indices in each pass match the list the pass before it left. Every list change is
 * followed by a notify call, so RecyclerView stays in step with arrayList. Row taps go to an
 * optional MosqueItemClickListener; share and navigation go through helpers in L.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.ButtonAwesome;
import com.velrero.salahnearby.listners.MosqueItemClickListener;
import com.velrero.salahnearby.models.ListViewModel;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends RecyclerSwipeAdapter<ListViewAdapter.MosqueViewHolder> {

    /**
     * setList replaces this with a copy, but the two-argument constructor keeps the caller's list
     * itself. In that case clearAdapter, delete and animateTo also change the caller's list.
     */
    private ArrayList<ListViewModel> arrayList = new ArrayList<ListViewModel>();
    private Context context;
    private MosqueItemClickListener itemClickListener;
    private LayoutInflater layoutInflater;
    private Bitmap bitmap;
    List<MosqueViewHolder> holders = new ArrayList<>();
    private int focusedItem = 0;
    private int mPreviousPosition = 0;

    public ListViewAdapter(Context context) {
        this.context = context;
    }

    public ListViewAdapter(Context context, ArrayList<ListViewModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void clearAdapter() {
        arrayList.clear();
        notifyDataSetChanged();
    }

    public void setList(ArrayList<ListViewModel> arrayList) {
        this.arrayList = new ArrayList<>(arrayList);
        notifyDataSetChanged();
    }

    /**
     * position must be within range, or remove throws IndexOutOfBoundsException. The rows after it
     * move up by one, and RecyclerView animates just that removal.
     */
    public void delete(int position) {
        arrayList.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public MosqueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_view_row, parent, false);
        MosqueViewHolder viewHolder = new MosqueViewHolder(view);
        holders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MosqueViewHolder holder, int position) {
        SwipeLayout swipeLayout = holder.swipeLayout;
        // LayDown keeps the hidden buttons fixed underneath while the row surface slides over
        // them.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        final ListViewModel current = arrayList.get(position);
        holder.txtMosqueName.setText(current.getMosqueName());
        try {
            // The area is the second-to-last comma-separated part, e.g. "Road 1,Old Town,Country"
            // shows "Old Town". An address without a comma leaves txtArea unchanged. So does an
            // address that splits into one part, such as "Town,", but it first throws into the
            // catch, which only logs.
            if (current.getAddress().contains(",")) {
                String address[] = current.getAddress().split(",");

                holder.txtArea.setText(address[address.length - 2]);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "onBindViewHolder" + e);
        }
        // "23:59" marks a time that is not available
        if (!current.getFazar().equals("23:59"))
            holder.txtFazar.setText(L.convert12Hr(current.getFazar()));
        else
            holder.txtFazar.setText("N.A.");

        if (!current.getDuhar().equals("23:59"))
            holder.txtDuhar.setText(L.convert12Hr(current.getDuhar()));
        else
            holder.txtDuhar.setText("N.A.");

        if (!current.getAsar().equals("23:59"))
            holder.txtAsar.setText(L.convert12Hr(current.getAsar()));
        else
            holder.txtAsar.setText("N.A.");

        // Magrib alone goes through adjustPrayerTime24HrTo12Hr, with the context and 5; the other
        // times use convert12Hr directly.
        if (!current.getMagrib().equals("23:59"))
            holder.txtMagrib.setText(L.adjustPrayerTime24HrTo12Hr(context, current.getMagrib(), 5));
        else
            holder.txtMagrib.setText("N.A.");

        if (!current.getIsha().equals("23:59"))
            holder.txtIsha.setText(L.convert12Hr(current.getIsha()));
        else
            holder.txtIsha.setText("N.A.");

        if (!current.getShurooq().equals("23:59"))
            holder.txtShurooq.setText(L.convert12Hr(current.getShurooq()));
        else
            holder.txtShurooq.setText("N.A.");

        if (!current.getJuma().equals("23:59"))
            holder.txtJuma.setText(L.convert12Hr(current.getJuma()));
        else
            holder.txtJuma.setText("N.A.");

        // The distance is shown with two decimals in the default locale, followed by the km
        // string; e.g. 1.2345 becomes "1.23".
        holder.txtDistance.setText(String.format("%.2f", Double.valueOf(current.getDistance())) + " " + context.getString(R.string.txt_km));


        // These click listeners are set on every bind and capture this row's model rather than its
        // position. They therefore act on the mosque shown, even after rows move.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.shareBtnPressed(context, current);
            }
        });

        holder.itemViewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onMosqueItemClick(view.getContext(), current);
            }
        });

        holder.btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.directionBtnPressed(view.getContext(), current.getLat(), current.getLng());
            }
        });

        // Registers the row with the swipe library's item manager under this position, so the
        // library can track whether the row is swiped open.
        mItemManger.bindView(holder.itemView, position);
    }

    /**
     * Reshapes the shown list into models, using ListViewModel.equals for every lookup. Example,
     * [A,B,C] to [C,A]: removals drop B, giving [A,C]; additions find nothing; moves, walking the
     * targets from the end, move A from 0 to 1, giving [C,A], and C is then already at 0.
     */
    public void animateTo(List<ListViewModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ListViewModel> newModels) {
        // Walking from the end keeps the indices of the items not yet checked valid after each
        // removal.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            final ListViewModel model = arrayList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ListViewModel> newModels) {
        // Each missing model is inserted at its index in newModels. Any order still wrong after
        // this pass is corrected by the move pass.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ListViewModel model = newModels.get(i);
            if (!arrayList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ListViewModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ListViewModel model = newModels.get(toPosition);
            final int fromPosition = arrayList.indexOf(model);
            // Models not found (fromPosition -1) are skipped, as are models already at their
            // target index.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ListViewModel removeItem(int position) {
        final ListViewModel model = arrayList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ListViewModel model) {
        arrayList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final ListViewModel model = arrayList.remove(fromPosition);
        arrayList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        if (arrayList != null) {
            return arrayList.size();
        } else {
            return 0;
        }
    }

    public void setClickListener(MosqueItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class MosqueViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemViewRow;
        private SwipeLayout swipeLayout;
        private ButtonAwesome btnNavigation, btnShare;
        private TextView txtMosqueName, txtArea, txtFazar, txtDuhar, txtAsar, txtMagrib, txtIsha, txtShurooq, txtJuma, txtDistance;

        public MosqueViewHolder(View itemView) {
            super(itemView);
            itemViewRow = itemView.findViewById(R.id.itemViewRow);
            swipeLayout = itemView.findViewById(R.id.swipe);
            btnNavigation = itemView.findViewById(R.id.btnNavigation);
            btnShare = itemView.findViewById(R.id.btnShare);
            txtMosqueName = itemView.findViewById(R.id.txt_mosque_name);
            txtArea = itemView.findViewById(R.id.txtArea);
            txtFazar = itemView.findViewById(R.id.txt_fazar);
            txtDuhar = itemView.findViewById(R.id.txt_duhar);
            txtAsar = itemView.findViewById(R.id.txt_asar);
            txtMagrib = itemView.findViewById(R.id.txt_magrib);
            txtIsha = itemView.findViewById(R.id.txt_isha);
            txtShurooq = itemView.findViewById(R.id.txtShurooq);
            txtJuma = itemView.findViewById(R.id.txt_juma);
            txtDistance = itemView.findViewById(R.id.txt_distance);
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.swipe;
    }

}
