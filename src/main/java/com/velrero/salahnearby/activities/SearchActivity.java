/*
 * The full list stays in duas and the visible matches in found, which backs the adapter. Each text
 * change rebuilds found by a case-insensitive substring match on the title. A tap plays the whole
 * unfiltered list from the tapped item, updates DuaPlayerActivity through its static methods, and
 * closes this screen.
 */
package com.velrero.salahnearby.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.SearchAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.service.SongService;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.PlayerConstants;

import java.util.ArrayList;

/**
 * Searches the duas of one tab ("list_data", "tabposition": 0 online, 1 downloaded) by title and
 * plays the one chosen.
 */
public class SearchActivity extends AppCompatActivity {
    private ArrayList<MediaItem> duas;
    private final ArrayList<MediaItem> found = new ArrayList<>();
    private SearchAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_search);
        // A missing extra gives an empty list instead of null.
        duas = (ArrayList<MediaItem>) getIntent().getSerializableExtra("list_data");
        if (duas == null) {
            duas = new ArrayList<>();
        }
        // Every dua is shown until something is typed.
        found.addAll(duas);
        adapter = new SearchAdapter(this, R.layout.custom_list, found);
        ListView list = findViewById(R.id.listViewMusic);
        list.setAdapter(adapter);
        // The position indexes found, not duas, because the adapter shows found.
        list.setOnItemClickListener((parent, view, position, id) -> play(found.get(position)));
        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query matches every title and restores the full list.
                String query = s.toString().trim().toLowerCase();
                found.clear();
                for (MediaItem dua : duas) {
                    if (dua.getTitle().toLowerCase().contains(query)) {
                        found.add(dua);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void play(MediaItem dua) {
        // Only the online tab, 0, needs the network.
        if (getIntent().getIntExtra("tabposition", 0) == 0 && !L.isNetworkAvailable(this)) {
            L.t(this, getString(R.string.msg_no_internet));
            return;
        }
        // The queue is the full list, not the matches, so next and previous move through every
        // dua. indexOf gives the first equal item.
        PlayerConstants.SONGS_LIST = new ArrayList<>(duas);
        PlayerConstants.SONG_NUMBER = duas.indexOf(dua);
        PlayerConstants.SONG_PAUSED = false;
        // Started in the foreground so it can run after this screen finishes.
        ContextCompat.startForegroundService(this, new Intent(this, SongService.class));
        DuaPlayerActivity.updateUI();
        DuaPlayerActivity.changeButton();
        finish();
    }
}
