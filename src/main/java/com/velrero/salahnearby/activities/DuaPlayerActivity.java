/*
 * All player state lives in PlayerConstants: SONGS_LIST, SONG_NUMBER and SONG_PAUSED. This screen
 * only shows that state and forwards taps. The static methods and MyReceiver reach the visible
 * instance through a weak reference, set near the end of onCreate. Calls made while no such screen
 * exists are dropped. Play/pause is not toggled here; the button messages
 * PlayerConstants.PLAY_PAUSE_HANDLER, and the label changes only when changeButton is called.
 */
package com.velrero.salahnearby.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.controls.Controls;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.navigationFragments.Media.OfflineMediaFragment;
import com.velrero.salahnearby.navigationFragments.Media.OnlineMediaFragment;
import com.velrero.salahnearby.util.PlayerConstants;

import java.lang.ref.WeakReference;

/**
 * The duas: online and downloaded ones in two tabs, and the player's controls, which SongService
 * and the lists update through the static methods here.
 */
public class DuaPlayerActivity extends AppCompatActivity {
    /**
     * The screen on show, if any; the static methods do nothing without one.
     */
    private static WeakReference<DuaPlayerActivity> current = new WeakReference<>(null);
    /**
     * The bottom player bar, shown or hidden by updateUI and hideView.
     */
    private View player;
    private TextView txtSongName, btnPlayPause, txtDuration;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_dua_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.title_activity_duas));
        ViewPager viewPager = findViewById(R.id.viewPager);
        String[] tabs = getResources().getStringArray(R.array.dua_tabs);
        // The lists rely on setUserVisibleHint to refresh when they are shown.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the online list; any other position is the downloaded one.
                return position == 0 ? OnlineMediaFragment.newInstance(position) : OfflineMediaFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        player = findViewById(R.id.layout_player);
        txtSongName = findViewById(R.id.txt_song_name);
        txtDuration = findViewById(R.id.txt_duration);
        seekBar = findViewById(R.id.seek_bar_song);
        btnPlayPause = findViewById(R.id.btn_play_pause);
        // The message's obj is the Play label when SONG_PAUSED is true and the Pause label
        // otherwise. With no handler, the tap does nothing.
        btnPlayPause.setOnClickListener(v -> {
            if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
                String text = getString(PlayerConstants.SONG_PAUSED ? R.string.play : R.string.pause);
                PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, text));
            }
        });
        // Next and previous go through Controls, which is given this activity.
        findViewById(R.id.btn_next).setOnClickListener(v -> Controls.nextControl(this));
        findViewById(R.id.btn_previous).setOnClickListener(v -> Controls.previousControl(this));
        // Set before updateUI and changeButton, which read it, so the first render shows the
        // current PlayerConstants state.
        current = new WeakReference<>(this);
        updateUI();
        changeButton();
        L.setEvent(this, getClass().getSimpleName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the player with the item playing, or hides it when nothing is chosen.
     */
    public static void updateUI() {
        DuaPlayerActivity activity = current.get();
        if (activity != null) {
            // SONG_NUMBER at or past the list size means nothing is chosen. For example, an empty
            // list with SONG_NUMBER 0 hides the player.
            boolean chosen = PlayerConstants.SONG_NUMBER < PlayerConstants.SONGS_LIST.size();
            activity.player.setVisibility(chosen ? View.VISIBLE : View.GONE);
            if (chosen) {
                activity.txtSongName.setText(PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getTitle());
            }
        }
    }

    /**
     * Another item is playing.
     */
    public static void changeUI() {
        // Same as updateUI: the title is read again from SONG_NUMBER.
        updateUI();
    }

    /**
     * The play/pause button follows PlayerConstants.SONG_PAUSED.
     */
    public static void changeButton() {
        DuaPlayerActivity activity = current.get();
        if (activity != null) {
            // Shows Play while paused and Pause while playing, the reverse of the current state.
            activity.btnPlayPause.setText(activity.getString(PlayerConstants.SONG_PAUSED ? R.string.play : R.string.pause));
        }
    }

    /**
     * The player has stopped.
     */
    public static void hideView() {
        DuaPlayerActivity activity = current.get();
        if (activity != null) {
            // Only hides the bar; PlayerConstants is left as it is.
            activity.player.setVisibility(View.GONE);
        }
    }

    /**
     * SongService's progress, about ten times a second: "progress" (percent) and "duration"
     * ("m:ss/m:ss").
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DuaPlayerActivity activity = current.get();
            if (activity != null) {
                // A broadcast without "progress" resets the bar to 0.
                activity.seekBar.setProgress(intent.getIntExtra("progress", 0));
                activity.txtDuration.setText(intent.getStringExtra("duration"));
            }
        }
    }
}
