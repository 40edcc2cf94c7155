/*
 * Drives the mosque browsing screens (list, map, detail and issue report) against the stub server
 * set up by AppTestBase, and also checks the sorting comparators, the time-window check and the
 * alarm rows directly. Each screen test reaches its starting state through saved preferences or
 * earlier screens, then uses waitFor or pause to run the main looper while server answers arrive.
 * It then checks views, started intents, toasts, dialogs, the local database and the server's last
 * report. The helpers at the end build bare models, lay out the RecyclerView so its rows exist,
 * feed a simulated GPS fix, fetch the map asynchronously and send synthetic touch sequences.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.velrero.salahnearby.activities.BrowseMosqueActivity;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.activities.DetailViewActivity;
import com.velrero.salahnearby.activities.IssueReportingActivity;
import com.velrero.salahnearby.alarm.alert.AlarmAlertBroadcastReceiver;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.navigationFragments.browse.ListViewFragment;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.userLogin.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class BrowseTest extends AppTestBase {

    @Test
    public void mosqueListSearchesSortsFiltersAndOpensAMosque() {
        // Saving the city directly skips the location screen, so the list loads Hyderabad's
        // mosques as soon as the activity starts; waiting for three rows means the server answer
        // has been applied.
        CityPref.saveCityDetail(app, "1", "Hyderabad");
        BrowseMosqueActivity browse = start(BrowseMosqueActivity.class, new Intent());
        RecyclerView list = browse.findViewById(R.id.recycler_view_notification);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list tab's fragment is also its search listener, so the query is given to it
        // directly instead of being typed into a SearchView.
        ListViewFragment fragment = (ListViewFragment) browse.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_content);
        assertEquals(asList("Makkah Masjid", "Masjid-e-Azam", "Spanish Mosque"), names(list));
        assertEquals("3.07 km", text(row(list, 0), R.id.txt_distance));
        assertEquals("05:30", text(row(list, 0), R.id.txt_fazar));
        // A prayer with no time shows "N.A." (Masjid-e-Azam's Dhuhr, as the detail test shows
        // again).
        assertEquals("N.A.", text(row(list, 1), R.id.txt_duhar));

        // Matching ignores case: "SPAN" keeps only Spanish Mosque, and an empty query brings all
        // three back for the next steps.
        fragment.onQueryTextChange("SPAN");
        assertEquals(asList("Spanish Mosque"), names(list));
        fragment.onQueryTextChange("");

        ((Spinner) browse.findViewById(R.id.spinnerPrimaryFilter)).setSelection(2);
        ((Spinner) browse.findViewById(R.id.spinnerFilterTime)).setSelection(2);
        // Spinner selections reach their listeners through the main looper, so the short pause
        // lets the list be re-sorted before it is read.
        pause(100);
        assertEquals(asList("Masjid-e-Azam", "Makkah Masjid", "Spanish Mosque"), names(list));
        ((Spinner) browse.findViewById(R.id.spinnerFilterKm)).setSelection(2);
        // Choosing a distance range with the third spinner narrows the three mosques down to
        // Makkah Masjid.
        pause(100);
        assertEquals(asList("Makkah Masjid"), names(list));

        // The fix is placed at Spanish Mosque's own position (the same 17.4432,78.4655 that the
        // navigation URL shows below), so sorting by distance puts it first.
        locate(17.4432, 78.4655);
        ((Spinner) browse.findViewById(R.id.spinnerPrimaryFilter)).setSelection(1);
        pause(100);
        assertEquals(asList("Spanish Mosque", "Masjid-e-Azam", "Makkah Masjid"), names(list));

        // The navigation button builds a maps URL from the row's latitude and longitude.
        row(list, 0).findViewById(R.id.btnNavigation).performClick();
        assertEquals("http://maps.google.com/maps?q=17.4432,78.4655", shadowOf(browse).getNextStartedActivity().getDataString());
        // Share wraps the send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        row(list, 0).findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(browse).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Spanish Mosque"));
        // Tapping a row passes its model to the detail screen as the serializable extra "data".
        row(list, 0).findViewById(R.id.itemViewRow).performClick();
        Intent detail = shadowOf(browse).getNextStartedActivity();
        assertEquals("Spanish Mosque", ((ListViewModel) detail.getSerializableExtra("data")).getMosqueName());
    }

    /**
     * The city is chosen through the autocomplete screen here, unlike the list test, so the
     * dashboard's load path is what fills the database.
     */
    @Test
    public void mapShowsAMarkerPerMosqueAndTheCardOfTheNearestOne() throws Exception {
        // Hyderabad (India) chosen by name; the main screen loads the city before the list does.
        chooseCity("Hyd", 0);
        Dashboard dashboard = start(Dashboard.class, new Intent());
        // Once the dashboard's mosque load finishes, the stored load date equals today's date, so
        // the database holds the mosques before the browse screen opens.
        waitFor(() -> L.getCurrentDate().equals(UserPref.getMosqueDataLoadDate(app)));
        shadowOf(dashboard).clickMenuItem(R.id.menuBrowse);
        // The menu click only records the intent; the browse screen is then started with that same
        // intent.
        BrowseMosqueActivity browse = start(BrowseMosqueActivity.class, nextStarted(dashboard));
        waitFor(() -> ((RecyclerView) browse.findViewById(R.id.recycler_view_notification)).getAdapter().getItemCount() == 3);
        // Exactly three rows means the dashboard's load and the list's load did not store any
        // mosque twice.
        assertEquals(3, MyApplication.getWritableDatabase().readMosques().size());
        ((TabLayout) browse.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 is the map; the pause lets the fragment transaction and the map setup run.
        pause(300);
        Fragment mapTab = browse.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_content);
        GoogleMap map = map(mapTab.getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(17.385, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals("Makkah Masjid", text(mapTab.getView(), R.id.txt_mosque_name));
        // The location refused, it is not asked for again.
        ShadowActivity.PermissionsRequest request = shadowOf(browse).getLastRequestedPermission();
        browse.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(browse).getLastRequestedPermission());

        // Dragging the map north-east to Begumpet shows the mosque nearest to the middle.
        drag(mapTab.getChildFragmentManager().findFragmentById(R.id.map).getView(), -800, 1400);
        assertEquals("Spanish Mosque", text(mapTab.getView(), R.id.txt_mosque_name));
        // The markers are read by reflection because the map offers no list of them; three markers
        // after the drag means none were added twice.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        assertEquals(3, ((List<?>) markers.get(map)).size());
        mapTab.getView().findViewById(R.id.itemViewRow).performClick();
        Intent detail = shadowOf(browse).getNextStartedActivity();
        assertEquals("Spanish Mosque", ((ListViewModel) detail.getSerializableExtra("data")).getMosqueName());
        // The detail screen changed the times and returned 2: the card follows.
        MyApplication.getWritableDatabase().updateMosqueTimes("04:50", "13:15", "16:45", "18:05", "19:45", "13:45", "14:30", "", "", "102", "Test User");
        shadowOf(browse).receiveResult(detail, 2, null);
        assertEquals("04:50", text(mapTab.getView(), R.id.txt_fazar));

        ((RadioButton) mapTab.getView().findViewById(1)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void detailSetsFavouriteAndAlarmsAndAsksToSignInToEdit() {
        // hyderabadMosques returns the rows sorted nearest first, so index 0 is Makkah Masjid and
        // index 1 is Masjid-e-Azam.
        List<ListViewModel> mosques = hyderabadMosques();
        ListViewModel makkah = mosques.get(0);
        DetailViewActivity detail = start(DetailViewActivity.class, new Intent().putExtra("data", makkah));
        // The stored 05:30 is shown in 12-hour form with an am/pm suffix.
        assertEquals("05:30 am", text(detail, R.id.txt_fazar));
        assertEquals("Info : Wudu area on the north side.", text(detail, R.id.tv_info));

        // Toggling the favourite goes through the server, so the database is polled until it
        // changes.
        detail.findViewById(R.id.chk_fav).performClick();
        waitFor(() -> MyApplication.getWritableDatabase().isFavorite(makkah.getId()));
        detail.findViewById(R.id.chk_fav).performClick();
        waitFor(() -> !MyApplication.getWritableDatabase().isFavorite(makkah.getId()));

        // The bell stores 05:15 for Fajr, 15 minutes before the 05:30 shown, and schedules a
        // system alarm whose PendingIntent targets AlarmAlertBroadcastReceiver.
        detail.findViewById(R.id.chk_fazar_bell).performClick();
        assertEquals("05:15", MyApplication.getWritableDatabase().isAlarmScheduledAlready("Fajr"));
        assertEquals(app.getString(R.string.fa_bell), text(detail, R.id.chk_fazar_bell));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmAlertBroadcastReceiver.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // A second click on a set bell asks for confirmation; button1 is the dialog's positive
        // button.
        detail.findViewById(R.id.chk_fazar_bell).performClick();
        clickDialogButton(android.R.id.button1);
        assertEquals("", MyApplication.getWritableDatabase().isAlarmScheduledAlready("Fajr"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // A bell on a prayer without a time (Masjid-e-Azam's Dhuhr) stores nothing.
        DetailViewActivity azam = start(DetailViewActivity.class, new Intent().putExtra("data", mosques.get(1)));
        assertEquals("N.A.", text(azam, R.id.txt_duhar));
        azam.findViewById(R.id.chk_duhar_bell).performClick();
        // A count of zero also confirms that the earlier Fajr alarm was fully removed.
        assertEquals(0, MyApplication.getWritableDatabase().readAlarmCount());

        // When no one is signed in, both edit and report show a toast, and edit also opens the
        // sign-in screen.
        shadowOf(detail).clickMenuItem(R.id.menuEdit);
        assertEquals(app.getString(R.string.msg_signin_for_update_time), ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(detail).clickMenuItem(R.id.menuReport);
        assertEquals(app.getString(R.string.msg_signin_for_report_masjid), ShadowToast.getTextOfLatestToast());
        // Leaving the detail screen returns code 2, the same code the map test delivers to make
        // the card refresh.
        detail.onBackPressed();
        assertEquals(2, shadowOf(detail).getResultCode());
    }

    @Test
    public void signedInDetailSendsNewTimesAndInfo() {
        // Index 2 of the nearest-first list is Spanish Mosque.
        ListViewModel spanish = hyderabadMosques().get(2);
        signIn();
        // Maghrib shown two minutes later.
        AdjustPrayerTimePref.setSalahTimeDuration(app, "5", "122");
        DetailViewActivity detail = start(DetailViewActivity.class, new Intent().putExtra("data", spanish));
        detail.findViewById(R.id.btn_edit_info).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edt_info)).setText("Lift at the west gate");
        dialog.findViewById(R.id.btn_add).performClick();
        // The info label starts with an "Info : " prefix, hence endsWith.
        waitFor(() -> text(detail, R.id.tv_info).endsWith("Lift at the west gate"));
        assertEquals("Lift at the west gate", MyApplication.getWritableDatabase().readMosques().stream()
                .filter(m -> m.getId().equals(spanish.getId())).findFirst().get().getInfoMessage());

        shadowOf(detail).clickMenuItem(R.id.menuEdit);
        detail.findViewById(R.id.btn_duhar).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        // The time picker is shown as a fragment under the tag "Timepickerdialog"; pending
        // transactions are run first so it can be found.
        TimePickerDialog picker = (TimePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        // It opens at the time shown, 01:15 pm.
        assertEquals(13, picker.getSelectedTime().getHour());
        // The listener is called directly with 13:45, which the screen shows as "01:45 pm".
        picker.getOnTimeSetListener().onTimeSet(picker, 13, 45, 0);
        assertEquals("01:45 pm", text(detail, R.id.txt_duhar));
        shadowOf(detail).clickMenuItem(R.id.menuUpdate);
        // Saving asks for confirmation; once it is accepted the screen finishes with result 2
        // after the server replies.
        clickDialogButton(android.R.id.button1);
        waitFor(detail::isFinishing);
        assertEquals(2, shadowOf(detail).getResultCode());
        ListViewModel stored = MyApplication.getWritableDatabase().readMosques().stream()
                .filter(m -> m.getId().equals(spanish.getId())).findFirst().get();
        // The time is stored in 24-hour form even though it is shown as 01:45 pm.
        assertEquals("13:45", stored.getDuhar());
        assertEquals(spanish.getMagrib(), stored.getMagrib());
        assertEquals("Test User", stored.getUpdatedBy());

        // Loading the list again replaces the database rows with the server's, so the edited Dhuhr
        // and editor name must have been kept by the server.
        List<ListViewModel> fromServer = hyderabadMosques();
        assertEquals("13:45", fromServer.get(2).getDuhar());
        assertEquals("Test User", fromServer.get(2).getUpdatedBy());
    }

    @Test
    public void reportSendsACommentOrTheNewPosition() {
        signIn();
        // The extras give the mosque's id, position and name directly, without going through the
        // list.
        Intent intent = new Intent().putExtra("id", "301").putExtra("latitude", 51.5176).putExtra("longitude", -0.0654).putExtra("name", "East London Mosque");
        IssueReportingActivity report = start(IssueReportingActivity.class, intent);
        // Sending an empty comment only shows a toast; the activity stays open.
        report.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.msg_please_enter_some_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.edt_report)).setText("Fajr jamaat moved to 06:30");
        report.findViewById(R.id.btn_send).performClick();
        waitFor(report::isFinishing);
        assertEquals(app.getString(R.string.msg_sent_successfully), ShadowToast.getTextOfLatestToast());

        IssueReportingActivity move = start(IssueReportingActivity.class, intent);
        ((Spinner) move.findViewById(R.id.spinner_issue)).setSelection(4);
        pause(100);
        assertEquals(View.VISIBLE, move.findViewById(R.id.rel_map_container).getVisibility());
        View mapView = move.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // A tap without dragging confirms the place the map opened at: the mosque's.
        long now = SystemClock.uptimeMillis();
        ((View) mapView.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ((View) mapView.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> move.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        move.findViewById(R.id.btn_confirm).performClick();
        move.findViewById(R.id.btn_send).performClick();
        waitFor(move::isFinishing);
        assertEquals(app.getString(R.string.msg_sent_successfully), ShadowToast.getTextOfLatestToast());
        // The map was never dragged, so the reported position equals the mosque's position from
        // the intent.
        assertEquals(51.5176, server.lastReport().get("latitude").getAsDouble(), 1e-6);
        assertEquals(-0.0654, server.lastReport().get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void sortingAndTimeWindows() {
        ListViewFragment fragment = new ListViewFragment();
        ListViewModel early = mosque("05:10"), late = mosque("18:45"), none = mosque("23:59");
        List<ListViewModel> list = new ArrayList<>(asListOf(late, none, early));
        // With 0 the times go earliest first and with 1 latest first; 23:59 stays last in both
        // directions.
        list.sort(fragment.new SortByTime("Fajr", 0));
        assertEquals(asListOf(early, late, none), list);
        list.sort(fragment.new SortByTime("Fajr", 1));
        assertEquals(asListOf(late, early, none), list);
        early.setDistance(2.5);
        late.setDistance(0.4);
        none.setDistance(7);
        // SortByDistance puts the smallest distance first, so 0.4 km comes ahead of 2.5 and 7.
        list.sort(fragment.new SortByDistance());
        assertEquals(late, list.get(0));

        // The end of the window counts as inside (05:30 passes, 05:31 fails), and a window from
        // 23:00 to 01:00 does not wrap past midnight, so 23:30 fails.
        assertTrue(L.validateTimeIntervals("05:00", "05:30", "05:30"));
        assertFalse(L.validateTimeIntervals("05:00", "05:30", "05:31"));
        assertFalse(L.validateTimeIntervals("23:00", "01:00", "23:30"));
    }

    @Test
    public void alarmRows() {
        DatabaseManager db = MyApplication.getWritableDatabase();
        com.velrero.salahnearby.alarm.Alarm fajr = new com.velrero.salahnearby.alarm.Alarm();
        fajr.setAlarmName("Fajr");
        // 00:00 and 23:59 sit at the two ends of the day, so whatever time the test runs, Isha is
        // the later alarm and Fajr is the first of the day.
        fajr.setTimeInString("00:00");
        // Each alarm is stored with a mosque id; getCheckedItem then reports, per prayer, whether
        // that mosque has a bell set.
        DatabaseManager.create(fajr, "101");
        com.velrero.salahnearby.alarm.Alarm isha = new com.velrero.salahnearby.alarm.Alarm();
        isha.setAlarmName("Isha");
        isha.setTimeInString("23:59");
        DatabaseManager.create(isha, "102");
        assertEquals(2, db.readAlarmCount());
        assertTrue(db.getCheckedItem("101").getFazar());
        assertFalse(db.getCheckedItem("101").getIsha());
        // The next alarm is the first one later than now; with none later, the first of the day.
        assertEquals("Isha", db.getNextAlarm(false).get(0).getAlarmName());
        assertEquals("Fajr", db.getNextAlarm(true).get(0).getAlarmName());
        // update moves the Isha alarm to mosque 103 at 20:00 in place, so the count stays at 2.
        DatabaseManager.update("Isha", "103", "20:00");
        assertTrue(db.getCheckedItem("103").getIsha());
        // Deleting with the old id 102 removes nothing, which shows that deletion matches both the
        // name and the id.
        db.deleteEntry("Isha", "102");
        assertEquals(2, db.readAlarmCount());
        db.deleteEntry("Isha", "103");
        assertEquals("", db.isAlarmScheduledAlready("Isha"));
    }

    /**
     * Only Fajr is set, which is all SortByTime("Fajr", ...) reads in sortingAndTimeWindows.
     */
    private static ListViewModel mosque(String fajr) {
        ListViewModel model = new ListViewModel();
        model.setFazar(fajr);
        return model;
    }

    @SafeVarargs
    private static <T> List<T> asListOf(T... items) {
        return java.util.Arrays.asList(items);
    }

    private static List<String> asList(String... names) {
        return java.util.Arrays.asList(names);
    }

    /**
     * Rows exist only after a layout pass; a fixed 1080 by 4000 pixel size is large enough to bind
     * all three rows, so the view holder lookup finds one.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the shown names in adapter order, which is the current sort and filter result.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.txt_mosque_name));
        }
        return names;
    }

    /**
     * Grants the location permission, enables GPS and delivers one fix to the location listeners
     * already registered.
     */
    private void locate(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }

    /**
     * getMapAsync answers through a callback, so a one-element array carries the map out of the
     * lambda while the looper runs.
     */
    private static GoogleMap map(Fragment mapFragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** A finger dragged across the view by dx, dy pixels. */
    static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /**
     * Clicks a button in the dialog shown last, then runs the looper briefly so the work started
     * by the click completes.
     */
    static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id).performClick();
        pause(50);
    }
}
