/*
 * Exercises the settings page and the screens reached from it on a Robolectric-run Dashboard and
 * its companion activities. It covers reminder offset, Hijri offset, switches and language,
 * auto-silent windows and the silence service, prayer time adjustment and its effect on the main
 * screen, adding a mosque through the form, map and server, the offline notice board, and the
 * about screen. Settings are read back through the preference helpers. Results that depend on
 * server calls are polled with waitFor. A private helper finds pager pages by the
 * FragmentPagerAdapter tag, and another sets times through the platform time picker dialog.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.activities.AboutUsActivity;
import com.velrero.salahnearby.activities.AddMosqueActivity;
import com.velrero.salahnearby.activities.AddMosqueLocationActivity;
import com.velrero.salahnearby.activities.AdjustPrayerTimeActivity;
import com.velrero.salahnearby.activities.BoardActivity;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.alarm.service.AutoSilenceService;
import com.velrero.salahnearby.alarm.service.SilenceModeActivator;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsKeepTheReminderHijriOffsetSwitchesAndLanguage() {
        // City id "3" is saved first, so the Dashboard has a city to load times for.
        CityPref.saveCityDetail(app, "3", "London");
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(4);
        View settings = page(dashboard, 4).getView();
        SeekBar reminder = settings.findViewById(R.id.seek_bar1);
        assertEquals(14, reminder.getProgress());
        // The seek bar listener is driven by hand: a user change to 9, then the end of the touch.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(reminder).getOnSeekBarChangeListener();
        drag.onProgressChanged(reminder, 9, true);
        drag.onStopTrackingTouch(reminder);
        // Progress 9 is stored as "10".
        assertEquals("10", UserPref.getUserSeekNum(app));

        // The main page's Hijri date is kept so the change caused by the offset can be detected.
        String hijriDay = text(page(dashboard, 0).getView(), R.id.txt_islamik_date);
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.btn_increment).performClick();
        }
        assertEquals("3", UserPref.getDateAddition(app));
        assertEquals("3", text(settings, R.id.txt_date_addition));
        assertFalse(hijriDay.equals(text(page(dashboard, 0).getView(), R.id.txt_islamik_date)));
        for (int i = 0; i < 8; i++) {
            settings.findViewById(R.id.btn_decrement).performClick();
        }
        // Eight presses down from 3 end at -3, so the offset stops at -3.
        assertEquals("-3", UserPref.getDateAddition(app));

        ((Switch) settings.findViewById(R.id.switch_disa_noti)).setChecked(false);
        assertFalse(AppPref.isNotificationEnabled(app));
        ((Switch) settings.findViewById(R.id.switch_disa_time)).setChecked(true);
        // Turning on time adjustment reveals the adjustment row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rel_adjust_prayer_time).getVisibility());
        AdjustPrayerTimePref.setSalahTimeDuration(app, "2", "130");
        ((Switch) settings.findViewById(R.id.switch_disa_time)).setChecked(false);
        // Turning adjustment off again resets Fajr (key "2") from 130 to 120, the no-shift value.
        assertEquals("120", AdjustPrayerTimePref.getSalahTimeDuration(app, "2"));

        settings.findViewById(R.id.btn_check_for_update).performClick();
        // The update check answers asynchronously with a toast, so the test polls for the message.
        waitFor(() -> app.getString(R.string.msg_already_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(1);
        assertEquals(1, UserPref.getLanguage(app));
        // Choosing entry 1 stores language 1 and switches the default locale to Arabic.
        assertEquals("ar", Locale.getDefault().getLanguage());
        // The Dashboard restarts itself so the new language takes effect.
        assertEquals(Dashboard.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoSilentAsksForAccessThenSilencesTheWindow() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        View settings = page(dashboard, 4).getView();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without Do Not Disturb access, turning on the Fajr silence window is refused.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        ((Switch) settings.findViewById(R.id.switch_fazar)).setChecked(true);
        // The switch flips back off and a dialog asks for the permission.
        assertFalse(((Switch) settings.findViewById(R.id.switch_fazar)).isChecked());
        assertEquals(app.getString(R.string.txt_plz_give_all_permision), dialogMessage());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        pickTime(settings, R.id.txt_fFazar, 5, 0);
        pickTime(settings, R.id.txt_tFazar, 5, 45);
        // The upper-case conversion makes the check independent of the am/pm case the field uses.
        assertEquals("05:45 AM", text(settings, R.id.txt_tFazar).toUpperCase(Locale.US));
        ((Switch) settings.findViewById(R.id.switch_fazar)).setChecked(true);
        assertTrue(UserPref.getSwitchFazar(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With access granted and a 05:00 to 05:45 window set, enabling the switch schedules two
        // alarms.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // The activator receiver's work shows as the service it starts; that service is then run
        // to see the ringer go silent.
        new SilenceModeActivator().onReceive(app, new Intent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoSilenceService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AutoSilenceService.class, service).create().startCommand(0, 1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        ((Switch) settings.findViewById(R.id.switch_fazar)).setChecked(false);
        // Switching the window off cancels both alarms.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void adjustmentShowsOnTheMainScreen() {
        CityPref.saveCityDetail(app, "3", "London");
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dashboard = controller.get();
        // The main screen fills its times asynchronously, so the first Fajr text is awaited.
        waitFor(() -> !text(dashboard, R.id.txt_fazar).isEmpty());
        String fajr = text(dashboard, R.id.txt_fazar);

        AdjustPrayerTimeActivity adjust = start(AdjustPrayerTimeActivity.class, new Intent());
        RecyclerView rows = adjust.findViewById(R.id.recyclerView_adjust_prayer_time);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 3000);
        // Position 2 of the adjustment list is the Fajr row, and the row's label is checked to
        // confirm it.
        View fajrRow = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Fajr", text(fajrRow, R.id.txtTimeType));
        fajrRow.findViewById(R.id.btn_increment).performClick();
        fajrRow.findViewById(R.id.btn_increment).performClick();
        // Two presses move the stored value from 120 to 122, a two-minute shift.
        assertEquals("122", AdjustPrayerTimePref.getSalahTimeDuration(app, "2"));

        // Pausing and resuming makes the Dashboard redraw its times with the new offset.
        controller.pause().resume();
        pause(100);
        // The shown Fajr has no am/pm, so " am" is added before converting back to 24-hour and
        // applying the offset. For example "05:20" becomes "05:20 am", then "05:20", then "05:22".
        assertEquals(L.adjustPrayerTime24HrTo12Hr(app, L.convert12Hrto24Hr(fajr + " am"), 2), text(dashboard, R.id.txt_fazar));
        assertFalse(fajr.equals(text(dashboard, R.id.txt_fazar)));
    }

    @Test
    public void addMosqueChecksTheFormAndTheServerListsIt() throws Exception {
        AddMosqueActivity add = start(AddMosqueActivity.class, new Intent());
        add.findViewById(R.id.btn_submit).performClick();
        pause(50);
        // An empty submit before signing in starts no activity.
        assertNull(shadowOf(add).getNextStartedActivity());

        // Without the location allowed the map has no centre, and touching it finds no address.
        AddMosqueLocationActivity unplaced = start(AddMosqueLocationActivity.class, new Intent());
        pause(100);
        BrowseTest.drag((View) unplaced.getSupportFragmentManager().findFragmentById(R.id.map).getView().getParent(), -60, 0);
        // After a drag on the map, the confirm button still stays hidden.
        assertNotEquals(View.VISIBLE, unplaced.findViewById(R.id.btn_confirm).getVisibility());

        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chooseCity("Lon", 0);
        add = start(AddMosqueActivity.class, new Intent());
        add.findViewById(R.id.btn_submit).performClick();
        // Both failed checks are joined by a newline in one toast.
        assertEquals(app.getString(R.string.text_invalid_masjid_name) + "\n" + app.getString(R.string.text_invalid_masjid_address), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edt_mosque_name)).setText("Brick Lane Mosque");
        add.findViewById(R.id.btn_add_mosque_location).performClick();
        // The location picker is started for a result; its intent is reused to start it here.
        Intent pick = shadowOf(add).getNextStartedActivity();
        AddMosqueLocationActivity location = start(AddMosqueLocationActivity.class, pick);
        pause(100);
        BrowseTest.drag((View) location.getSupportFragmentManager().findFragmentById(R.id.map).getView().getParent(), -60, 0);
        waitFor(() -> location.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        location.findViewById(R.id.btn_confirm).performClick();
        assertTrue(location.isFinishing());
        // The picker's result code and intent are handed back to the form as if returned by the
        // platform.
        shadowOf(add).receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        // The address field is filled from the picked point.
        assertTrue(((TextView) add.findViewById(R.id.edt_mosque_address)).getText().toString().startsWith("51.50"));

        add.findViewById(R.id.btn_fazar).performClick();
        add.getSupportFragmentManager().executePendingTransactions();
        // The material time picker is a fragment found by its tag once pending transactions run;
        // its listener is called directly with 6:05.
        TimePickerDialog picker = (TimePickerDialog) add.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        picker.getOnTimeSetListener().onTimeSet(picker, 6, 5, 0);
        assertEquals("06:05", text(add, R.id.txt_fazar));
        add.findViewById(R.id.btn_submit).performClick();
        // button1 confirms the submit dialog; the success dialog that follows is awaited and then
        // closed.
        BrowseTest.clickDialogButton(android.R.id.button1);
        AddMosqueActivity finished = add;
        waitFor(() -> app.getString(R.string.msg_successfully_add_mosque).equals(dialogMessage()));
        BrowseTest.clickDialogButton(android.R.id.button1);
        assertTrue(finished.isFinishing());

        // The city's mosque list is fetched synchronously from the server to check that the new
        // mosque and its Fajr time were saved there.
        JsonObject london = ApiClient.getDefaultTokenClient(app).create(GeneralInterface.class).getMosqueListData("3", "", "").execute().body();
        assertTrue(london.toString().contains("Brick Lane Mosque"));
        assertTrue(london.toString().contains("\"fajr\":\"06:05\""));
    }

    @Test
    public void boardShowsTheServersPageAndKeepsItForOffline() {
        BoardActivity board = start(BoardActivity.class, new Intent());
        // The board's page is stored in UserPref when it loads, and the stored copy is awaited.
        waitFor(() -> UserPref.getBoard(app).contains("Notice board"));
        assertTrue(shadowOf((android.webkit.WebView) board.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Notice board"));

        // Clearing the active network makes the second start take the offline path, which shows
        // the stored copy.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BoardActivity offline = start(BoardActivity.class, new Intent());
        assertTrue(shadowOf((android.webkit.WebView) offline.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Notice board"));
    }

    @Test
    public void aboutShowsTheVersionLinksAndPolicy() {
        AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        assertEquals("Version 3.1.3", text(about, R.id.txt_versioncode));
        about.findViewById(R.id.ic_facebook).performClick();
        // The first link icon opens a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.ic_mail).performClick();
        // Mail goes through a chooser that wraps an ACTION_SEND intent.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        about.findViewById(R.id.txt_privacy_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_about_us_full_privacy_policy), text(policy.getWindow().getDecorView(), R.id.txtPolicyContent));
    }

    @Test
    public void addMosqueFormRules() {
        EditText name = new EditText(app);
        // The message buffer is cleared, since each failing check appends to it.
        L.errorMsg = "";
        name.setText("Masjid 2");
        // A name containing a digit fails.
        assertFalse(Validations.isValidName(name, "bad name"));
        name.setText("Masjid Noor");
        assertTrue(Validations.isValidName(name, "bad name"));
        assertFalse(Validations.isAddressValid("", "no address"));
        // Each failure adds its message and a newline; the passing name check adds nothing.
        assertEquals("bad name\nno address\n", L.errorMsg);
    }

    private static void pickTime(View settings, int field, int hour, int minute) {
        settings.findViewById(field).performClick();
        // The latest dialog is taken as the platform time picker the field opened.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Pressing the positive button applies the time, as a user confirming would.
        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    private static Fragment page(Dashboard dashboard, int position) {
        // Looks up the pager page by the FragmentPagerAdapter tag for the given position; the
        // result is null if that page has not been created.
        return dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }
}
