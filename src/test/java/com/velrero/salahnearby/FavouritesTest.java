/*
 * Robolectric tests for the dashboard's My Mosques and My Salah tabs, the home-screen widget and
 * its mosque picker, and the widget rows in DatabaseManager. State lives in the app database
 * reached through MyApplication.getWritableDatabase(), in AppPref, and in Robolectric's
 * AppWidgetManager and AlarmManager. The first test follows three mosques on the server, signs in
 * from the dashboard menu and follows the result to a new dashboard, then uses the picker, which
 * allows two mosques at a time. Lists are measured and laid out by hand before rows are clicked.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.activities.DetailViewActivity;
import com.velrero.salahnearby.activities.HowToAddWidget;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.userLogin.SignInActivity;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.velrero.salahnearby.widget.SimpleWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class FavouritesTest extends AppTestBase {

    @Test
    public void myMosquesComeFromTheServerWhenSignedInAndGoToTheWidget() throws Exception {
        List<ListViewModel> mosques = hyderabadMosques();
        signIn();
        GeneralInterface api = ApiClient.getClient(app).create(GeneralInterface.class);
        for (ListViewModel mosque : mosques) {
            JsonObject follow = new JsonObject();
            follow.addProperty("following", true);
            follow.addProperty("mosque_id", mosque.getId());
            // Each follow is sent synchronously, and the server must answer with HTTP 200.
            assertEquals(200, api.syncFavoriteMosque(follow).execute().code());
        }
        // A widget instance is registered for the provider so its drawn view can be read at the
        // end.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleWidgetProvider.class, R.layout.simple_widget);

        // Signing in from the main screen's menu (sign-in empties the Favorites table) brings
        // the user's favourites from the server at once.
        Dashboard before = start(Dashboard.class, new Intent());
        shadowOf(before).clickMenuItem(R.id.menuSignIn);
        // The menu click starts SignInActivity. Its result goes back to the first dashboard, which
        // then starts a second dashboard that the rest of the test uses.
        Intent signInIntent = nextStarted(before);
        SignInActivity signIn = signIn(signInIntent);
        shadowOf(before).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Dashboard dashboard = start(Dashboard.class, nextStarted(before));
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(2);
        Fragment myMosques = page(dashboard, 2);
        RecyclerView list = myMosques.getView().findViewById(R.id.recycler_view_notification);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The favourites fetched are also written into the local table.
        assertEquals(3, MyApplication.getWritableDatabase().readFavouriteMosques().size());

        // A RecyclerView has no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this step.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
        assertEquals(DetailViewActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        shadowOf(dashboard).clickMenuItem(R.id.addToWidget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.recyclerViewFavMosque);
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 2000);
        // Only two mosques may be ticked at once. The third tick shows a toast and is undone.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) choices.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_widget)).setChecked(true);
        }
        assertEquals(app.getString(R.string.msg_select_two_mosque_at_time), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) choices.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_widget)).isChecked());
        // Ticks cancelled do not count when the picker is opened again: just the two ticked then.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(dashboard).clickMenuItem(R.id.addToWidget);
        dialog = ShadowDialog.getLatestDialog();
        choices = dialog.findViewById(R.id.recyclerViewFavMosque);
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 2000);
        // The widget gets positions 1 and 2. After Add, the pause lets the two widget rows be
        // written.
        for (int i = 1; i < 3; i++) {
            ((CheckBox) choices.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_widget)).setChecked(true);
        }
        dialog.findViewById(R.id.btn_add).performClick();
        pause(100);
        assertEquals(2, MyApplication.getWritableDatabase().readWidgetSalatTimes().size());
        List<ListViewModel> favourites = MyApplication.getWritableDatabase().readFavouriteMosques();
        // The widget's mosque ids are stored joined with commas and ending in one, as in "12,15,".
        assertEquals(favourites.get(1).getId() + "," + favourites.get(2).getId() + ",", AppPref.getWidget1stMosque(app));

        // Opened again, the widget's two are ticked; redrawn rows count them once, so one can be
        // swapped for another.
        shadowOf(dashboard).clickMenuItem(R.id.addToWidget);
        dialog = ShadowDialog.getLatestDialog();
        choices = dialog.findViewById(R.id.recyclerViewFavMosque);
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 2000);
        // Rebinding after notifyDataSetChanged needs another measure and layout before the holders
        // can be read.
        choices.getAdapter().notifyDataSetChanged();
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 2000);
        assertTrue(((CheckBox) choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_widget)).isChecked());
        ((CheckBox) choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_widget)).setChecked(false);
        ((CheckBox) choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_widget)).setChecked(true);
        assertTrue(((CheckBox) choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_widget)).isChecked());
        dialog.findViewById(R.id.btn_cancel).performClick();

        // The widget shows the first widget row's mosque, and its first row is visible.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        String first = MyApplication.getWritableDatabase().readWidgetSalatTimes().get(0).getMosqueName();
        assertEquals(first, text(widget, R.id.txt_mosque_name));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.itemViewRow1).getVisibility());

        // The help menu item opens HowToAddWidget.
        shadowOf(dashboard).clickMenuItem(R.id.help);
        assertEquals(HowToAddWidget.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutMyMosquesAreTheDevicesFavourites() {
        // The mosque is written only to the local table, with no sign-in.
        ListViewModel makkah = hyderabadMosques().get(0);
        MyApplication.getWritableDatabase().insertIntoFavouriteMosqueList(makkah);
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        // The pause lets the dashboard's pages load before switching to page 2.
        pause(500);
        pager.setCurrentItem(2);
        RecyclerView list = page(dashboard, 2).getView().findViewById(R.id.recycler_view_notification);
        assertEquals(1, list.getAdapter().getItemCount());
        // Its detail screen unfavourites it and returns 2: the list follows the table.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
        Intent open = nextStarted(dashboard);
        DetailViewActivity detail = start(DetailViewActivity.class, open);
        // Clicking the favourite check box removes the mosque from favourites. The wait covers the
        // time before the table changes.
        detail.findViewById(R.id.chk_fav).performClick();
        waitFor(() -> !MyApplication.getWritableDatabase().isFavorite(makkah.getId()));
        detail.onBackPressed();
        // The dashboard receives the result with no data, and the list reloads to empty and shows
        // the warning.
        shadowOf(dashboard).receiveResult(open, shadowOf(detail).getResultCode(), null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(dashboard, 2).getView().findViewById(R.id.txt_warning).getVisibility());
    }

    @Test
    public void mySalahListsTheAlarmsAndDeletingOneReschedules() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        pager.setCurrentItem(3);
        Fragment mySalah = page(dashboard, 3);
        // With no alarms, the warning shows.
        assertEquals(View.VISIBLE, mySalah.getView().findViewById(R.id.txt_warning).getVisibility());

        alarm("Fajr", "05:15", "101");
        alarm("Isha", "19:45", "102");
        // Leaving page 3 and coming back reloads the list, so it now shows the two alarms.
        pager.setCurrentItem(0);
        pager.setCurrentItem(3);
        RecyclerView list = mySalah.getView().findViewById(R.id.recycler_view_notification);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, mySalah.getView().findViewById(R.id.txt_warning).getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The stored 24-hour "05:15" is shown as "05:15 am".
        assertEquals("05:15 am", text(row, R.id.txtTime));
        row.findViewById(R.id.txtDelete).performClick();
        BrowseTest.clickDialogButton(android.R.id.button1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, MyApplication.getWritableDatabase().readAlarmCount());
        // An empty string means no Fajr alarm is scheduled any more.
        assertEquals("", MyApplication.getWritableDatabase().isAlarmScheduledAlready("Fajr"));
        // The last bell deleted leaves no alarm scheduled.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDelete).performClick();
        BrowseTest.clickDialogButton(android.R.id.button1);
        assertEquals(0, MyApplication.getWritableDatabase().readAlarmCount());
        // The shadow AlarmManager has nothing pending.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void widgetRowsAreReplacedByMosqueName() throws Exception {
        DatabaseManager db = MyApplication.getWritableDatabase();
        ListViewModel row = new ListViewModel();
        row.setMosqueName("Makkah Masjid");
        row.setFazar("05:30");
        // The row is matched by mosque name, so the update replaces "05:30" with "05:20".
        db.insertIntoWidgetSalatTimes(row);
        ListViewModel pushed = new ListViewModel();
        pushed.setMosqueName("Makkah Masjid");
        pushed.setFazar("05:20");
        db.updateIntoWidgetSalatTimes(pushed);
        // "Elsewhere" matches no row: the count stays 1 and the stored Fajr time stays "05:20".
        pushed.setMosqueName("Elsewhere");
        db.updateIntoWidgetSalatTimes(pushed);
        assertEquals(1, db.readWidgetSalatTimes().size());
        assertEquals("05:20", db.readWidgetSalatTimes().get(0).getFazar());
        // A write that fails on a missing value leaves no transaction open over later writes.
        pushed.setShurooq(null);
        db.updateIntoWidgetSalatTimes(pushed);
        db.updateFavoriteMosqueTimes(null, "", "", "", "", "", "", "", "", "101", null);
        // mDatabase is a private static field, read by reflection to ask the open database whether
        // a transaction is still pending.
        Field handle = DatabaseManager.class.getDeclaredField("mDatabase");
        handle.setAccessible(true);
        assertFalse(((SQLiteDatabase) handle.get(null)).inTransaction());
    }

    private static Fragment page(Dashboard dashboard, int position) {
        // The tag has the same "android:switcher:<pager id>:<position>" form used in DuasTest.
        return dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Stores one alarm row with its name and "HH:mm" time under the given mosque id.
     */
    private static void alarm(String name, String time, String mosqueId) {
        Alarm alarm = new Alarm();
        alarm.setAlarmName(name);
        alarm.setTimeInString(time);
        DatabaseManager.create(alarm, mosqueId);
    }
}
