/*
 * Drives the app's start path in Robolectric: the splash screen's launch choices and update check,
 * the city screen's typed search and current-location pick, and the main screen's times, Asr
 * choice and reminder. Each test builds its activity with the base class's start helper and checks
 * which screen opens next through nextStarted or the shadow's queue of started activities. The
 * city search and the main screen's times arrive asynchronously, so those tests wait on view state
 * before asserting. What a screen saved is read back through CityPref, UserPref and
 * MyApplication's database.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.activities.HomeSplash;
import com.velrero.salahnearby.activities.SelectLocationActivity;
import com.velrero.salahnearby.appIntro.DefaultIntro;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.broadcastReciveres.NotificationReceiver;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import org.junit.Test;

import java.lang.reflect.Field;

public class StartPathTest extends AppTestBase {

    @Test
    public void launchRegistersTheDeviceAndOpensCityChoiceWithTheIntro() {
        // Granting the phone permission up front keeps the splash from asking for it, so no system
        // request enters the started-activity queue ahead of the screens checked below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeSplash splash = start(HomeSplash.class, new Intent());
        // The intro is started last, over the next screen.
        assertEquals(DefaultIntro.class.getName(), nextStarted(splash).getComponent().getClassName());
        // With no city stored, the second screen taken off the queue is city choice.
        assertEquals(SelectLocationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The launch stores a welcome notification, and its title must be the first row read back.
        assertEquals(app.getString(R.string.text_welcome_to_salah_nearby), MyApplication.getWritableDatabase().readNotificationList().get(0).getTitle());
        // The gcmPref flag defaults to false here and must be true once the launch has registered
        // the device.
        assertTrue(app.getSharedPreferences("gcmPref", 0).getBoolean("gcmPref", false));

        DefaultIntro intro = start(DefaultIntro.class, new Intent());
        // Pressing done on the intro must record that the intro was shown; the later tests set
        // that flag directly so they can skip the intro.
        intro.findViewById(R.id.btn_intro_done).performClick();
        assertTrue(UserPref.isUserShowIntro(app));
    }

    @Test
    public void launchMovesOnWithoutThePhonePermissionOrAPushToken() throws Exception {
        Field token = FirebaseMessaging.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(FirebaseMessaging.getInstance(), "");
        try {
            // With the intro already marked as seen, city choice is the only screen the splash
            // should open.
            UserPref.saveUserShowIntro(app, true);
            HomeSplash splash = start(HomeSplash.class, new Intent());
            // Without the granted permission the splash asks for it, and the wait ends once that
            // request is recorded.
            waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
            shadowOf(splash).getNextStartedActivity(); // the system's request
            // The denial is delivered directly, as the system would deliver it after the user
            // refuses, and the launch must still move on.
            splash.onRequestPermissionsResult(152, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(SelectLocationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            // FirebaseMessaging is one static instance, so the token is put back to null for the
            // tests that follow.
            token.set(FirebaseMessaging.getInstance(), null);
        }
    }

    @Test
    public void launchWithAStoredCityOpensTheMainScreenOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A stored city id and name, with the intro already seen, is the returning-user case.
        CityPref.saveCityDetail(app, "3", "London");
        UserPref.saveUserShowIntro(app, true);
        HomeSplash splash = start(HomeSplash.class, new Intent());
        assertEquals(Dashboard.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Null proves that no second screen, such as the intro, was started after the main screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateCheckOffersOrForcesAnUpdate() {
        HomeSplash splash = start(HomeSplash.class, new Intent());
        JsonObject answer = new JsonObject();
        // Following the force_update answer, 2 means a newer version is out and 0 means this one
        // may no longer be used; the same object is reused, and addProperty replaces data.
        answer.addProperty("data", 2);
        splash.parseJSONResponse(answer);
        assertEquals(app.getString(R.string.msg_new_update_available_info), dialogMessage());
        answer.addProperty("data", 0);
        splash.parseJSONResponse(answer);
        assertEquals(app.getString(R.string.msg_app_version_is_depricated), dialogMessage());
    }

    @Test
    public void typedCityListsTheServersMatchesAndPickingOneOpensTheMainScreen() {
        SelectLocationActivity activity = start(SelectLocationActivity.class, new Intent());
        AutoCompleteTextView city = activity.findViewById(R.id.autocomplete_city);
        // The server matches city names by their lower-cased prefix, so "hyd" finds every city
        // whose name starts with those letters in any case.
        city.setText("hyd");
        // The lookup is asynchronous, so the test waits until both matches are in the adapter and
        // the drop-down is open.
        waitFor(() -> city.getAdapter().getCount() == 2 && city.isPopupShowing());
        assertEquals("Sindh", ((com.velrero.salahnearby.models.CityModel) city.getAdapter().getItem(1)).getState());
        // Picking position 1, the Sindh entry, must save that city's id and name and then open the
        // main screen.
        city.getOnItemClickListener().onItemClick(null, city, 1, 1);
        assertEquals("2", CityPref.getCityId(app));
        assertEquals("Hyderabad", CityPref.getCity(app));
        assertEquals(Dashboard.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textMatchingNoCityListsNothing() {
        SelectLocationActivity activity = start(SelectLocationActivity.class, new Intent());
        AutoCompleteTextView city = activity.findViewById(R.id.autocomplete_city);
        city.setText("Zzq");
        // A fixed wait is used instead of waitFor because the expected state, an empty list with
        // no popup, is also the state before any answer arrives.
        pause(1500);
        assertEquals(0, city.getAdapter().getCount());
        assertFalse(city.isPopupShowing());
    }

    @Test
    public void currentLocationIsSavedAsMyLocation() {
        SelectLocationActivity denied = start(SelectLocationActivity.class, new Intent());
        denied.findViewById(R.id.btn_user_current_location).performClick();
        Object request = shadowOf(denied).getLastRequestedPermission();
        assertNotNull(request);
        // A denial that the system won't show again is not asked again.
        denied.onRequestPermissionsResult(153, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Getting the same request object back means the denial led to no second request.
        assertSame(request, shadowOf(denied).getLastRequestedPermission());

        // With the permission granted and a GPS fix simulated, a new activity can read a location
        // as soon as the button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.52);
        here.setLongitude(-0.07);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
        SelectLocationActivity activity = start(SelectLocationActivity.class, new Intent());
        activity.findViewById(R.id.btn_user_current_location).performClick();
        // The current spot is saved under the name My Location, and the latitude is stored as a
        // string.
        assertEquals("My Location", CityPref.getCity(app));
        assertEquals("51.52", CityPref.getLat(app));
        assertEquals(Dashboard.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheCitysTimesAndFollowsTheAsrChoice() {
        CityPref.saveCityDetail(app, "3", "London");
        Dashboard dashboard = start(Dashboard.class, new Intent());
        // The times arrive after the screen starts, and a filled Fajr field marks that they have
        // been shown.
        waitFor(() -> !text(dashboard, R.id.txt_fazar).isEmpty());
        // The screen's texts are compared with the times read back from the database, converted to
        // 12-hour form.
        ListViewModel times = MyApplication.getWritableDatabase().readDefaultSalatTimes();
        assertEquals("London", times.getCityName());
        assertEquals(L.convert12Hr(times.getFazar()), text(dashboard, R.id.txt_fazar));
        assertEquals(L.convert12Hr(times.getIsha()), text(dashboard, R.id.txt_isha));
        assertEquals(L.convert12Hr(UserPref.getSunriseTime(app)), text(dashboard, R.id.txt_tulu));
        assertEquals(L.getFormattedFullDate(), text(dashboard, R.id.txt_month));
        assertFalse(text(dashboard, R.id.txt_islamik_year).isEmpty());
        // Before any choice is made, the Asr field shows the asar value rather than asrShafi.
        assertEquals(L.convert12Hr(times.getAsar()), text(dashboard, R.id.txt_asar));
        // A reminder for the next prayer is set from the coming days' times.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent must be aimed at NotificationReceiver.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Choosing Shafi switches the field to asrShafi and stores false as the Asr type; choosing
        // Hanafi then switches it back.
        dashboard.findViewById(R.id.tv_rb_shafi).performClick();
        assertEquals(L.convert12Hr(times.getAsrShafi()), text(dashboard, R.id.txt_asar));
        assertFalse(UserPref.getAsrType(app));
        dashboard.findViewById(R.id.tv_rb_hanafi).performClick();
        assertEquals(L.convert12Hr(times.getAsar()), text(dashboard, R.id.txt_asar));

        // Tapping the city name goes back to city choice and finishes the main screen.
        dashboard.findViewById(R.id.txt_city).performClick();
        assertEquals(SelectLocationActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
