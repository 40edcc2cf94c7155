/*
 * Shows the stored notifications in a vertical list, switching to a warning text and hiding the
 * delete button when there are none, and lets the user wipe them all after a confirmation dialog.
 * onCreateView registers a local broadcast receiver and builds the view through init, which loads
 * the rows from the database and creates the adapter. Each "pushNotification" broadcast reruns
 * setNotificationList, which reloads the rows, redoes the visibility, refreshes the dashboard
 * count and hands the new list to the adapter. The receiver stays registered until onDestroy.
 */
package com.velrero.salahnearby.navigationFragments.bottomView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.adapters.NotificationAdapter;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.NotificationModel;

import java.util.ArrayList;

public class NotificationFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerViewNotification;
    private TextView tvWarning;
    private NotificationAdapter notificationAdapter;
    /**
     * Static, so it holds the button from whichever instance inflated its view last; both
     * manageListWhenNotificationAppears and the delete dialog set its visibility.
     */
    public static FloatingActionButton fabDelete;
    private ArrayList<NotificationModel> notificationModelArrayList = new ArrayList<>();

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view is inflated, so any broadcast with action "pushNotification"
        // sent through LocalBroadcastManager from then on reaches the receiver below.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("pushNotification"));
        return init(inflater.inflate(R.layout.activity_notification, container, false));
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Ignores the intent's contents and rereads the whole table, so the list always mirrors
           // the database rather than the broadcast.
           setNotificationList();
        }
    };

    private View init(View view) {
        tvWarning=view.findViewById(R.id.tv_warning);
        recyclerViewNotification=view.findViewById(R.id.recycler_view_notification);
        recyclerViewNotification.setHasFixedSize(true);
        fabDelete = view.findViewById(R.id.fab_delete);
        fabDelete.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewNotification.setLayoutManager(mLayoutManager);
        recyclerViewNotification.setItemAnimator(new DefaultItemAnimator());
        L.setEvent(requireContext(),this.getClass().getSimpleName());
        // Loaded before the visibility check and before the adapter is built, so both see the same
        // stored rows.
        notificationModelArrayList= MyApplication.getWritableDatabase().readNotificationList();
        manageListWhenNotificationAppears();
        notificationAdapter=new NotificationAdapter(requireActivity(),notificationModelArrayList);
        recyclerViewNotification.setAdapter(notificationAdapter);
        return view;
    }
    /**
     * A non-empty list shows the button and the list and hides the warning; an empty one does the
     * reverse. For example, three stored rows show the list, and zero rows show only the warning.
     */
    private void manageListWhenNotificationAppears() {
        if (!notificationModelArrayList.isEmpty()){
            fabDelete.setVisibility(View.VISIBLE);
            recyclerViewNotification.setVisibility(View.VISIBLE);
            tvWarning.setVisibility(View.GONE);
        }else {
            fabDelete.setVisibility(View.GONE);
            recyclerViewNotification.setVisibility(View.GONE);
            tvWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears only the adapter's items; the database rows and the view visibility are left as they
     * are. The null check covers calls made before init has created the adapter.
     */
    public void updateNotificationAdapter(){
        if(notificationAdapter!=null){
            notificationAdapter.clearAdapter();
        }
    }
    /**
     * Steps run in this order: reload, set visibility, refresh the dashboard count, then swap the
     * adapter's list. notificationAdapter is used without a null check, so this relies on init
     * having run first.
     */
    public void setNotificationList(){
        notificationModelArrayList= MyApplication.getWritableDatabase().readNotificationList();
        manageListWhenNotificationAppears();
        Dashboard.getNotificationCount();
        notificationAdapter.setList(notificationModelArrayList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is wired to this listener, so any other id is ignored.
        if (v.getId()==R.id.fab_delete){
            menuClear();
        }
    }
    private void menuClear() {
        // Cancelable, so a back press or a tap outside closes the dialog without deleting, just
        // like the cancel button.
        new AlertDialog.Builder(requireActivity(), R.style.LightDialogTheme)
                .setTitle(getResources().getString(R.string.text_are_you_sure))
                .setMessage(getResources().getString(R.string.msg_deleted_notification_not_recover))
                .setCancelable(true).setPositiveButton(getResources().getString(R.string.text_ok), (dialog, which) -> {
                    // The table is dropped first, then the UI is set to the empty state by hand
                    // instead of through manageListWhenNotificationAppears. The dashboard count is
                    // read only after the delete.
                    MyApplication.getWritableDatabase().deleteTable("Notifications");
                    notificationAdapter.clearAdapter();
                    fabDelete.setVisibility(View.GONE);
                    recyclerViewNotification.setVisibility(View.GONE);
                    Dashboard.getNotificationCount();
                    tvWarning.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
