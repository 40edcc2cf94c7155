/*
 * Drives the app's notification paths end to end under Robolectric: a push handed to the messaging
 * service, the stored notification list and its screens, the prayer reminder chain, and the
 * user-set alarm bell. Each test sets state through the database and preference helpers, then
 * starts activities, services or receivers by hand. It checks the outcome through Robolectric
 * shadows of the notification and alarm managers. The private helpers read back the last scheduled
 * alarm's intent, find the Dashboard's second pager page, and force a RecyclerView layout so its
 * rows exist.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.activities.NotificationActivity;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.alarm.alert.AlarmAlertActivity;
import com.velrero.salahnearby.alarm.alert.AlarmAlertBroadcastReceiver;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.broadcastReciveres.NotificationReceiver;
import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.notification.MyFirebaseMessagingService;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;

public class NotificationsTest extends AppTestBase {

    @Test
    public void pushIsStoredPostedListedAndUpdatesTheWidget() {
        // A widget row for mosque 101 is stored with Fajr 05:30, so the push's own time of 05:20
        // can be seen replacing it.
        ListViewModel widgetRow = new ListViewModel();
        widgetRow.setMosqueName("Makkah Masjid");
        widgetRow.setFazar("05:30");
        MyApplication.getWritableDatabase().insertIntoWidgetSalatTimes(widgetRow);
        // The widget's mosque preference holds the id followed by a comma; the id 101 matches the
        // mosque_id in the push payload below.
        AppPref.saveWidget1stMosque(app, "101,");
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView list = page(dashboard).getView().findViewById(R.id.recycler_view_notification);
        // The list is read before the push so the later count of one is caused by the push alone.
        assertEquals(0, list.getAdapter().getItemCount());

        // The extras carry the fields a push message brings in: title, message, a link, and a JSON
        // object of one mosque's prayer times.
        Intent push = new Intent().putExtra("title", "Jumu'ah").putExtra("message", "Khutbah at 1:15")
                .putExtra("web_url", "https://")
                .putExtra("mosque_time", "{\"mosque_id\":101,\"mosque_name\":\"Makkah Masjid\",\"fajr\":\"05:20\",\"dhuhr\":\"13:30\",\"asr\":\"17:00\",\"maghrib\":\"18:05\",\"isha\":\"20:00\",\"juma\":\"13:15\"}");
        // Starting the service with the intent (flags 0, start id 1) makes it handle the push as
        // if it had just arrived.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The list refreshes asynchronously, so the test polls until the new row appears instead
        // of asserting at once.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Jumu'ah", MyApplication.getWritableDatabase().readNotificationList().get(0).getTitle());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Jumu'ah", shadowOf(posted).getContentTitle());
        // The posted notification's tap target is read from its PendingIntent's saved intent.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("keyIsNotify", false));
        // The widget row now holds the pushed Fajr of 05:20 in place of 05:30, because the push
        // named mosque 101.
        assertEquals("05:20", MyApplication.getWritableDatabase().readWidgetSalatTimes().get(0).getFazar());

        Dashboard fromPush = start(Dashboard.class, open);
        // An intent flagged keyIsNotify opens the Dashboard on pager index 1, the notifications
        // page.
        assertEquals(1, ((ViewPager) fromPush.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void notificationListOpensSharesAndDeletesAll() {
        // Two unread rows are stored; only the second has an image and a link, which the row
        // clicks below rely on.
        MyApplication.getWritableDatabase().insertIntoTableNotification("Old", "Admin Message", "first", "t1", "", "", false, "", "", "", "");
        MyApplication.getWritableDatabase().insertIntoTableNotification("New", "Admin Message", "second", "t2",
                "https://prayer-times.example/eid.png", "https://app-host.example/eid", false, "", "", "", "");
        Dashboard dashboard = start(Dashboard.class, new Intent());
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        // The tab label carries the unread count, 2 here.
        assertEquals("Notifications (2)", tabs.getTabAt(1).getText().toString());

        NotificationActivity activity = start(NotificationActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
        // Row 0 is the newest insert, so the list is ordered newest first.
        View newest = row(list, 0);
        assertEquals("New", text(newest, R.id.txtNotificationTitle));
        newest.findViewById(R.id.iv_notification).performClick();
        // Tapping the image opens the row's link as the started intent's data.
        assertEquals("https://app-host.example/eid", shadowOf(activity).getNextStartedActivity().getDataString());
        newest.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser, so the real share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("second"));
        activity.finish();

        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Once the page is shown the count leaves the label, as the rows now count as read.
        assertEquals("Notifications", tabs.getTabAt(1).getText().toString());
        Fragment fragment = page(dashboard);
        fragment.getView().findViewById(R.id.fab_delete).performClick();
        // button1 is the confirm dialog's positive button.
        BrowseTest.clickDialogButton(android.R.id.button1);
        assertEquals(0, MyApplication.getWritableDatabase().readNotificationList().size());
        // With every row deleted, the empty-list warning is shown.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_warning).getVisibility());
    }

    @Test
    public void reminderIsSetForTheNextPrayerAndFiringPostsItAndSetsTheFollowingOne() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Tomorrow's date keeps every parsable time in the future.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Times that do not parse count as passed.
        UserPref.saveUpcomingMosque(app, "[{\"date\":\"" + tomorrow + "\",\"fajr\":\"-\",\"dhuhr\":\"-\",\"asr\":\"15:40\",\"asr_shafi\":\"14:50\",\"maghrib\":\"17:45\",\"isha\":\"19:00\"}]");
        AppPref.setNotificationState(app, false);
        L.scheduleLocalNotification(app);
        // With notifications switched off no alarm is scheduled.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        AppPref.setNotificationState(app, true);
        // Asr type false selects the Shafi Asr at 14:50; true selects the standard Asr at 15:40.
        // Each label is checked on the reminder's intent.
        UserPref.saveAsrType(app, false);
        L.scheduleLocalNotification(app);
        Intent shafi = scheduled(alarms);
        assertEquals(app.getString(R.string.txt_asr_shafi), shafi.getStringExtra("upcoming_mosque"));
        UserPref.saveAsrType(app, true);
        L.scheduleLocalNotification(app);
        Intent asr = scheduled(alarms);
        assertEquals(app.getString(R.string.txt_asr), asr.getStringExtra("upcoming_mosque"));
        // A bell set in between does not make the same reminder be set again.
        int set = shadowOf(alarms).getScheduledAlarms().size();
        Alarm bell = new Alarm();
        bell.setAlarmName("Isha");
        bell.setTimeInString("19:00");
        DatabaseManager.create(bell, "101");
        L.scheduleAlarm(app);
        L.scheduleLocalNotification(app);
        // Setting the bell adds one alarm and the repeated reminder call adds none, so the total
        // rises by exactly one.
        assertEquals(set + 1, shadowOf(alarms).getScheduledAlarms().size());

        // Asr has come: the day's list now starts at Maghrib.
        UserPref.saveUpcomingMosque(app, "[{\"date\":\"" + tomorrow + "\",\"fajr\":\"-\",\"dhuhr\":\"-\",\"asr\":\"-\",\"asr_shafi\":\"-\",\"maghrib\":\"17:45\",\"isha\":\"19:00\"}]");
        // The reminder intent is fed back to the receiver as if the alarm had gone off.
        new NotificationReceiver().onReceive(app, asr);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Asr time", shadowOf(posted).getContentTitle());
        // After posting "Asr time", the receiver schedules the next prayer in the list, now
        // Maghrib.
        assertEquals(app.getString(R.string.txt_maghrib), scheduled(alarms).getStringExtra("upcoming_mosque"));
    }

    @Test
    public void alarmRingsTheBellSetLastUntilDismissedAndTheNextIsSet() {
        // A bell two hours from now, then one an hour from now on another mosque: the nearer one
        // is the alarm set, and it rings with its own name and time.
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Current time in minutes since midnight.
        int minutes = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        // Adds 120 minutes and wraps past midnight: at 23:30, 1410 + 120 = 1530, and 1530 % 1440 =
        // 90, giving 01:30. The minute part is taken mod 60, which is unaffected by the day wrap.
        String isha = String.format(java.util.Locale.US, "%02d:%02d", (minutes + 120) % 1440 / 60, (minutes + 120) % 60);
        String fajrTime = String.format(java.util.Locale.US, "%02d:%02d", (minutes + 60) % 1440 / 60, (minutes + 60) % 60);
        for (String[] bell : new String[][]{{"Isha", isha, "102"}, {"Fajr", fajrTime, "101"}}) {
            Alarm alarm = new Alarm();
            alarm.setAlarmName(bell[0]);
            alarm.setTimeInString(bell[1]);
            DatabaseManager.create(alarm, bell[2]);
            // Scheduling runs after each insert, so the second call sees both bells.
            L.scheduleAlarm(app);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm set = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(set.operation).getSavedIntent();
        assertEquals(AlarmAlertBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm read back carries "Fajr", the bell one hour away, not the later Isha bell.
        assertEquals("Fajr", fired.getStringExtra("name"));

        new AlarmAlertBroadcastReceiver().onReceive(app, fired);
        // The receiver's work shows as the activity it starts; that intent is then used to open
        // the alert screen.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), ring.getComponent().getClassName());
        AlarmAlertActivity alert = start(AlarmAlertActivity.class, ring);
        assertEquals("Fajr", ((TextView) alert.findViewById(R.id.txt_alarm_name)).getText().toString());
        // The alert shows the bell's time in 12-hour form, built by the same converter the app
        // uses.
        assertEquals(L.convert24HrTo12Hr(fajrTime), ((TextView) alert.findViewById(R.id.txt_alarm_time)).getText().toString());
        alert.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(alert.isFinishing());
        // Dismissing leaves an alarm aimed at the alert receiver, the next bell.
        assertEquals(AlarmAlertBroadcastReceiver.class.getName(), scheduledComponent(alarms));
    }

    private static Intent scheduled(AlarmManager alarms) {
        // the one set last
        java.util.List<ShadowAlarmManager.ScheduledAlarm> all = shadowOf(alarms).getScheduledAlarms();
        // Throws IndexOutOfBoundsException when nothing is scheduled, since the index is then -1.
        return shadowOf(all.get(all.size() - 1).operation).getSavedIntent();
    }

    private static String scheduledComponent(AlarmManager alarms) {
        return scheduled(alarms).getComponent().getClassName();
    }

    private static Fragment page(Dashboard dashboard) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 1
        // is the notifications page. The result is null if that page has not been created.
        return dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so a fixed
        // 1080 by 3000 size is forced first. Without it the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
