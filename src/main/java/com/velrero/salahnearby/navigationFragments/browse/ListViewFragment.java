/*
 * Shows a list of mosques with prayer times, fetched from a web service or read from a local
 * database, and lets the user search, sort or narrow it. onCreateView sets up the RecyclerView
 * adapter and three spinners, then calls getMosqueListData, which either enqueues the network call
 * or falls back to the database. A successful response is parsed on a worker thread by
 * ParseJsonData, which swaps in a new arrayListOfListView and pushes it to the adapter on the main
 * thread. The search box, primary filter, time filter and distance filter all read
 * arrayListOfListView and keyForTime, either sorting that list in place or handing the adapter a
 * filtered copy. Returning from the detail screen with result code 2 clears everything and repeats
 * the load.
 */
package com.velrero.salahnearby.navigationFragments.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DetailViewActivity;
import com.velrero.salahnearby.adapters.ListViewAdapter;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.listners.GPSTracker;
import com.velrero.salahnearby.listners.MosqueItemClickListener;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.TipPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListViewFragment extends Fragment implements SearchView.OnQueryTextListener , MosqueItemClickListener {

    /**
     * Full mosque list that every filter starts from. loadMosqueFromDatabase and parseMosqueData
     * replace its reference rather than refilling it, so the adapter keeps the old list until
     * setList is called again.
     */
    private ArrayList<ListViewModel> arrayListOfListView = new ArrayList<>();
    private RecyclerView recyclerView;
    private String TAG = "ListViewFragment";
    /**
     * Sort direction codes for SortByTime. They equal the time spinner position minus one, so
     * position 1 means early and position 2 means late.
     */
    private final int early = 0, late = 1;
    private LinearLayout tipsMosque;
    private ListViewAdapter listViewAdapter;
    private GPSTracker gps;
    private Spinner spinnerFilterTime, spinnerPrimaryFilter, spinnerFilterKm;
    /**
     * Prayer chosen in the primary spinner. Both the time sort and the distance filter read it to
     * pick which time field to compare or test. It stays Fajr until a prayer entry (position 2 or
     * above) is picked.
     */
    private String keyForTime = "Fajr";
    /**
     * It is final and assigned in the constructor because activity result registration has to
     * happen before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Set when parsing of a network response finishes. While it is true, getMosqueListData reads
     * the database instead of calling the service again.
     */
    private Boolean isLoaded = false;

    public ListViewFragment() {
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();

                    // Result code 2 from the detail screen triggers a full reload. The list and
                    // adapter are emptied and isLoaded is reset, so getMosqueListData calls the
                    // network again when connected.
                    if (resultCode == 2) {
                        listViewAdapter.clearAdapter();
                        arrayListOfListView.clear();
                        isLoaded = false;
                        getMosqueListData();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_media, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView's default, since filtering already
        // happens on each keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering always runs over the full arrayListOfListView, so deleting characters widens
        // the result again.
        final List<ListViewModel> filteredModelList = filter(arrayListOfListView, s);
        listViewAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        // Position 0 makes the km listener do nothing, so this only resets the visible radius
        // choice.
        spinnerFilterKm.setSelection(0);
        return true;
    }

    /**
     * Matches the query as a case-insensitive substring of the mosque name or address and returns
     * a new list in source order. An empty query matches every model, because every string
     * contains the empty string. Example: the query "St" becomes "st" and keeps a mosque whose
     * address is "12 Main Street".
     */
    private List<ListViewModel> filter(List<ListViewModel> models, String query) {
        query = query.toLowerCase();

        final List<ListViewModel> filteredModelList = new ArrayList<>();
        for (ListViewModel model : models) {
            final String mosqueName = model.getMosqueName().toLowerCase();
            final String address = model.getAddress().toLowerCase();
            if (mosqueName.contains(query) || address.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_notification);
        tipsMosque = view.findViewById(R.id.tipsMosque);
        String[] primaryFilterArray = getResources().getStringArray(R.array.primaryFilterArray);
        String[] timeFilterArray = getResources().getStringArray(R.array.timeFilterArray);
        String[] kmFilterArray = getResources().getStringArray(R.array.kmFilterArray);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter must exist before getMosqueListData runs, because the database path calls
        // listViewAdapter.setList straight away.
        listViewAdapter = new ListViewAdapter(getActivity(), arrayListOfListView);
        listViewAdapter.setClickListener(ListViewFragment.this);
        recyclerView.setAdapter(listViewAdapter);
        getMosqueListData();

        spinnerPrimaryFilter = view.findViewById(R.id.spinnerPrimaryFilter);
        spinnerFilterTime = view.findViewById(R.id.spinnerFilterTime);
        spinnerFilterKm = view.findViewById(R.id.spinnerFilterKm);

        ArrayAdapter adapterTime = new ArrayAdapter(requireActivity(), R.layout.custom_spinner_item_light, timeFilterArray);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterTime.setAdapter(adapterTime);

        ArrayAdapter adapterKm = new ArrayAdapter(requireActivity(), R.layout.custom_spinner_item_light, kmFilterArray);
        adapterKm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterKm.setAdapter(adapterKm);

        ArrayAdapter adapterPrimary = new ArrayAdapter(requireActivity(), R.layout.custom_spinner_item_light, primaryFilterArray);
        adapterPrimary.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrimaryFilter.setAdapter(adapterPrimary);

        // Listeners are attached only after each spinner has its adapter.
        setPrimaryFilterListener();
        setFilterTimeListener();
        setFilterKmListener();
        setHasOptionsMenu(true);
        L.setEvent(requireContext(), getClass().getSimpleName());
        // The tip banner shows until the user taps it once. The tap hides it and stores the flag,
        // so it stays hidden on later visits.
        if (!TipPref.getShareTip(requireContext())) {
            tipsMosque.setVisibility(View.VISIBLE);
            tipsMosque.setOnClickListener(v -> {
                tipsMosque.setVisibility(View.GONE);
                TipPref.saveShareTip(requireContext(), true);
            });
        }
        return view;
    }

    private void setPrimaryFilterListener() {
        // Primary filter positions work as follows: 0 turns the time spinner off, 1 sorts by
        // distance from the current GPS fix, and 2 through 7 pick a prayer for the time sort.
        // Every choice first resets the km spinner to position 0.
        spinnerPrimaryFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerFilterKm.setSelection(0);
                if (i == 0) {
                    spinnerFilterTime.setEnabled(false);
                } else if (i == 1) {
                    spinnerFilterTime.setEnabled(false);
                    gps = new GPSTracker(getActivity());
                    if (gps.canGetLocation()) {

                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                        // A 0,0 fix is treated as not yet available. The user is told the location
                        // is still being fetched, and the list order is left as it was.
                        if (latitude == 0.0 && longitude == 0.0) {
                            L.t(getContext(), getString(R.string.msg_fetching_location));
                        } else {
                            // Writes the distance in km from the device into each model, replacing
                            // the distance the service sent. The list is then sorted in place,
                            // nearest first.
                            for (int j = 0; j < arrayListOfListView.size(); j++) {
                                double dis = distance(latitude, longitude, Double.parseDouble(arrayListOfListView.get(j).getLat()),
                                        Double.parseDouble(arrayListOfListView.get(j).getLng()), "K");

                                arrayListOfListView.get(j).setDistance(dis);
                            }
                            Collections.sort(arrayListOfListView, new SortByDistance());
                            spinnerFilterTime.setEnabled(false);
                            listViewAdapter.setList(arrayListOfListView);
                        }
                    } else {
                        // When location is unavailable, only the GPS alert is shown and the list
                        // is not re-sorted.
                        L.showGpsAlert(getContext(), requireActivity());
                    }
                } else {
                    spinnerFilterTime.setEnabled(true);
                    // Positions 2 to 7 map to the keys that SortByTime and the km filter switch
                    // on. Any other position leaves keyForTime unchanged.
                    switch (i){
                        case 2:
                            keyForTime = "Fajr";
                            break;

                        case 3:
                            keyForTime = "Duhur";
                            break;

                        case 4:
                            keyForTime = "Asr";
                            break;

                        case 5:
                            keyForTime = "Maghrib";
                            break;

                        case 6:
                            keyForTime = "Isha";
                            break;

                        case 7:
                            keyForTime = "Juma";
                            break;
                    }
                    // Time spinner position 0 means no ordering, so the list is only re-sent.
                    // Positions 1 and 2 become type 0 (early) and type 1 (late). Example:
                    // switching to Asr while the time spinner shows position 2 sorts Asr times
                    // latest first.
                    if (spinnerFilterTime.getSelectedItemPosition() != 0)
                        Collections.sort(arrayListOfListView, new SortByTime(keyForTime, spinnerFilterTime.getSelectedItemPosition() - 1));
                    listViewAdapter.setList(arrayListOfListView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void setFilterTimeListener() {
        spinnerFilterTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerFilterKm.setSelection(0);
                // Sorts the whole list in place for the prayer in keyForTime. Position 0 changes
                // nothing and leaves the current order.
                if (i == 1) {
                    Collections.sort(arrayListOfListView, new SortByTime(keyForTime, early));
                    listViewAdapter.setList(arrayListOfListView);
                } else if (i == 2) {
                    Collections.sort(arrayListOfListView, new SortByTime(keyForTime, late));
                    listViewAdapter.setList(arrayListOfListView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setFilterKmListener() {
        spinnerFilterKm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 means no radius limit and does nothing here, so the adapter keeps
                // whatever list it already shows. Mosques beyond the radius are dropped only from
                // the shown list; they remain in arrayListOfListView.
                if (i != 0) {
                    ArrayList<ListViewModel> timedMosques = new ArrayList<>();
                    ArrayList<ListViewModel> untimedMosques = new ArrayList<>();
                    for (int j = 0; j < arrayListOfListView.size(); j++) {
                        ListViewModel mosque = arrayListOfListView.get(j);
                        String alertTime = "";
                        // alertTime stays empty if keyForTime matches none of the cases. That puts
                        // every mosque within range in the untimed group.
                        switch (keyForTime) {
                            case "Fajr":
                                alertTime = mosque.getFazar();
                                break;
                            case "Duhur":
                                alertTime = mosque.getDuhar();
                                break;
                            case "Asr":
                                alertTime = mosque.getAsar();
                                break;
                            case "Maghrib":
                                alertTime = mosque.getMagrib();
                                break;
                            case "Isha":
                                alertTime = mosque.getIsha();
                                break;
                            case "Juma":
                                alertTime = mosque.getJuma();
                                break;
                        }
                        // Each spinner step widens the radius by 2 km
                        if (mosque.getDistance() <= i * 2) {
                            // A time counts as set only if it is non-empty and is not the "23:59"
                            // value that parseMosqueData stores for missing times.
                            if (!alertTime.isEmpty() && !alertTime.equals("23:59")) {
                                timedMosques.add(mosque);
                            }else {
                                untimedMosques.add(mosque);
                            }
                        }
                    }
                    // Timed mosques come first, then untimed ones, and each group keeps the order
                    // arrayListOfListView already had, for example after a distance or time sort.
                    // Example: at position 3 the limit is 6 km, and with Isha chosen, a mosque at
                    // 4.5 km with no Isha time goes after one at 5.8 km with Isha at 19:30.
                    timedMosques.addAll(untimedMosques);
                    listViewAdapter.clearAdapter();
                    listViewAdapter.setList(timedMosques);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Comparator for one prayer's "HH:mm" time strings; only hour and minute are compared. Type 0
     * (early) orders by ascending hour and minute. Any other type (late) orders descending, with
     * every hour-23 time read as 00:00.
     */
    public class SortByTime implements Comparator<ListViewModel> {
        String prayer;
        int type;

        public SortByTime(String prayer, int type) {
            this.prayer = prayer;
            this.type = type;
        }

        @Override
        public int compare(ListViewModel modelOne, ListViewModel modelTwo) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date dateOne = null;
                Date dateTwo = null;
                // An unknown prayer key leaves both dates null, and compare then returns 0 for
                // every pair.
                switch (prayer) {
                    case "Fajr":
                        dateOne = format.parse(modelOne.getFazar());
                        dateTwo = format.parse(modelTwo.getFazar());
                        break;
                    case "Duhur":
                        dateOne = format.parse(modelOne.getDuhar());
                        dateTwo = format.parse(modelTwo.getDuhar());
                        break;
                    case "Asr":
                        dateOne = format.parse(modelOne.getAsar());
                        dateTwo = format.parse(modelTwo.getAsar());
                        break;
                    case "Maghrib":
                        dateOne = format.parse(modelOne.getMagrib());
                        dateTwo = format.parse(modelTwo.getMagrib());
                        break;
                    case "Isha":
                        dateOne = format.parse(modelOne.getIsha());
                        dateTwo = format.parse(modelTwo.getIsha());
                        break;
                    case "Juma":
                        dateOne = format.parse(modelOne.getJuma());
                        dateTwo = format.parse(modelTwo.getJuma());
                        break;
                }
                if (dateOne != null && dateTwo != null) {
                    Calendar calendarOne = Calendar.getInstance();
                    Calendar calendarTwo = Calendar.getInstance();
                    calendarOne.setTime(dateOne);
                    calendarTwo.setTime(dateTwo);
                    int hourOne = calendarOne.get(Calendar.HOUR_OF_DAY);
                    int hourTwo = calendarTwo.get(Calendar.HOUR_OF_DAY);
                    int minuteOne = calendarOne.get(Calendar.MINUTE);
                    int minuteTwo = calendarTwo.get(Calendar.MINUTE);
                    // Early order puts the earlier time first. Example: 05:10 against 05:45 gives
                    // -1, and the 23:59 placeholder lands after all real times.
                    if (type == early) {// early
                        if (hourOne > hourTwo) {
                            return 1;
                        } else if (hourOne == hourTwo) {
                            if (minuteOne > minuteTwo) {
                                return 1;
                            } else if (minuteOne == minuteTwo) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } else {// late
                        // Hour 23 (the "23:59" placeholder for missing times) is moved to the end
                        if (hourOne == 23) {
                            hourOne = 0;
                            minuteOne = 0;
                        }
                        if (hourTwo == 23) {
                            hourTwo = 0;
                            minuteTwo = 0;
                        }

                        // Late order puts the larger hour and minute first, so 21:00 sorts before
                        // 19:30. A remapped hour-23 value reads as 00:00 and sorts last.
                        if (hourOne >= hourTwo) {
                            if (hourOne == hourTwo) {
                                if (minuteOne >= minuteTwo) {
                                    if (minuteOne == minuteTwo)
                                        return 0;
                                    return -1;
                                } else {
                                    return 1;
                                }
                            } else
                                return -1;
                        }
                        return 1;
                    }
                }
            } catch (Exception e) {
                // A time that fails to parse is logged, and the pair then compares as equal
                // through the return 0 below.
                Log.e("error in date", "" + e);
            }
            return 0;
        }
    }

    public class SortByDistance implements Comparator<ListViewModel> {
        @Override
        public int compare(ListViewModel a, ListViewModel b) {
            double d1 = a.getDistance();
            double d2 = b.getDistance();
            // Ascending distance, so the nearest mosque comes first.
            return d1 > d2 ? +1 : d1 == d2 ? 0 : -1;
        }
    }

    /**
     * Computes great-circle distance by the spherical law of cosines. The angle between the points
     * in degrees times 60 gives nautical miles, and times 1.1515 gives statute miles. "K" converts
     * to km and "N" to nautical miles; any other unit returns miles. Example: points one degree of
     * latitude apart on the same meridian give 1 degree, 60 * 1.1515 = 69.09 miles, and 69.09 *
     * 1.609344 ≈ 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return dist;
    }

    /**
     * This function converts decimal degrees to radians
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * This function converts radians to decimal degrees
     */
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    private void getMosqueListData() {
        // Calls the service only when online and nothing has been loaded yet. When offline, or
        // after a successful parse, the list comes from the local database.
        if (L.isNetworkConnected(requireActivity()) && !isLoaded) {
            callGetMosqueListService(CityPref.getCityId(requireActivity()), CityPref.getLat(requireActivity()), CityPref.getLng(requireActivity()));
        } else {
            loadMosqueFromDatabase();

        }
    }

    private void loadMosqueFromDatabase() {
        // Replaces the list reference with whatever the database holds, which parseMosqueData last
        // filled from a network response.
        arrayListOfListView = MyApplication.getWritableDatabase().readMosques();
        listViewAdapter.setList(arrayListOfListView);
    }


    private void callGetMosqueListService(String cityId, String lat, String lng) {
        try {
            Call<JsonObject> callMosqueList;
            // A city preference equal to "My Location", in any case, uses the coordinates-only
            // request. Any other city sends its id together with the coordinates.
            if (CityPref.getCity(requireActivity()).equalsIgnoreCase("My Location")) {
                callMosqueList = ApiClient.getDefaultTokenClient(getActivity()).create(GeneralInterface.class).getMosqueListData(lat, lng);
            } else
                callMosqueList = ApiClient.getDefaultTokenClient(getActivity()).create(GeneralInterface.class).getMosqueListData(cityId, lat, lng);

            // The dialog is shown here only when the list is empty. ParseJsonData shows it again
            // while it parses a 200 response.
            if (arrayListOfListView.isEmpty())
                L.showProgressDialog(getActivity());

            callMosqueList.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    L.hideProgressDialog();
                    String errorString = L.getErrorFromNetwork(response.errorBody());
                    L.networkLog("getMosqueListData", response, errorString);
                    // OkHttp leaves networkResponse unset when the body came from its HTTP cache
                    // alone. parseMosqueData uses this to avoid rewriting the database.
                    Boolean isFromCache = response.raw().networkResponse() == null;
                    // A 200 with a body is parsed off the main thread. A 204 means no mosques came
                    // back; only a toast is shown and the current list stays. Any other code goes
                    // to the shared error handler.
                    if (response.code() == 200 && response.body() != null) {
                        new ParseJsonData(response.body(), isFromCache).execute();
                    } else if (response.code() == 204) {
                        L.t(getActivity(), getString(R.string.no_mosque_records_found));
                    } else {
                        L.handleNetworkError(getActivity(), errorString, response.code());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    L.hideProgressDialog();
                    // On a network failure, the list last stored in the database is shown instead.
                    loadMosqueFromDatabase();
                    Log.e(TAG, "getMosqueListData : onFailure - " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMosqueItemClick(Context context, ListViewModel data) {
        try {
            Intent intent = new Intent(context, DetailViewActivity.class);
            intent.putExtra("data", data);
            activityResultLauncher.launch(intent);
        } catch (Exception e) {
            Log.e(TAG, "startDetailView" + e);
        }
    }


    /**
     * Mosque Data Parsing
     **/
    class ParseJsonData {

        /**
         * Runs parseMosqueData on its own single background thread, then updates the adapter on
         * the main thread, in the order onPreExecute, doInBackground, onPostExecute. onPostExecute
         * shuts the executor down, so a second execute on the same instance would be rejected.
         */
        JsonObject response;
        /**
         * When true, parsing fills the list but leaves the database untouched.
         */
        Boolean isFromCache;

        ParseJsonData(JsonObject response, Boolean isFromCache) {
            this.response = response;
            this.isFromCache = isFromCache;
        }

        private final ExecutorService executorService = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Checked before and after parsing. Once cancel sets it, onPostExecute is not posted and
         * the adapter is not updated.
         */
        private boolean isCancelled = false;

        public void cancel() {
            this.isCancelled = true;
            executorService.shutdownNow();  // Attempts to stop running tasks
        }

        public void execute() {
            // The progress dialog is shown on the calling thread before the work is queued.
            onPreExecute();

            executorService.execute(() -> {
                if (isCancelled) return;

                // Parse off the main thread
                doInBackground();

                // Switch back to Main Thread
                if (!isCancelled) {
                    handler.post(this::onPostExecute);
                }
            });
        }

        private void doInBackground() {
            if (response != null) {
                try {
                    parseMosqueData(response, isFromCache);
                } catch (Exception e) {
                    Log.e(TAG, "ParseJsonData :: doInBackground" + e);
                }
            }
        }

        private void onPostExecute() {
            // Runs on the main thread through handler, and shutting down lets the worker thread
            // end after this single task. isLoaded is set even if parsing failed partway, so later
            // loads use the database.
            executorService.shutdown();
            L.hideProgressDialog();
            isLoaded = true;
            listViewAdapter.setList(arrayListOfListView);
        }

        private void onPreExecute() {
            L.showProgressDialog(getActivity());
        }
    }

    /**
     * Builds the new list from the "entries" array. For a network response (isFromCache false),
     * the Mosque table is emptied first and each mosque is inserted as it is read, so the database
     * matches the last network list that loadMosqueFromDatabase reads.
     */
    private void parseMosqueData(JsonObject body, Boolean isFromCache) {
        if (body != null) {
            // This runs on the ParseJsonData executor thread. The list is built apart and put in
            // place once parsed, so the main thread's filters never see it change; the adapter
            // is told later, from onPostExecute on the main thread.
            ArrayList<ListViewModel> parsed = new ArrayList<>();
            try {
                if (!isFromCache) {
                    MyApplication.getWritableDatabase().deleteTable("Mosque");
                }
                // A missing or malformed field throws and ends the loop. The models parsed up to
                // that point are still swapped in below, and for a network response the database
                // keeps only those rows.
                JsonArray entriesArray = body.get("entries").getAsJsonArray();
                for (int i = 0; i < entriesArray.size(); i++) {
                    ListViewModel listViewModel = new ListViewModel();
                    JsonObject jsonObject = entriesArray.get(i).getAsJsonObject();
                    listViewModel.setId(jsonObject.get("id").getAsString());
                    listViewModel.setMosqueName(jsonObject.get("name").getAsString());
                    listViewModel.setLat(jsonObject.get("latitude").getAsString());
                    listViewModel.setLng(jsonObject.get("longitude").getAsString());
                    listViewModel.setAddress(jsonObject.get("address").getAsString());
                    listViewModel.setAlertMsg(jsonObject.get("alert_message").getAsString());
                    // The km filter uses this server-sent distance until a distance sort
                    // overwrites it with the GPS-computed value.
                    listViewModel.setDistance(jsonObject.get("distance").getAsDouble());
                    if (jsonObject.has("mosque_information")) {
                        JsonObject mosqueInfoObject = jsonObject.get("mosque_information").getAsJsonObject();
                        if (mosqueInfoObject.has("information")) {
                            listViewModel.setInfoMessage(mosqueInfoObject.get("information").getAsString());
                        }
                    }
                    JsonObject mosqueTime = jsonObject.get("mosque_time").getAsJsonObject();
                    listViewModel.setUpdatedBy(mosqueTime.get("updated_by").getAsString());
                    // An empty time string is stored as "23:59", which the km filter treats as
                    // unset and the late sort moves to the end.
                    listViewModel.setFazar(!mosqueTime.get("fajr").getAsString().isEmpty() ? mosqueTime.get("fajr").getAsString() : "23:59");
                    listViewModel.setShurooq(!mosqueTime.get("shurooq").getAsString().isEmpty() ? mosqueTime.get("shurooq").getAsString() : "23:59");
                    listViewModel.setAsar(!mosqueTime.get("asr").getAsString().isEmpty() ? mosqueTime.get("asr").getAsString() : "23:59");
                    listViewModel.setMagrib(!mosqueTime.get("maghrib").getAsString().isEmpty() ? mosqueTime.get("maghrib").getAsString() : "23:59");
                    listViewModel.setIsha(!mosqueTime.get("isha").getAsString().isEmpty() ? mosqueTime.get("isha").getAsString() : "23:59");
                    listViewModel.setDuhar(!mosqueTime.get("dhuhr").getAsString().isEmpty() ? mosqueTime.get("dhuhr").getAsString() : "23:59");
                    listViewModel.setJuma(!mosqueTime.get("juma").getAsString().isEmpty() ? mosqueTime.get("juma").getAsString() : "23:59");
                    listViewModel.setJuma2(!mosqueTime.get("juma_2").getAsString().isEmpty() ? mosqueTime.get("juma_2").getAsString() : "23:59");
                    listViewModel.setEid1(!mosqueTime.get("eid_1").getAsString().isEmpty() ? mosqueTime.get("eid_1").getAsString() : "23:59");
                    listViewModel.setEid2(!mosqueTime.get("eid_2").getAsString().isEmpty() ? mosqueTime.get("eid_2").getAsString() : "23:59");
                    listViewModel.setUpdatedAt(mosqueTime.get("updated_at").getAsString());

                    parsed.add(listViewModel);
                    if (!isFromCache)
                        MyApplication.getWritableDatabase().insertIntoMosqueList(listViewModel);

                }
            } catch (Exception e) {
                Log.e(TAG, "parseMosqueData" + e);
            }
            // Assigned even when the entries loop stopped early, so a partial response still
            // replaces the whole previous list.
            arrayListOfListView = parsed;
        }
    }
}
