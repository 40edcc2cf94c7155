/*
 * Shows the notifications stored in the local database in a vertical RecyclerView and lets the
 * user delete them all. The list is read in init and read again whenever a local broadcast with
 * action "pushNotification" arrives; the receiver is registered in onCreate and unregistered in
 * onDestroy. The Clear menu item is shown only while the list is non-empty, and its visibility is
 * set through the static optionsMenu, which the adapter can also change through
 * setMenuItemVisible. Confirming the clear dialog drops the Notifications table and empties the
 * adapter.
 */
package com.velrero.salahnearby.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.NotificationAdapter;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.DrawableAwesome;
import com.velrero.salahnearby.models.NotificationModel;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity implements NotificationAdapter.MenuListener {

    private NotificationAdapter notificationAdapter;
    /**
     * Static, so it is shared by every instance of the activity; it is assigned in
     * onCreateOptionsMenu, and until then showHideMenu does nothing.
     */
    private static Menu optionsMenu;
    /**
     * Last list read from the database; onCreateOptionsMenu uses it to decide whether Clear starts
     * visible.
     */
    private ArrayList<NotificationModel> notificationModelArrayList = new ArrayList<>();

    // Reloads the notification list whenever a broadcast arrives
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_notification);
        init();
        // Registered after init because the receiver calls setNotificationList, which needs
        // notificationAdapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification"));
        L.setEvent(this, this.getClass().getSimpleName());
    }

    public void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerViewNotification = findViewById(R.id.recycler_view_notification);
        recyclerViewNotification.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewNotification.setLayoutManager(linearLayoutManager);
        recyclerViewNotification.setItemAnimator(new DefaultItemAnimator());
        notificationModelArrayList = MyApplication.getWritableDatabase().readNotificationList();
        // Does nothing if the menu has not been created yet; onCreateOptionsMenu applies the same
        // empty-list rule when it runs.
        showHideMenu(!notificationModelArrayList.isEmpty());
        notificationAdapter = new NotificationAdapter(NotificationActivity.this, notificationModelArrayList);
        notificationAdapter.setMenuListener(NotificationActivity.this);
        recyclerViewNotification.setAdapter(notificationAdapter);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.title_activity_notifications));

    }

    public void setNotificationList() {
        // Reads the whole list again rather than appending the new item, then swaps it into the
        // adapter and updates the Clear item.
        notificationModelArrayList = MyApplication.getWritableDatabase().readNotificationList();
        showHideMenu(!notificationModelArrayList.isEmpty());
        notificationAdapter.setList(notificationModelArrayList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home acts like the back key, and the event is still passed on to the superclass.
                onBackPressed();
                break;

            case R.id.menuClear:
                menuClear();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private static void showHideMenu(boolean visible) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menuClear).setVisible(visible);
        }
    }

    private void menuClear() {

        // Nothing is deleted until the user confirms; cancel only dismisses the dialog. OK drops
        // the Notifications table, empties the adapter and hides Clear.
        new AlertDialog.Builder(this, R.style.LightDialogTheme)
                .setTitle(getResources().getString(R.string.text_are_you_sure))
                .setMessage(getResources().getString(R.string.msg_deleted_notification_not_recover))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.text_ok), (dialogInterface, i) -> {
                    MyApplication.getWritableDatabase().deleteTable("Notifications");
                    notificationAdapter.clearAdapter();
                    showHideMenu(false);
                    dialogInterface.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.text_cancle), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.notification_menu, menu);
        optionsMenu = menu;
        DrawableAwesome drawableDelete = new DrawableAwesome(R.string.fa_trash, 24, Color.WHITE, true, false, 0, 0, 0, Color.WHITE, this);
        // The trash icon is built from a font glyph and replaces the menu's own icon; visibility
        // starts from whether the loaded list is empty.
        menu.findItem(R.id.menuClear).setIcon(drawableDelete).setVisible(!notificationModelArrayList.isEmpty());
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setMenuItemVisible(boolean visible) {
        // Called by the adapter, so item changes made there can show or hide Clear.
        showHideMenu(visible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so broadcasts stop reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
