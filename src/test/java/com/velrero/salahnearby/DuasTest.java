/*
 * Robolectric tests for the dua player screens and their helpers. Two tests start on the online
 * tab, which loads three duas asynchronously, click a row, and then pass the service start that
 * click requested to runPlayer, which builds and starts SongService so playback can be checked.
 * Player state is static and shared by the screens, the service, Controls and these tests:
 * SongService.mp, PlayerConstants.SONGS_LIST, SONG_NUMBER and SONG_CHANGE_HANDLER. The other two
 * tests cover search filtering, the time and percentage helpers, and how next and previous wrap
 * around the list.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.activities.SearchActivity;
import com.velrero.salahnearby.broadcastReciveres.NotificationBroadcast;
import com.velrero.salahnearby.controls.Controls;
import com.velrero.salahnearby.service.SongService;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.PlayerConstants;
import com.velrero.salahnearby.util.UtilFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class DuasTest extends AppTestBase {

    @Test
    public void onlineDuaPlaysPausesSkipsAndShowsProgress() throws Exception {
        DuaPlayerActivity activity = start(DuaPlayerActivity.class, new Intent());
        ListView online = list(activity, 0);
        // The online list fills in asynchronously, so the click must wait until all three rows are
        // in the adapter.
        waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 3);
        // Position 1 is "Dua after waking up". The click asks Android to start SongService, and
        // runPlayer then performs that start.
        online.performItemClick(null, 1, 1);
        SongService service = runPlayer(activity);
        assertEquals("Dua after waking up", text(activity, R.id.txt_song_name));
        // Advancing the main looper by a second lets the service's progress task run, so the seek
        // bar and duration text have moved past zero.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(SongService.mp.isPlaying());
        assertTrue(((SeekBar) activity.findViewById(R.id.seek_bar_song)).getProgress() > 0);
        assertTrue(text(activity, R.id.txt_duration).endsWith("/0:04"));

        // Play/pause toggles. After pausing, the button reads the play label.
        activity.findViewById(R.id.btn_play_pause).performClick();
        pause(50);
        assertFalse(SongService.mp.isPlaying());
        assertEquals(app.getString(R.string.play), text(activity, R.id.btn_play_pause));
        // Paused by the user, it stays paused when another app takes the sound and gives it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(SongService.mp.isPlaying());
        // The notification's play broadcast resumes playback just as the button does.
        new NotificationBroadcast().onReceive(app, new Intent(SongService.NOTIFY_PLAY));
        pause(50);
        assertTrue(SongService.mp.isPlaying());

        // Next moves from index 1 to index 2, and the notification's previous action moves back to
        // 1.
        activity.findViewById(R.id.btn_next).performClick();
        pause(50);
        assertEquals("Dua for parents", text(activity, R.id.txt_song_name));
        new NotificationBroadcast().onReceive(app, new Intent(SongService.NOTIFY_PREVIOUS));
        pause(50);
        assertEquals("Dua after waking up", text(activity, R.id.txt_song_name));
        // onDestroy is called directly on the service instance that runPlayer built.
        service.onDestroy();
        // Stopped, the service sends no more progress.
        Field handler = SongService.class.getDeclaredField("PROGRESSBAR_HANDLER");
        handler.setAccessible(true);
        Field task = SongService.class.getDeclaredField("mUpdateTimeTask");
        task.setAccessible(true);
        assertFalse(((Handler) handler.get(null)).hasCallbacks((Runnable) task.get(service)));
    }

    @Test
    public void downloadedDuaIsListedOfflineAndPlaysAndCanBeDeleted() {
        DuaPlayerActivity activity = start(DuaPlayerActivity.class, new Intent());
        ListView online = list(activity, 0);
        waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 3);
        // The row for position 0, "Dua before sleeping", is built straight from the adapter, since
        // the list has not laid out its own child views.
        View row = online.getAdapter().getView(0, null, online);
        row.findViewById(R.id.imgDownload).performClick();
        // button1 is the dialog's positive button, which confirms the download.
        BrowseTest.clickDialogButton(android.R.id.button1);
        // The saved file is named after the dua's title, with an .mp3 extension, in the app's
        // download folder.
        File file = new File(UtilFunctions.downloadFolder(app), "Dua before sleeping.mp3");
        waitFor(() -> ((MediaItem) online.getAdapter().getItem(0)).getDownloaded());
        // The file must hold more than 44 bytes, so more than a bare header was written.
        assertTrue(file.length() > 44);

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Tab 1 is the offline list, which now shows the one downloaded dua.
        ListView offline = list(activity, 1);
        assertEquals(1, offline.getAdapter().getCount());
        offline.performItemClick(null, 0, 0);
        runPlayer(activity);
        // Played from the offline tab, the item's path is the local file, not the server address.
        assertEquals(file.getAbsolutePath(), PlayerConstants.SONGS_LIST.get(0).getPath());
        assertEquals("Dua before sleeping", text(activity, R.id.txt_song_name));

        // On an offline row the same icon deletes the file once the dialog is confirmed, and the
        // row disappears.
        offline.getAdapter().getView(0, null, offline).findViewById(R.id.imgDownload).performClick();
        BrowseTest.clickDialogButton(android.R.id.button1);
        assertFalse(file.exists());
        assertEquals(0, offline.getAdapter().getCount());

        // Without a network the online list says so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The click is checked before anything starts, so only the no-internet toast results.
        online.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByTitleAndPlaysTheChoice() {
        ArrayList<MediaItem> duas = new ArrayList<>();
        for (String title : new String[]{"Dua before sleeping", "Dua after waking up", "Dua for parents"}) {
            MediaItem dua = new MediaItem();
            dua.setTitle(title);
            // Spaces in a title become %20 so the path is a valid URL.
            dua.setPath("http://localhost:8765/audio/" + title.replace(" ", "%20") + ".wav");
            duas.add(dua);
        }
        SearchActivity search = start(SearchActivity.class, new Intent().putExtra("list_data", duas).putExtra("tabposition", 0));
        ListView list = search.findViewById(R.id.listViewMusic);
        ((EditText) search.findViewById(R.id.edt_search)).setText("zzz");
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.edt_search)).setText("PARENT");
        assertEquals(1, list.getAdapter().getCount());
        // The row clicked is the first filtered one, yet SONG_NUMBER becomes 2, its index in the
        // full list, and SONGS_LIST keeps all three duas.
        list.performItemClick(null, 0, 0);
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, PlayerConstants.SONG_NUMBER);
        assertEquals(3, PlayerConstants.SONGS_LIST.size());
        assertTrue(search.isFinishing());
    }

    @Test
    public void timerTextPercentageAndWrapAround() {
        // Times are minutes:seconds, with hours added only when there are any: 65,000 ms is 1 min
        // 5 s, giving "1:05", and 3,661,000 ms is 1 h 1 min 1 s.
        assertEquals("0:00", UtilFunctions.milliSecondsToTimer(0));
        assertEquals("1:05", UtilFunctions.milliSecondsToTimer(65_000));
        assertEquals("1:01:01", UtilFunctions.milliSecondsToTimer(3_661_000));
        // A total of zero gives 0 instead of dividing by zero. 1000 of 4000 gives 25.
        assertEquals(0, UtilFunctions.getProgressPercentage(500, 0));
        assertEquals(25, UtilFunctions.getProgressPercentage(1000, 4000));

        PlayerConstants.SONGS_LIST = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PlayerConstants.SONGS_LIST.add(new MediaItem());
        }
        int[] changes = new int[1];
        // The callback counts every song-change message and returns true, so each message counts
        // as handled.
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(Looper.getMainLooper(), msg -> ++changes[0] > 0);
        // Starting at the last index, 2, next wraps to 0 and previous wraps from 0 back to 2.
        PlayerConstants.SONG_NUMBER = 2;
        Controls.nextControl(app);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        Controls.previousControl(app);
        assertEquals(2, PlayerConstants.SONG_NUMBER);
        // The change messages are delivered on the main looper, so a short pause is needed before
        // both are counted.
        pause(10);
        assertEquals(2, changes[0]);
    }

    private static ListView list(DuaPlayerActivity activity, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page's fragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return fragment.getView().findViewById(R.id.listViewMusic);
    }

    /** Android runs the player service the list started. */
    private SongService runPlayer(DuaPlayerActivity activity) {
        // This takes the next pending service start, so call it exactly once after each click that
        // starts the player.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SongService.class.getName(), started.getComponent().getClassName());
        // The service is built from the same intent the app sent, then created and started with
        // flags 0 and start id 1.
        SongService service = Robolectric.buildService(SongService.class, started).create().startCommand(0, 1).get();
        // The pause gives the player time to load before the caller checks it.
        pause(100);
        return service;
    }
}
