/*
 * Lists the stored alarms read from the local database and shows a notice when there are none.
 * onCreateView builds the list and loads it once, and each later visibility change reloads it
 * while a view exists; setWarning then shows or hides the notice from that same list.
 */
package com.velrero.salahnearby.navigationFragments.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.MyNamaazAdapter;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;

import java.util.ArrayList;
import java.util.List;

public class MyNamaazFragment extends Fragment {

    View view;
    private TextView txtWarning;
    private RecyclerView recyclerView;
    private MyNamaazAdapter myNamaazAdapter;
    private static final String TAB_POSITION = "tab_position";
    private List<Alarm> alarmArrayList = new ArrayList<>();

    private boolean isViewShown = false;

    public static MyNamaazFragment newInstance(int position) {
        MyNamaazFragment fragment = new MyNamaazFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs both when the tab becomes visible and when it is hidden; the reload happens whenever
     * the view exists, not only when the tab turns visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getView() != null) {
            isViewShown = true;
            alarmArrayList = MyApplication.getWritableDatabase().getAll();
            myNamaazAdapter.setList(alarmArrayList);
            setWarning();

        } else {
            isViewShown = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the favourites layout, so the warning text and the list are found under the same
        // ids as there.
        view = inflater.inflate(R.layout.my_mosque_fragment, container, false);
        txtWarning = view.findViewById(R.id.txt_warning);
        // This tab adds no menu items.
        setHasOptionsMenu(false);
        recyclerView = view.findViewById(R.id.recycler_view_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the initial empty list and is handed the database list right
        // after.
        myNamaazAdapter = new MyNamaazAdapter(getActivity(), alarmArrayList);

        recyclerView.setAdapter(myNamaazAdapter);
        alarmArrayList = MyApplication.getWritableDatabase().getAll();
        myNamaazAdapter.setList(alarmArrayList);
        setWarning();
        L.setEvent(requireContext(), getClass().getSimpleName());
        return view;
    }

    /**
     * A null list is treated like an empty one, so both show the txt_mysalah notice; every branch
     * also redraws the adapter.
     */
    public void setWarning() {
        if (alarmArrayList != null) {
            if (alarmArrayList.isEmpty()) {
                myNamaazAdapter.notifyDataSetChanged();
                txtWarning.setText(getString(R.string.txt_mysalah));
                txtWarning.setVisibility(View.VISIBLE);
            } else {
                myNamaazAdapter.notifyDataSetChanged();
                txtWarning.setVisibility(View.GONE);
            }
        } else {
            myNamaazAdapter.notifyDataSetChanged();
            txtWarning.setText(getString(R.string.txt_mysalah));
            txtWarning.setVisibility(View.VISIBLE);
        }
    }
}
