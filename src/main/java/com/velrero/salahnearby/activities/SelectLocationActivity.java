/*
 * Lets the user set the location the Dashboard uses, either by searching for a city or by taking
 * the device's GPS position. Typing in the search box starts a server search 300 ms after the last
 * keystroke, and its results refill arrayCity, the list the autocomplete adapter shows. Picking a
 * result saves the city, starts a background geocode of its name and opens the Dashboard. The
 * current-location button goes through checkPermission and onRequestPermissionsResult to
 * getLocation, which saves the coordinates under a fixed name. On either path, prayer-time
 * adjustments and notifications are cleared only when the stored city changes.
 */
package com.velrero.salahnearby.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.CityAutoCompleteAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.listners.GPSTracker;
import com.velrero.salahnearby.models.CityModel;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class is used to check the user location
 * getLocation()is used to get the user current location
 **/

public class SelectLocationActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private String TAG = this.getClass().getSimpleName();
    private String cityName;
    private AutoCompleteTextView autoCompleteCity;
    /**
     * Shared with the adapter built in setAutocomplete, so results are swapped into this same list
     * in place, and item clicks index it directly.
     */
    private final ArrayList<CityModel> arrayCity = new ArrayList<>();
    /**
     * Holds the one pending search. It is replaced on each text change because a cancelled Timer
     * can take no new tasks.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_location_seletor);
        init();
    }

    public void init() {
        setAutocomplete();
        findViewById(R.id.btn_user_current_location).setOnClickListener(this);
        // Read once here, so onBackPressed sees the city stored when the screen opened, not one
        // picked since.
        cityName = CityPref.getCity(this);
    }

    private void setAutocomplete() {

        CityAutoCompleteAdapter cityAutoComplete = new CityAutoCompleteAdapter(this, R.layout.custom_spinner, arrayCity);

        autoCompleteCity = findViewById(R.id.autocomplete_city);
        autoCompleteCity.setAdapter(cityAutoComplete);
        autoCompleteCity.addTextChangedListener(this);

        autoCompleteCity.setOnItemClickListener((parent, view, position, id) -> {
            autoCompleteCity.setText(arrayCity.get(position).getCity());
            CityModel cityModel = arrayCity.get(position);
            // The geocode runs on its own thread, and the Dashboard is started without waiting for
            // it; the thread writes the coordinates whenever it finishes.
            getLatLongFromAddress(this, cityModel.getCity());
            Intent intent = new Intent(this, Dashboard.class);
            UserPref.saveMosqueDataLoadDate(this, "");

            // The stored id is read before saveCityDetail below, so this compares the previous
            // city with the chosen one. Picking the same city again keeps its adjustments.
            if (!CityPref.getCityId(this).equalsIgnoreCase(cityModel.getId())) {

                //when change city then clear all prefrence fr adjust time and clear notifications  also
                L.clearNotification(this);
                AdjustPrayerTimePref.removePref(this);
                UserPref.saveSwitchAdjustTime(this, false);
            }

            CityPref.saveCityDetail(this, cityModel.getId(), cityModel.getCity());

            startActivity(intent);
            finish();
        });

        L.setEvent(this, getClass().getSimpleName());
    }

    @Override
    public void onClick(View view) {
        // Only the current-location button is routed here; other views do nothing.
        switch (view.getId()) {
            case R.id.btn_user_current_location:
                checkPermission();
                break;
        }
    }

    /**
     * Call Current Location Via GPS And lat/log solutions Save In Location Pref
     */

    private void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(this);
        Log.e(TAG, "getLocation:canGetLocation::  " + gpsTracker.canGetLocation());
        // When the tracker cannot get a location, the GPS alert is shown instead and the screen
        // stays open.
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            String locationName = "My Location";

            // Exactly 0,0 is taken as no fix yet: a message is shown and nothing is saved, so the
            // user can tap again.
            if (latitude == 0 && longitude == 0) {
                L.t(SelectLocationActivity.this, getString(R.string.msg_fetching_location));
            } else {

                UserPref.saveMosqueDataLoadDate(SelectLocationActivity.this, "");

                // The name compared is the fixed "My Location", so moving from one GPS position to
                // another keeps the adjustments; only a switch away from a searched city clears
                // them.
                if (!CityPref.getCity(getApplicationContext()).equalsIgnoreCase(locationName)) {

                    //when change location then clear all prefrence fr adjust time and clear notifications  also
                    L.clearNotification(getApplicationContext());
                    AdjustPrayerTimePref.removePref(getApplicationContext());
                    UserPref.saveSwitchAdjustTime(getApplicationContext(), false);
                }

                // Coordinates are stored as strings by concatenation, e.g. 51.5 becomes "51.5",
                // with an empty city id.
                CityPref.saveCityLatLng(SelectLocationActivity.this, "", locationName, latitude + "", longitude + "");
                startActivity(new Intent(SelectLocationActivity.this, Dashboard.class));
                finish();
            }

        } else {
            L.showGpsAlert(this, this);
        }
    }

    public void checkPermission() {
        // Below Android 6.0, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getLocation();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                // The same request code 153 is matched in onRequestPermissionsResult to route the
                // answer to goWithLocationPermission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        153);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns no results; that case is ignored and no location is
        // fetched.
        if (grantResults.length > 0) {

            switch (requestCode) {
                case 153:
                    goWithLocationPermission(grantResults);
                    break;

            }
        }
    }

    private void goWithLocationPermission(int[] grantResults) {
        // Only one permission is requested, so only the first entry is read. A denial asks again
        // with the same code while the system still shows the request.
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                getLocation();
                break;
            case PackageManager.PERMISSION_DENIED:
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                    ActivityCompat.requestPermissions(SelectLocationActivity.this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            153);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty name means a city was already stored, so back goes to the Dashboard; with
        // none, the screen just closes.
        if (!cityName.equals("")) {
            startActivity(new Intent(this, Dashboard.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Each call starts a new thread and returns at once. Callers get no result, only the later
     * writes to Dashboard.latLng and CityPref.
     */
    public static void getLatLongFromAddress(Context context, String locationAddress) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                List<Address> address;

                try {
                    // At most one match is requested. No match returns early and leaves the stored
                    // coordinates as they were.
                    address = coder.getFromLocationName(locationAddress, 1);
                    if (address == null || address.isEmpty()) {
                        return;
                    }
                    Address location = address.get(0);
                    Dashboard.latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CityPref.saveLatLng(context, location.getLatitude() + "", location.getLongitude() + "");
                } catch (IOException ex) {
                    // A geocoder I/O failure is only logged, so the previous coordinates stay in
                    // use.
                    Log.e("SelectLocationActivity", "getLatLongFromAddress" + ex);
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A search still pending when the screen closes is dropped.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each keystroke cancels the pending search and schedules a new one. For example, typing
        // "lon" with less than 300 ms between keys sends a single request, for "lon".
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the call is posted to the UI
                // thread. The text is read there, when the task runs.
                runOnUiThread(() -> callCombineCityAPI(editable.toString()));
            }
        }, 300);
    }

    public void callCombineCityAPI(String cityKey) {
        try {
            final GeneralInterface apiService = ApiClient.getDefaultTokenClient(this).create(GeneralInterface.class);
            Call<JsonObject> call = apiService.getCombineCities(cityKey);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    String errorBody = L.getErrorFromNetwork(response.errorBody());
                    L.networkLog("getCombineCities", response, errorBody);
                    // A non-200 response shows the error and then falls back to the permission and
                    // GPS flow, as a network failure does below.
                    if (response.isSuccessful() && response.code() == 200) {
                        parseCombineCityResponse(response.body());
                    } else {
                        L.handleNetworkError(SelectLocationActivity.this, errorBody, response.code());
                        checkPermission();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("mye", "onFailure " + t.getMessage());
                    checkPermission();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the server's "entries" array into a temporary list, then swaps it into arrayCity on
     * the UI thread and notifies the adapter.
     */
    private void parseCombineCityResponse(JsonObject jsonObject) {
        try {
            ArrayList<CityModel> temp = new ArrayList<>();
            JsonArray jsonArray = jsonObject.get("entries").getAsJsonArray();
            // An empty result leaves the previous suggestions in place. A missing or non-array
            // "entries" throws, and the catch logs it.
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    CityModel cityModel = new CityModel();
                    cityModel.setCity(getValue(object, "city_name"));
                    cityModel.setState(getValue(object, "state_name"));
                    cityModel.setCountry(getValue(object, "country_name"));
                    cityModel.setId(getValue(object, "id"));
                    // Coordinates are left empty; a chosen city gets them later from
                    // getLatLongFromAddress.
                    cityModel.setLat("");
                    cityModel.setLng("");
                    temp.add(cityModel);
                }
                Log.e(TAG, "parseCombineCityResponse:arrayCity.size() => " + temp.size());
                runOnUiThread(() -> {
                    arrayCity.clear();
                    arrayCity.addAll(temp);
                    Log.e(TAG, "parseCombineCityResponse: " + arrayCity.size());
                    ((CityAutoCompleteAdapter) autoCompleteCity.getAdapter()).notifyDataSetChanged();
                    // The dropdown is shown explicitly after the list changes, so the new
                    // suggestions appear.
                    autoCompleteCity.showDropDown();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "parseCombineCityResponse " + e);
        }
    }

    /**
     * A missing key gives "", so an entry without a state still builds a model. A key present with
     * a JSON null throws, which ends the whole parse in the caller's catch.
     */
    private String getValue(JsonObject object, String paramName) {
        if (object.has(paramName)) {
            return object.get(paramName).getAsString();
        }
        return "";
    }
}
