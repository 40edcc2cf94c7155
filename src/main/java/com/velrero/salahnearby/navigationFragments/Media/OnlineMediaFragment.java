/*
 * Shows a list of audio items from a web service, marks which ones already exist as downloaded
 * files, and hands a tapped item to a background playback service. The server's "audios" array is
 * first stored as a JSON string in UserPref. parseAudios always rebuilds the lists from that
 * stored copy, so online and offline starts share one path and offline starts reuse the last
 * successful response. listAudios and tempArrayList hold the same MediaItem objects; the adapter
 * and the player queue use tempArrayList and the search screen gets listAudios. Each rebuild binds
 * a new DuaAdapter through setListItems instead of updating the old one.
 */
package com.velrero.salahnearby.navigationFragments.Media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.activities.SearchActivity;
import com.velrero.salahnearby.adapters.DuaAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.service.SongService;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.PlayerConstants;
import com.velrero.salahnearby.util.UtilFunctions;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineMediaFragment extends Fragment {
    private final String TAG = "OnlineMediaFragment";
    /**
     * Public and static, so the buffering dialog made in showProgressDialog can be reached from
     * outside this fragment; each tap replaces the reference with a new dialog.
     */
    public static ProgressDialog pd;
    private ListView mediaListView;
    private TextView txtWarning;
    private ArrayList<MediaItem> listAudios;

    /**
     * The list bound to the adapter and copied into the player queue on a tap, so adapter
     * positions and queue indexes line up.
     */
    private ArrayList<MediaItem> tempArrayList;
    private DuaAdapter duaAdapter;

    private static final String TAB_POSITION = "tab_position";


    public static OnlineMediaFragment newInstance(int tabPosition) {
        OnlineMediaFragment fragment = new OnlineMediaFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the list each time this tab becomes visible. The view check skips calls that arrive
     * before onCreateView, where initViews does the first load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getView() != null) {
                parseAudios();
                setListItems();
                setListeners();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater.inflate(R.layout.fragment_online_media, container, false));
    }

    /**
     * With a connection the list loads asynchronously through callGetAudioAPI and is rebound in
     * its callback; without one the last stored response is parsed at once.
     */
    private View initViews(View viewRoot) {
        mediaListView = viewRoot.findViewById(R.id.listViewMusic);
        txtWarning = viewRoot.findViewById(R.id.txt_warning);

        if (L.isNetworkConnected(getActivity())) {
            callGetAudioAPI();
        } else {
            parseAudios();
        }
        // Binds whatever tempArrayList currently refers to; on the online path parseAudios
        // replaces it and binds again when the response arrives.
        setListItems();
        setListeners();
        L.setEvent(requireContext(), getClass().getSimpleName());

        return viewRoot;
    }


    private void callGetAudioAPI() {
        try {
            Log.e("callGetAudioAPI", "");
            GeneralInterface service = ApiClient.getDefaultTokenClient(getActivity()).create(GeneralInterface.class);
            Call<JsonObject> call = service.getAudioData();
            // The dialog is shown before enqueue and hidden again in both callbacks.
            L.showProgressDialog(getActivity());
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The dialog is hidden only while the fragment is attached, but parsing and
                    // error handling below run either way.
                    if (isAdded()) {
                        L.hideProgressDialog();
                    }
                    String errorBody = L.getErrorFromNetwork(response.errorBody());
                    L.networkLog("getAudiData", response, errorBody);
                    int statusCode = response.code();
                    // Only 200 and 201 count as success; any other code, other 2xx codes included,
                    // goes to L.handleNetworkError with the decoded error body.
                    if (statusCode == 200 || statusCode == 201) {
                        JsonObject object = response.body();
                        parseAudioData(object);
                    } else {
                        L.handleNetworkError(getActivity(), errorBody, statusCode);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    L.hideProgressDialog();
                    Log.e(TAG, "getAudiData : onFailure - " + t.getMessage());
                    // The toast needs an attached fragment because getString depends on one.
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the array and re-parses it. Returns early without an activity, since UserPref and the
     * toasts both need one.
     */
    private void parseAudioData(JsonObject object) {
        if (getActivity() == null) {
            return;
        }

        try {
            // A null body, a missing "audios" key or a non-array value throws and ends in the
            // generic error toast, leaving the previously stored list in place.
            JsonArray audios = object.get("audios").getAsJsonArray();
            // The stored copy is overwritten only after the array was read, so parseAudios below
            // works on the new data.
            UserPref.saveAudioUrls(getActivity(), audios.toString());
            parseAudios();

        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new adapter is created on every call, so the new list appears without notifyDataSetChanged
     * on an older adapter.
     */
    private void setListItems() {
        duaAdapter = new DuaAdapter(getActivity(), R.layout.custom_list, tempArrayList);
        mediaListView.setAdapter(duaAdapter);
        mediaListView.setFastScrollEnabled(true);
    }

    /**
     * Rebuilds both lists from the cached array, replacing the old list objects. An empty array
     * shows an empty list and a toast.
     */
    private void parseAudios() {
        Log.e(TAG, "parseAudios:");
        listAudios = new ArrayList<>();

        tempArrayList = new ArrayList<>();
        try {
            // If the stored string is not a valid JSON array, the JSONException below is logged
            // and both lists stay empty and unbound.
            String audiosStr = UserPref.getAudios(getActivity());
            Log.e(TAG, "parseAudios: " + audiosStr);
            JSONArray audios = new JSONArray(audiosStr);
            // Downloads are looked for in a folder named after the app inside the public Downloads
            // directory.
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
            Log.e(TAG, "parseAudios: " + folder.exists());
            if (audios.length() > 0) {
                if (folder.exists()) {
                    // listFiles returns null when the folder cannot be listed; that case is
                    // handled like a missing folder, and every item is marked not downloaded.
                    if (folder.listFiles() == null) {
                        setMedia(audios);
                    } else {
                        for (int i = 0; i < audios.length(); i++) {
                            MediaItem mediaItem = new MediaItem();
                            // The match is the item name plus ".mp3", compared without case, so a
                            // name "Morning" matches a file "morning.MP3"; directories are
                            // skipped.
                            String filename = audios.getJSONObject(i).getString("name") + ".mp3";
                            // The path is the remote audio_url whether or not a local file
                            // matches. Only the downloaded flag depends on the match. It is set
                            // before the loop, which does not run when the folder is empty.
                            mediaItem.setPath(audios.getJSONObject(i).getString("audio_url"));
                            for (File f : folder.listFiles()) {
                                if (f.isFile()) {
                                    if (filename.equalsIgnoreCase(f.getName())) {
                                        mediaItem.setPath(audios.getJSONObject(i).getString("audio_url"));
                                        mediaItem.setDownloaded(true);
                                        break;
                                    } else {
                                        mediaItem.setPath(audios.getJSONObject(i).getString("audio_url"));
                                        mediaItem.setDownloaded(false);
                                    }
                                }
                            }
                            mediaItem.setTitle(audios.getJSONObject(i).getString("name"));
                            // The id is the item's index in the stored array, which is also its
                            // position in both lists.
                            mediaItem.setId(i);
                            mediaItem.setOnline(true);
                            listAudios.add(mediaItem);
                            tempArrayList.add(mediaItem);
                        }

                    }
                    setListItems();
                    duaAdapter.notifyDataSetChanged();
                } else {
                    setMedia(audios);
                }
            } else {
                // An empty array still binds the new empty list, so items from an earlier load
                // disappear.
                setListItems();
                Toast.makeText(getActivity(), getString(R.string.msg_no_media_found), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parseAudios" + e);
        }
    }

    /**
     * Builds both lists with every item marked not downloaded; parseAudios uses it when no
     * download folder can be listed. The warning text is hidden once any item is added and shown
     * only for an empty array.
     */
    public void setMedia(JSONArray audios) {
        listAudios = new ArrayList<>();
        tempArrayList = new ArrayList<>();

        try {
            if (audios.length() > 0) {
                Log.e("mye", "json array" + audios.length());
                for (int i = 0; i < audios.length(); i++) {
                    MediaItem mediaItem = new MediaItem();
                    // A missing "audio_url" or "name" throws JSONException, which stops the loop
                    // with the items added so far and skips setListItems.
                    mediaItem.setPath(audios.getJSONObject(i).getString("audio_url"));
                    mediaItem.setDownloaded(false);
                    mediaItem.setTitle(audios.getJSONObject(i).getString("name"));
                    mediaItem.setId(i);
                    listAudios.add(mediaItem);
                    tempArrayList.add(mediaItem);
                    txtWarning.setVisibility(View.GONE);
                }
                setListItems();
            } else {
                txtWarning.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "setMedia" + e);
        }
    }

    /**
     * This method is used to set listener on list view items
     */
    private void setListeners() {
        // Each tap replaces the player's queue with a copy of the visible list and selects the
        // tapped position. The service is started if it is not running; otherwise the song-change
        // handler is signalled. Both branches then call the static refresh methods of
        // DuaPlayerActivity.
        mediaListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int location, long id) {
                        if (isNetworkAvailable()) {
                            // The buffering dialog is shown only when a network is present; the
                            // offline branch only shows a toast.
                            showProgressDialog();
                            PlayerConstants.SONG_PAUSED = false;
                            // clear empties the previous queue object before the reference is
                            // replaced, so any other holder of that old list sees it empty too.
                            // The clone is shallow: the queue shares MediaItem objects with this
                            // fragment.
                            PlayerConstants.SONGS_LIST.clear();
                            PlayerConstants.SONGS_LIST = (ArrayList<MediaItem>) tempArrayList.clone();

                            // Start service
                            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getContext().getApplicationContext())) {
                                // The adapter position is also the index into SONGS_LIST, since
                                // that list is a copy of tempArrayList in the same order.
                                PlayerConstants.SONG_NUMBER = location;
                                ContextCompat.startForegroundService(
                                        getContext(),
                                        new Intent(getContext(), SongService.class)
                                );
                                DuaPlayerActivity.updateUI();
                                DuaPlayerActivity.changeButton();

                            } else {
                                // Send message to service
                                PlayerConstants.SONG_NUMBER = location;
                                // Messaged only when a handler has been registered. The message
                                // carries no data; the new position travels only through
                                // PlayerConstants.SONG_NUMBER.
                                if (PlayerConstants.SONG_CHANGE_HANDLER != null) {
                                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                                            PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage()
                                    );
                                }
                                DuaPlayerActivity.updateUI();
                                DuaPlayerActivity.changeButton();
                            }
                        } else {
                            Toast.makeText(getContext(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * True only when an active network exists and reports connected; no active network yields
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showProgressDialog() {
        pd = new ProgressDialog(getContext());
        pd.setMessage(getString(R.string.msg_buffering));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's inflater, not the one passed in; menu_browse supplies the menuSearch
        // item handled below.
        getActivity().getMenuInflater().inflate(R.menu.menu_browse, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSearch) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The search screen receives the full listAudios with tab position 0.
            intent.putExtra("list_data", listAudios);
            intent.putExtra("tabposition", 0);

            getActivity().startActivity(intent);
        }
        // Every item, search included, still goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
