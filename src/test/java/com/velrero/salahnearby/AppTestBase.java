package com.velrero.salahnearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrero.salahnearby.activities.BrowseMosqueActivity;
import com.velrero.salahnearby.activities.SelectLocationActivity;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.userLogin.SignInActivity;
import com.velrero.salahnearby.webservices.ApiClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against the stub server (stubs/server) on the port of the app's base_url, as
 * the app runs. The server is started once; its data carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(StubServer.DEFAULT_PORT);
            server.start();
        }
        app = RuntimeEnvironment.getApplication();
        // Robolectric's device has no ANDROID_ID; a phone always has one.
        MyApplication.deviceId = "test-device";
        // Each test has a new application (and cache folder): drop the clients of the last one.
        for (String name : new String[]{"retrofit", "defaultRetrofit", "cache"}) {
            Field field = ApiClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Robolectric's media player plays any source, as 4 s of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The one progress dialog may belong to the last test's screens.
        Field progressDialog = L.class.getDeclaredField("progressDialog");
        progressDialog.setAccessible(true);
        progressDialog.set(null, null);
        // Receivers of the last test's screens stay registered with the app-wide instance.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
    }

    /** Signs the seeded user in through the sign-in screen. */
    protected static void signIn() {
        signIn(new Intent());
    }

    /** Signs the seeded user in through the sign-in screen, opened with this intent. */
    protected static SignInActivity signIn(Intent intent) {
        SignInActivity signIn = start(SignInActivity.class, intent);
        ((TextView) signIn.findViewById(R.id.edt_mobile_number)).setText("9876543210");
        ((TextView) signIn.findViewById(R.id.edt_password)).setText("password123");
        signIn.findViewById(R.id.ll_signin).performClick();
        waitFor(signIn::isFinishing);
        return signIn;
    }

    /** The city chosen as a user does: typed, then the suggestion at that place picked. */
    protected void chooseCity(String typed, int suggestion) {
        SelectLocationActivity activity = start(SelectLocationActivity.class, new Intent());
        AutoCompleteTextView city = activity.findViewById(R.id.autocomplete_city);
        city.setText(typed);
        waitFor(() -> city.getAdapter().getCount() > suggestion);
        city.getOnItemClickListener().onItemClick(null, city, suggestion, suggestion);
        waitFor(() -> !CityPref.getLat(app).isEmpty());
    }

    /** Hyderabad (India) chosen, and its mosques listed by the mosque list, nearest first. */
    protected List<ListViewModel> hyderabadMosques() {
        CityPref.saveCityDetail(app, "1", "Hyderabad");
        BrowseMosqueActivity browse = start(BrowseMosqueActivity.class, new Intent());
        waitFor(() -> ((RecyclerView) browse.findViewById(R.id.recycler_view_notification)).getAdapter().getItemCount() == 3);
        List<ListViewModel> mosques = MyApplication.getWritableDatabase().readMosques();
        mosques.sort(Comparator.comparingDouble(ListViewModel::getDistance));
        return mosques;
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that change nothing to wait for. */
    protected static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? text(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
