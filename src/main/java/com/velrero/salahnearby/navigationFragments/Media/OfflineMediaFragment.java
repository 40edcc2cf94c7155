/*
 * Shows the device's audio items from UtilFunctions.listOfSongs in a ListView, with a warning text
 * when there are none, and starts playback of a tapped item. Loading runs both when the view is
 * created and when the fragment becomes visible, each time through setListItems and then
 * setListeners. A tap copies the shown list into the shared PlayerConstants queue and index. It
 * then either starts SongService in the foreground or, if the service already runs, posts to its
 * change handler. The options menu opens SearchActivity with a separate copy of the list.
 */
package com.velrero.salahnearby.navigationFragments.Media;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.activities.HomeSplash;
import com.velrero.salahnearby.activities.SearchActivity;
import com.velrero.salahnearby.adapters.OfflineDuaAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.service.SongService;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.PlayerConstants;
import com.velrero.salahnearby.util.UtilFunctions;

import java.util.ArrayList;

public class OfflineMediaFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the tab index.
     */
    private static final String TAB_POSITION = "tab_position";
    /**
     * Copy of the loaded list handed to SearchActivity, while tempArrayList is the list bound to
     * the adapter and copied into the playback queue.
     */
    ArrayList<MediaItem> listAudios;
    ArrayList<MediaItem> tempArrayList;
    private ListView mediaListView;
    private TextView txtWarning;
    private String TAG = OfflineMediaFragment.class.getSimpleName();
    private boolean isViewShown = false;

    public static OfflineMediaFragment newInstance(int tabPosition) {
        OfflineMediaFragment frag = new OfflineMediaFragment();
        Bundle b = new Bundle();
        b.putInt(TAB_POSITION, tabPosition);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_browse, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSearch) {
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            searchIntent.putExtra("list_data", listAudios);
            // The tabposition extra is fixed at 1 regardless of the TAB_POSITION argument.
            searchIntent.putExtra("tabposition", 1);
            getActivity().startActivity(searchIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Visibility can change before onCreateView has run, and without a view the list and
            // warning views are not found yet, so loading is left to onViewCreated.
            if (getView() != null) {
                if (tempArrayList != null && tempArrayList.size() > 0) {
                    setListItems();
                    setListeners();
                } else {
                    tempArrayList = UtilFunctions.listOfSongs(getContext());
                    setListItems();
                    setListeners();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view != null) {
            // Both branches end in setListItems, which queries the songs again on its own, so the
            // list is reloaded here either way.
            if (tempArrayList != null && tempArrayList.size() > 0) {
                setListItems();
                setListeners();
            } else {
                tempArrayList = UtilFunctions.listOfSongs(getContext());
                setListItems();
                setListeners();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_media, container, false);
        getViews(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void getViews(View view) {
        mediaListView = view.findViewById(R.id.listViewMusic);
        txtWarning = view.findViewById(R.id.txt_warning);
        L.setEvent(requireContext(), getClass().getSimpleName());
    }

    private void setListItems() {
        try {
            tempArrayList = UtilFunctions.listOfSongs(getContext());
            Log.e(TAG, "setListItems: " + tempArrayList.size());
            // The clone keeps the search list separate from the adapter's list. If anything in
            // this block throws, the catch only logs, leaving the previous adapter and warning
            // state as they were.
            listAudios = (ArrayList<MediaItem>) tempArrayList.clone();
            if (tempArrayList != null) {
                if (!tempArrayList.isEmpty()) {
                    OfflineDuaAdapter adapter = new OfflineDuaAdapter(getContext(), R.layout.custom_list, tempArrayList);
                    mediaListView.setAdapter(adapter);
                    mediaListView.setFastScrollEnabled(true);
                    txtWarning.setVisibility(View.GONE);
                } else {
                    txtWarning.setVisibility(View.VISIBLE);
                }
            } else {
                txtWarning.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.v(TAG, "setlistitem" + e);
        }
    }

    private void setListeners() {
        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Resets the shared paused flag before switching to the tapped item.
                PlayerConstants.SONG_PAUSED = false;

                // Clearing empties the old queue object, and the queue is then replaced by a copy,
                // so a later reload of tempArrayList does not change the playing queue.
                PlayerConstants.SONGS_LIST.clear();
                PlayerConstants.SONGS_LIST = (ArrayList<MediaItem>) tempArrayList.clone();

                // In both branches the tapped index goes into PlayerConstants.SONG_NUMBER before
                // the service is started or messaged.
                if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getContext().getApplicationContext())) {
                    PlayerConstants.SONG_NUMBER = index;
                    // startForegroundService is used because the service is not running yet.
                    ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SongService.class));
                    DuaPlayerActivity.updateUI();
                    DuaPlayerActivity.changeButton();

                } else {
                    PlayerConstants.SONG_NUMBER = index;
                    // Sends an empty message to SONG_CHANGE_HANDLER instead of starting the
                    // service again.
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    DuaPlayerActivity.updateUI();
                    DuaPlayerActivity.changeButton();
                }
            }
        });
    }

    /**
     * Queries the internal audio store for an exact title match and returns the DATA path of the
     * first row, or defaultPath when nothing matches. It depends on HomeSplash.mActivity being
     * set, since that activity's content resolver runs the query.
     */
    public static String getAudioFilePathByTitle(String title, String defaultPath) {

        Cursor cursor = HomeSplash.mActivity.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.TITLE + "=?",
                new String[]{title}, null);
        Log.e("TAG", "getAudioFilePathByTitle: " + cursor + "count " + cursor.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            Log.e("TAG", "getAudioFilePathByTitle: " + filePath);
            return filePath;
        }

        // The cursor is closed on the not-found path as well, because the early return only closes
        // it after a match.
        if (cursor != null) cursor.close();

        Log.d("AudioPathRetriever", "Audio file not found: " + title);
        return defaultPath;
    }
}
