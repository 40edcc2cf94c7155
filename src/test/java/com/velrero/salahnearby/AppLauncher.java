/*
 * planTour fills tour with queued actions keyed by activity simple name, and run then drives
 * screens, a stack of activity controllers. Each pass settles the main looper and runs services
 * the app started. It then does one thing: it opens a newly started activity, closes a finished
 * one and hands its result to the screen below, or runs the top screen's next queued action. The
 * run stops when the stack empties or the top screen's queue is spent. show numbers each shot with
 * shot and prints only notifications and toasts not printed before, tracked in notificationsShown
 * and lastToast. rung carries an alarm's name from the alarm screen to the Dashboard step that
 * deletes it.
 */
package com.velrero.salahnearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrero.salahnearby.alarm.alert.AlarmAlertBroadcastReceiver;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.broadcastReciveres.NotificationReceiver;
import com.velrero.salahnearby.notification.MyFirebaseMessagingService;
import com.velrero.salahnearby.widget.SimpleWidgetProvider;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * The app's start (README), not a test: runs the app in Robolectric as the launcher does. It
 * starts the manifest's MAIN/LAUNCHER activity against the stub server (started here when none is
 * running), grants the permissions the app asks for, runs the main looper until the network
 * answers have come, follows each activity the app starts (the one below is paused and stopped,
 * and comes back when the top one finishes), and prints each screen's visible texts and writes a
 * PNG of it to target/screens/. The user's taps on a screen come from the tour named by -Dtour
 * (default "start": choose the first city suggested for -Dcity, default "Hyd", then close the
 * intro).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Steps for one class are shared by all its visits and are taken front first, one per loop
     * pass, so each queue must list them in the order the screen will be visited.
     */
    private final Map<String, Deque<Consumer<Activity>>> tour = new LinkedHashMap<>();
    /**
     * The head of the deque is the top screen; push, peek and pop all work on the head, and open
     * pauses and stops the previous head so only the top is resumed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Counts the shots taken; it is incremented before use, so the first file is 01 and the first
     * shot also clears the old directory.
     */
    private int shot;
    /**
     * Compared by identity with the latest toast, so each toast is printed once even when several
     * shots follow it.
     */
    private Toast lastToast;
    /**
     * How many posted notifications have been printed; show prints only those at this index or
     * later.
     */
    private int notificationsShown;
    /** The name of the alarm that rang last. */
    private String rung;
    /** The stub server started here, or null when one was already running. */
    private StubServer server;

    @Test
    public void run() throws Exception {
        // Binding the default port tells whether a stub server already runs. Only when the port is
        // free is one started here; otherwise server stays null, which makes sms throw and so
        // stops the account tour.
        if (portFree()) {
            server = new StubServer(StubServer.DEFAULT_PORT);
            server.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's device has no ANDROID_ID; a phone always has one.
        MyApplication.deviceId = "launcher-device";
        // Every permission the manifest requests is granted up front, so the app's permission
        // checks find them granted.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // A network-provider fix at fixed coordinates, stamped with the current time, is enabled
        // and pushed, so the app's location lookups see a fresh position.
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(17.4126);
        here.setLongitude(78.4482);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
        // Robolectric's media player plays any source, as 4 s of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The SelectLocationActivity and DefaultIntro steps are queued for every tour name; a name
        // no case matches queues nothing more.
        planTour(System.getProperty("tour", "start"));

        // The launcher screen is found the way a device launcher finds it, by resolving the
        // MAIN/LAUNCHER intent within the app's package; the first match is taken, and get(0)
        // throws if there is none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(app, launcher.activityInfo.name));
        // The first shot is taken before any settling, so it shows the launch screen as first laid
        // out, before any network answer.
        show(screens.peek().get());
        while (!screens.isEmpty()) {
            Activity top = screens.peek().get();
            // Settling first lets network callbacks run, so the activities they start and the
            // screens they finish are seen in this same pass.
            settle();
            // Started services run here, between settling and the look for new activities, because
            // nothing else in Robolectric would create them.
            runStartedServices(app);
            // Starts made by the top activity are taken first, then those made through the
            // application context.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // The top is shot only when nothing new is pending and it stays open, which is exactly
            // when the tour branch below runs. So each step acts on a freshly laid-out screen, and
            // that layout is what gives RecyclerView rows their view holders.
            if (next == null && !top.isFinishing()) {
                show(top);
            }
            if (next != null) {
                // A screen that started another and finished is replaced by it.
                if (top.isFinishing()) {
                    screens.pop().pause().stop().destroy();
                }
                // Activities started together come newest first; open the older one first.
                Intent older = shadowOf(top).getNextStartedActivity();
                // With two starts pending, the older one opens, settles and is shot first, and
                // next is pushed over it, so the newest ends on top as on a device.
                if (older != null) {
                    open(older);
                    settle();
                    show(screens.peek().get());
                }
                // open pauses and stops whatever is on top before it pushes next.
                open(next);
            } else if (top.isFinishing()) {
                screens.pop().pause().stop().destroy();
                // The screen below comes back, and gets the result when it asked for one.
                if (!screens.isEmpty()) {
                    // restart runs onRestart and onStart on the screen below. The result is
                    // delivered before resume, which is the order Android uses for
                    // onActivityResult.
                    screens.peek().restart();
                    try {
                        // top's own intent identifies the request, and the shadow throws when no
                        // startActivityForResult from this screen matches it.
                        shadowOf(screens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                    screens.peek().resume();
                }
            } else {
                // Only an idle, open top screen gets an action, found by its simple class name.
                Deque<Consumer<Activity>> steps = tour.get(top.getClass().getSimpleName());
                // The pass that finds no step has already shot the top screen, so the last shot
                // shows what the last action did; screens still open are left undestroyed.
                if (steps == null || steps.isEmpty()) {
                    break;
                }
                // poll removes the step, so each step runs exactly once.
                steps.poll().accept(top);
            }
        }
        System.out.println("Screens written to " + new File("target/screens").getAbsolutePath());
    }

    /** The user's taps, per screen, in order. */
    private void planTour(String name) {
        // The city text is typed, settle lets the suggestions arrive, and show prints them as
        // [suggestion] lines. The item listener is then called directly for position 0, with a
        // null parent and a zero id, as if the first suggestion were tapped.
        step("SelectLocationActivity", activity -> {
            AutoCompleteTextView city = activity.findViewById(R.id.autocomplete_city);
            city.setText(System.getProperty("city", "Hyd"));
            settle();
            show(activity);
            city.getOnItemClickListener().onItemClick(null, city, 0, 0);
        });
        step("DefaultIntro", activity -> click(activity, R.id.btn_intro_done));
        // The default name "start" matches no case, so it runs only the two steps above.
        switch (name) {
            case "account":
                // sign in with a wrong password, sign up, confirm the OTP, sign in; then forget
                // the password, set a new one through the OTP, and sign in with it
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuSignIn));
                // SignInActivity's queue runs in this order across its visits: a sign-in before
                // that account exists, the sign-up link, the forgot-password link, and the final
                // sign-in with the new password.
                step("SignInActivity", activity -> signIn(activity, "9000000001", "password1"));
                step("SignInActivity", activity -> click(activity, R.id.btnSignUp));
                step("SignUpActivity", activity -> {
                    type(activity, R.id.edt_name, "Amina Khan");
                    type(activity, R.id.edt_mobile_number, "9000000001");
                    type(activity, R.id.edt_password, "password1");
                    click(activity, R.id.ll_signup);
                });
                // sms reads the OTP from this launcher's own server, so the tour stops with an
                // explanation when another server already held the port.
                step("GetOtpActivity", activity -> {
                    type(activity, R.id.edt_otp, sms("9000000001"));
                    click(activity, R.id.btn_done);
                });
                step("SignInActivity", activity -> click(activity, R.id.tv_forgot_password));
                step("ForgotPasswordActivity", activity -> {
                    type(activity, R.id.edt_mobile_number, "9000000001");
                    click(activity, R.id.btn_send_otp);
                });
                // The second visit to the OTP screen also asks for a new password, typed the same
                // in both fields.
                step("GetOtpActivity", activity -> {
                    type(activity, R.id.edt_otp, sms("9000000001"));
                    type(activity, R.id.edt_password, "password2");
                    type(activity, R.id.edt_confirm_password, "password2");
                    click(activity, R.id.btn_done);
                });
                step("SignInActivity", activity -> signIn(activity, "9000000001", "password2"));
                break;
            case "browse":
                // sign in; the list: sort by Fajr, open a mosque; on the detail screen set a bell,
                // favourite it, edit Dhuhr and send it; report a problem; then the map: drag it
                // and open the nearest mosque's card
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuSignIn));
                // The credentials are the ones that sign in successfully in AccountTest, so no
                // sign-up is needed.
                step("SignInActivity", activity -> signIn(activity, "9876543210", "password123"));
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuBrowse));
                step("BrowseMosqueActivity", activity -> {
                    ((Spinner) activity.findViewById(R.id.spinnerPrimaryFilter)).setSelection(2);
                    ((Spinner) activity.findViewById(R.id.spinnerFilterTime)).setSelection(1);
                });
                // The row is reached through its view holder, which exists because show laid the
                // screen out just before this step.
                step("BrowseMosqueActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
                });
                // Each DetailViewActivity action is its own step, so the screen settles and is
                // shot between the bell, the favourite and the edit.
                step("DetailViewActivity", activity -> click(activity, R.id.chk_fazar_bell));
                step("DetailViewActivity", activity -> click(activity, R.id.chk_fav));
                // The Dhuhr button opens the picker fragment and settle adds it. Its listener is
                // then called with 13:40, the time the later report gives as 01:40 pm. menuUpdate
                // shows a dialog, which is answered with its positive button.
                step("DetailViewActivity", activity -> {
                    shadowOf(activity).clickMenuItem(R.id.menuEdit);
                    click(activity, R.id.btn_duhar);
                    settle();
                    show(activity);
                    TimePickerDialog picker = (TimePickerDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
                    picker.getOnTimeSetListener().onTimeSet(picker, 13, 40, 0);
                    picker.dismiss();
                    shadowOf(activity).clickMenuItem(R.id.menuUpdate);
                    settle();
                    show(activity);
                    dialogButton(android.R.id.button1);
                });
                step("BrowseMosqueActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
                });
                step("DetailViewActivity", activity -> shadowOf(activity).clickMenuItem(R.id.menuReport));
                // The first report only types a text and sends it; the second picks spinner entry
                // 4, then settles and shoots the screen before the map is tapped.
                step("IssueReportingActivity", activity -> {
                    type(activity, R.id.edt_report, "The Dhuhr jamaat is at 01:40 pm now");
                    click(activity, R.id.btn_send);
                });
                step("DetailViewActivity", activity -> shadowOf(activity).clickMenuItem(R.id.menuReport));
                step("IssueReportingActivity", activity -> {
                    ((Spinner) activity.findViewById(R.id.spinner_issue)).setSelection(4);
                    settle();
                    show(activity);
                    // a tap on the map, without dragging it, and the place is confirmed
                    tap((View) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map).getView().getParent());
                    settle();
                    show(activity);
                    click(activity, R.id.btn_confirm);
                    click(activity, R.id.btn_send);
                });
                step("DetailViewActivity", Activity::onBackPressed);
                step("BrowseMosqueActivity", activity -> ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select());
                // With drag's fixed start, the finger goes from (300, 300) to (1290, 3010).
                step("BrowseMosqueActivity", activity -> drag(activity.findViewById(R.id.map), 990, 2710));
                // findViewById clicks the first itemViewRow in the screen's hierarchy.
                step("BrowseMosqueActivity", activity -> click(activity, R.id.itemViewRow));
                break;
            case "favourites":
                // sign in from the main screen: My Mosques lists the user's favourites from the
                // server; favour one more mosque (and set a Fajr alarm on it); in the widget
                // picker tick one and cancel, then tick the two others and add them to the
                // home-screen widget; unfavour every mosque from its detail screen; My Salah
                int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                        .createWidget(SimpleWidgetProvider.class, R.layout.simple_widget);
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuSignIn));
                step("SignInActivity", activity -> signIn(activity, "9876543210", "password123"));
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2));
                step("Dashboard", activity -> {
                    ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
                    shadowOf(activity).clickMenuItem(R.id.menuBrowse);
                });
                step("BrowseMosqueActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    // The last row of the browse list is opened, at index getItemCount() - 1.
                    list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.itemViewRow).performClick();
                });
                // Steps for this visit and the ones below are queued after the browse tour's steps
                // would be, but only this tour's queue is filled, so DetailViewActivity starts
                // here with the Fajr bell.
                step("DetailViewActivity", activity -> click(activity, R.id.chk_fazar_bell));
                step("DetailViewActivity", activity -> click(activity, R.id.chk_fav));
                step("DetailViewActivity", Activity::onBackPressed);
                step("BrowseMosqueActivity", Activity::onBackPressed);
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2));
                step("Dashboard", activity -> {
                    // There are two rounds of the widget picker: {0} ticks one box and cancels,
                    // and {1, 2} ticks two boxes and adds them. The dialog's decor view is laid
                    // out first, so its RecyclerView has view holders for those rows.
                    for (int[] ticks : new int[][]{{0}, {1, 2}}) {
                        shadowOf(activity).clickMenuItem(R.id.addToWidget);
                        Dialog dialog = ShadowDialog.getLatestDialog();
                        layout(dialog.getWindow().getDecorView());
                        RecyclerView choices = dialog.findViewById(R.id.recyclerViewFavMosque);
                        for (int tick : ticks) {
                            ((CompoundButton) choices.findViewHolderForAdapterPosition(tick).itemView.findViewById(R.id.cb_widget)).setChecked(true);
                        }
                        show(activity);
                        dialog.findViewById(ticks.length == 1 ? R.id.btn_cancel : R.id.btn_add).performClick();
                        settle();
                    }
                    // After both rounds, the widget's current remote view is shot under its own
                    // name.
                    show("home-screen-widget", shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widget));
                });
                // One Dashboard step and two DetailViewActivity steps are queued three times, one
                // round for each favourite. Each round opens row 0 of page 2.
                for (int favourite = 0; favourite < 3; favourite++) {
                    step("Dashboard", activity -> {
                        layout(activity.getWindow().getDecorView());
                        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter
                        // gives its page fragments, so this finds page 2's list.
                        RecyclerView list = ((FragmentActivity) activity).getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":2").getView().findViewById(R.id.recycler_view_notification);
                        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
                    });
                    step("DetailViewActivity", activity -> click(activity, R.id.chk_fav));
                    step("DetailViewActivity", Activity::onBackPressed);
                }
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3));
                break;
            case "notifications":
                // a push message arrives and its notification is opened; the notification
                // screen shares one; a Fajr alarm is set on a mosque; then the clock reaches the
                // next prayer reminder and the alarm
                step("Dashboard", activity -> deliverPush(activity, new Intent().putExtra("title", "Eid prayer")
                        .putExtra("message", "Eid prayer at Makkah Masjid at 08:00").putExtra("web_url", "https://")));
                // The notification's content intent is opened straight onto the stack over the
                // Dashboard, as tapping the notification would do.
                step("Dashboard", activity -> open(shadowOf(lastNotification(activity).contentIntent).getSavedIntent()));
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuNotifications));
                step("NotificationActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnShare).performClick();
                    // Reading the chooser's inner intent also takes it off the started list, so
                    // the main loop never tries to open the chooser.
                    System.out.println("  [shared] " + ((Intent) shadowOf(activity).getNextStartedActivity()
                            .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
                    activity.onBackPressed();
                });
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuBrowse));
                step("BrowseMosqueActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemViewRow).performClick();
                });
                // a Fajr bell on the nearest mosque; on the next one, which has no Dhuhr time,
                // that bell asks for a time, and an Isha bell is set
                step("DetailViewActivity", activity -> click(activity, R.id.chk_fazar_bell));
                step("DetailViewActivity", Activity::onBackPressed);
                step("BrowseMosqueActivity", activity -> {
                    RecyclerView list = activity.findViewById(R.id.recycler_view_notification);
                    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemViewRow).performClick();
                });
                step("DetailViewActivity", activity -> click(activity, R.id.chk_duhar_bell));
                step("DetailViewActivity", activity -> click(activity, R.id.chk_isha_bell));
                step("DetailViewActivity", Activity::onBackPressed);
                step("BrowseMosqueActivity", Activity::onBackPressed);
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3));
                // The soonest NotificationReceiver alarm fires first, before any bell.
                step("Dashboard", activity -> fireAlarm(activity, NotificationReceiver.class));
                // each bell rings in turn: the one that rang is deleted in My Salah, and the
                // other one rings; deleting the last leaves no alarm
                for (int bell = 0; bell < 2; bell++) {
                    // Each round fires the soonest bell, reads its name on the alarm screen and
                    // dismisses it.
                    step("Dashboard", activity -> fireAlarm(activity, AlarmAlertBroadcastReceiver.class));
                    step("AlarmAlertActivity", activity -> {
                        // Kept in a field because the next step, on the Dashboard, runs in a later
                        // lambda and needs this name.
                        rung = ((TextView) activity.findViewById(R.id.txt_alarm_name)).getText().toString();
                        click(activity, R.id.btn_dismiss);
                    });
                    step("Dashboard", activity -> {
                        RecyclerView bells = ((FragmentActivity) activity).getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView().findViewById(R.id.recycler_view_notification);
                        layout(activity.getWindow().getDecorView());
                        // Rows are checked in order, and only the first whose name starts with
                        // rung is deleted and confirmed. The printout then counts the bells still
                        // scheduled for AlarmAlertBroadcastReceiver.
                        for (int row = 0; row < bells.getAdapter().getItemCount(); row++) {
                            View item = bells.findViewHolderForAdapterPosition(row).itemView;
                            if (((TextView) item.findViewById(R.id.txtName)).getText().toString().startsWith(rung)) {
                                item.findViewById(R.id.txtDelete).performClick();
                                dialogButton(android.R.id.button1);
                                break;
                            }
                        }
                        settle();
                        System.out.println("  [alarms] " + rung + " deleted; bells scheduled: " + alarmsFor(activity, AlarmAlertBroadcastReceiver.class).size());
                    });
                }
                break;
            case "duas":
                // play an online dua: pause, next, pause from the notification; download one,
                // play it from the downloaded tab and delete it; search and play the choice
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuDuas));
                // performItemClick with a null view and a zero id plays row 0 of the online tab.
                step("DuaPlayerActivity", activity -> duaList(activity, 0).performItemClick(null, 0, 0));
                step("DuaPlayerActivity", activity -> {
                    // Two seconds of looper time let the 4-second playback start and advance
                    // before pause and next are pressed.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                    show(activity);
                    click(activity, R.id.btn_play_pause);
                    settle();
                    show(activity);
                    click(activity, R.id.btn_next);
                    settle();
                    show(activity);
                    // the notification's pause button
                    try {
                        // The notification's second action is sent as its PendingIntent; a
                        // cancelled intent fails the run.
                        lastNotification(activity).actions[1].actionIntent.send(0);
                    } catch (android.app.PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                });
                step("DuaPlayerActivity", activity -> {
                    ListView online = duaList(activity, 0);
                    // getView builds a fresh row for position 1 from the adapter rather than using
                    // the one on screen. Its download icon is clicked, and the dialog that follows
                    // is confirmed.
                    online.getAdapter().getView(1, null, online).findViewById(R.id.imgDownload).performClick();
                    settle();
                    show(activity);
                    dialogButton(android.R.id.button1);
                });
                // Page 1 of the player's pager holds the downloaded list read by duaList(activity,
                // 1).
                step("DuaPlayerActivity", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1));
                step("DuaPlayerActivity", activity -> duaList(activity, 1).performItemClick(null, 0, 0));
                step("DuaPlayerActivity", activity -> {
                    ListView offline = duaList(activity, 1);
                    // The same icon is clicked on row 0 of the downloaded tab, and its dialog is
                    // confirmed.
                    offline.getAdapter().getView(0, null, offline).findViewById(R.id.imgDownload).performClick();
                    settle();
                    show(activity);
                    dialogButton(android.R.id.button1);
                });
                step("DuaPlayerActivity", activity -> {
                    ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
                    shadowOf(activity).clickMenuItem(R.id.menuSearch);
                });
                step("SearchActivity", activity -> {
                    // The search text is typed, settle lets the results arrive, and the first
                    // result is played.
                    type(activity, R.id.edt_search, "parents");
                    settle();
                    show(activity);
                    ((ListView) activity.findViewById(R.id.listViewMusic)).performItemClick(null, 0, 0);
                });
                break;
            case "settings":
                // settings: reminder, Hijri offset, auto-silent Fajr, check for update, prayer
                // time adjustment (Fajr +2 min); add a mosque signed in; the board; about; last
                // the language, which restarts the main screen in it
                shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                        .setNotificationPolicyAccessGranted(true);
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuSignIn));
                step("SignInActivity", activity -> signIn(activity, "9876543210", "password123"));
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(4));
                step("Dashboard", activity -> {
                    SeekBar reminder = activity.findViewById(R.id.seek_bar1);
                    // The seek bar's listener is called as a user drag to 9 would call it and is
                    // then told the drag stopped; the bar's own progress is not changed.
                    shadowOf(reminder).getOnSeekBarChangeListener().onProgressChanged(reminder, 9, true);
                    shadowOf(reminder).getOnSeekBarChangeListener().onStopTrackingTouch(reminder);
                    click(activity, R.id.btn_increment);
                    // Both Fajr range fields get a time through the platform picker: the from
                    // field gets 5:00 and the to field 5:45, each confirmed with the positive
                    // button.
                    for (int field : new int[]{R.id.txt_fFazar, R.id.txt_tFazar}) {
                        click(activity, field);
                        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
                        picker.updateTime(5, field == R.id.txt_fFazar ? 0 : 45);
                        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
                    }
                    ((CompoundButton) activity.findViewById(R.id.switch_fazar)).setChecked(true);
                    click(activity, R.id.btn_check_for_update);
                });
                step("Dashboard", activity -> {
                    ((CompoundButton) activity.findViewById(R.id.switch_disa_time)).setChecked(true);
                    click(activity, R.id.txt_adjust_prayer_time);
                });
                step("AdjustPrayerTimeActivity", activity -> {
                    RecyclerView rows = activity.findViewById(R.id.recyclerView_adjust_prayer_time);
                    // Row 2, held as fajr, is incremented twice, and finish lets the main loop
                    // close the screen and return to the Dashboard.
                    View fajr = rows.findViewHolderForAdapterPosition(2).itemView;
                    fajr.findViewById(R.id.btn_increment).performClick();
                    fajr.findViewById(R.id.btn_increment).performClick();
                    settle();
                    show(activity);
                    activity.finish();
                });
                step("Dashboard", activity -> ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0));
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuAddMosque));
                step("AddMosqueActivity", activity -> {
                    type(activity, R.id.edt_mosque_name, "Brick Lane Mosque");
                    click(activity, R.id.layout_title);
                    click(activity, R.id.btn_fazar);
                    ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
                    TimePickerDialog picker = (TimePickerDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
                    // 6:05 is passed to the listener as if picked in the dialog.
                    picker.getOnTimeSetListener().onTimeSet(picker, 6, 5, 0);
                    picker.dismiss();
                    click(activity, R.id.btn_add_mosque_location);
                });
                // With drag's fixed start, the finger on the map's parent goes from (300, 300) to
                // (0, 400).
                step("AddMosqueLocationActivity", activity -> drag((View) ((FragmentActivity) activity).getSupportFragmentManager()
                        .findFragmentById(R.id.map).getView().getParent(), -300, 100));
                step("AddMosqueLocationActivity", activity -> click(activity, R.id.btn_confirm));
                step("AddMosqueActivity", activity -> {
                    // The dialog shown after submit is confirmed here; the dialog after that is
                    // confirmed by the next AddMosqueActivity step.
                    click(activity, R.id.btn_submit);
                    settle();
                    show(activity);
                    dialogButton(android.R.id.button1);
                });
                step("AddMosqueActivity", activity -> dialogButton(android.R.id.button1));
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuBoard));
                // The board screen was shot before this step, so finishing at once is enough.
                step("BoardActivity", Activity::finish);
                step("Dashboard", activity -> shadowOf(activity).clickMenuItem(R.id.menuAbout));
                step("AboutUsActivity", activity -> {
                    click(activity, R.id.txt_privacy_policy);
                    settle();
                    show(activity);
                    activity.finish();
                });
                // No Dashboard step follows this one, so the run ends at the next idle Dashboard,
                // after its shot.
                step("Dashboard", activity -> {
                    ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(4);
                    ((Spinner) activity.findViewById(R.id.spinner_language)).setSelection(1);
                });
                break;
            default:
        }
    }

    /**
     * Finds a dua tab's list through the pager's fragment tag; tab 0 is the online list and tab 1
     * the downloaded one in the tour above.
     */
    private static ListView duaList(Activity activity, int tab) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.listViewMusic);
    }

    /** What Firebase would do with a message for this device. */
    private void deliverPush(Activity activity, Intent message) {
        // The service is created and started with start id 1, as the system would start it. The
        // screen is then shot with whatever notification the service posted.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        settle();
        show(activity);
    }

    /**
     * The newest posted notification is the last in the shadow's list; at least one must have been
     * posted.
     */
    private static Notification lastNotification(Context context) {
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    /** The clock reaches the soonest alarm set for the receiver: its broadcast is sent. */
    private static void fireAlarm(Context context, Class<?> receiver) {
        // A linear scan finds the smallest trigger time. With alarms at 900 and 300 the one at 300
        // fires, a tie keeps the first alarm found, and at least one alarm must exist.
        ShadowAlarmManager.ScheduledAlarm soonest = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsFor(context, receiver)) {
            if (soonest == null || alarm.triggerAtTime < soonest.triggerAtTime) {
                soonest = alarm;
            }
        }
        System.out.println("  [clock] " + new java.util.Date(soonest.triggerAtTime) + ": " + receiver.getSimpleName());
        // The shadow sends the alarm's pending intent, which reaches the receiver.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(soonest);
    }

    /** The alarms set for the receiver. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Context context, Class<?> receiver) {
        // An alarm belongs to the receiver when its pending intent's saved intent names that class
        // as its component, so every scheduled intent needs an explicit component.
        List<ShadowAlarmManager.ScheduledAlarm> set = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                set.add(alarm);
            }
        }
        return set;
    }

    /** Services the app started (Firebase's token service) run, as Android would run them. */
    private static void runStartedServices(Application app) {
        // Drains the started-service queue, resolving each intent to the manifest's service class;
        // a class that cannot be loaded is reported and skipped.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            ResolveInfo resolved = app.getPackageManager().resolveService(service, 0);
            try {
                Robolectric.buildService(Class.forName(resolved.serviceInfo.name).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("No service for " + service);
            }
        }
    }

    private static void dialogButton(int id) {
        // Clicks a button of the latest dialog by id; android.R.id.button1 is an alert dialog's
        // positive button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id).performClick();
    }

    /** A finger dragged across the view by dx, dy pixels. */
    private static void drag(View view, float dx, float dy) {
        // Five equal moves, 20 ms apart, lie between the down and the up at 120 ms. For dx 990 and
        // dy 2710, each move adds 198 and 542.
        long now = android.os.SystemClock.uptimeMillis();
        float x = 300, y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Down and up at one point 40 ms apart with no move, so the view sees a tap rather than a
     * drag.
     */
    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 300, 300, 0));
    }

    /**
     * The same field ids as SignInActivity's screen in AccountTest: login id, password, then the
     * sign-in button.
     */
    private static void signIn(Activity activity, String loginId, String password) {
        type(activity, R.id.edt_mobile_number, loginId);
        type(activity, R.id.edt_password, password);
        click(activity, R.id.ll_signin);
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The OTP the server would send by SMS: the server prints it to its log. */
    private String sms(String phone) {
        // server is null when another process held the port, and that server's OTPs appear only in
        // its own log.
        if (server == null) {
            throw new IllegalStateException("Read the OTP for " + phone + " in the stub server's log; this tour needs the launcher's own server");
        }
        return server.otpFor(phone);
    }

    /**
     * Appends to the screen's queue and creates it on first use, so steps for one screen keep
     * their call order.
     */
    private void step(String screen, Consumer<Activity> action) {
        tour.computeIfAbsent(screen, k -> new ArrayDeque<>()).add(action);
    }

    /**
     * The activity class is loaded before the top is touched, so an intent outside the app leaves
     * the current screen running. setup runs create, start, post-create and resume, and makes the
     * activity visible.
     */
    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!screens.isEmpty()) {
                screens.peek().pause().stop();
            }
            screens.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("Not an activity of the app: " + intent);
        }
    }

    /** Runs the main looper until nothing has happened for a while (network answers included). */
    private static void settle() {
        // Waits for 1.5 s in which the looper had nothing to run, but no more than 15 s in all.
        // Each 50 ms the looper is idled, and a busy looper restarts the quiet window, so work
        // posted at 1 s ends the wait no sooner than 2.5 s.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1500 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the settling early.
                return;
            }
        }
    }

    /**
     * The shot is named after the activity's simple class name, the same key the tour uses.
     */
    private void show(Activity activity) {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String screen, View root) {
        // Gathers the visible texts, a latest dialog that is still showing, notifications posted
        // since the last shot and one new toast, then prints them under the shot's name.
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("\n  [dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        List<Notification> posted = shadowOf((NotificationManager) root.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = notificationsShown; i < posted.size(); i++) {
            texts.append("\n  [notification] ").append(shadowOf(posted.get(i)).getContentTitle()).append(": ").append(shadowOf(posted.get(i)).getContentText());
        }
        notificationsShown = posted.size();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            texts.append("\n  [toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        // The name pads the counter to two digits, so shot 7 of Dashboard is "07-Dashboard".
        String name = String.format(Locale.US, "%02d-%s", ++shot, screen);
        System.out.println("== " + name + texts);
        // The root is laid out before drawing, so a view never laid out still fills the 1080 x
        // 1920 bitmap.
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Old files are cleared only at the first shot, so each run's directory holds just its own
        // screens.
        if (shot == 1 && dir.listFiles() != null) {
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        dir.mkdirs();
        // A failed write is printed and the run goes on.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("No PNG for " + name + ": " + e);
        }
    }

    /** Lays the view out on a 1080 x 1920 screen. */
    private static void layout(View root) {
        // EXACTLY specs force the root to the full bitmap size, whatever its own layout parameters
        // ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Walks the tree depth-first and skips a view that is not VISIBLE together with all its
     * children. Buttons print their labels because they are TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        // A showing suggestion popup is not part of this view tree, so its rows are built from the
        // adapter and collected, each marked [suggestion].
        if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).isPopupShowing()) {
            ListAdapter list = ((AutoCompleteTextView) view).getAdapter();
            for (int i = 0; i < list.getCount(); i++) {
                texts.append("\n  [suggestion]");
                collect(list.getView(i, null, (ViewGroup) view.getParent()), texts);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Binding succeeds only if nothing listens on the default port; try-with-resources closes the
     * socket, so the port is free again for the server.
     */
    private static boolean portFree() {
        try (ServerSocket socket = new ServerSocket(StubServer.DEFAULT_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
