/*
 * Lets the user report a problem with a mosque, given by id, coordinates and name in the launching
 * intent, either as a typed comment or, for the fifth issue type, as a corrected map location.
 * onCreate reads the extras, fills the issue spinner, asks for the map asynchronously and adds a
 * normal/satellite toggle. In the location mode, each camera move records centerLocation and hides
 * the confirm button; onUpdateMapAfterUserInteraction reverse-geocodes that centre on a background
 * thread, and confirming a found address stores it as updatedLocation. Both send paths build a
 * parameter map for callIssueReportAPI, which closes the screen on a 200 or 201 reply.
 */
package com.velrero.salahnearby.activities;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.extras.TouchableWrapper;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IssueReportingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        OnMapReadyCallback, View.OnClickListener, TouchableWrapper.UpdateMapAfterUserInteraction {

    private String TAG = this.getClass().getSimpleName();
    private EditText edtReport;
    private Spinner spinnerIssue;
    /**
     * Mosque coordinates from the extras; onMapReady centres the camera and places the marker on
     * them.
     */
    private double lat, lng;
    private RelativeLayout relMapContainer;
    private CardView cardViewReport;
    private GoogleMap map;
    /**
     * Current camera target, set in onMapReady and on every camera move; geocoding results for any
     * other point are discarded by comparing against it.
     */
    private LatLng centerLocation;
    private Button btnConfirm;
    private TextView txtMosqueAddress;
    /**
     * Set only when the confirm button is pressed while a non-empty address is known;
     * sendUpdatedAddress refuses to send while it is null.
     */
    private LatLng updatedLocation;
    /**
     * Starting zoom of 18 for the animation in onMapReady, then overwritten with the live zoom on
     * each camera move.
     */
    private float zoomLevelOfMap = 18;
    private String mosqueName = "";
    /**
     * Null until the first geocode request, which resets it to "" before the lookup starts.
     */
    private String currentAddress;
    private String mosqueId;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_issue_reporting);
        // init runs first because it reads lat, lng and the views that onMapReady and the
        // listeners later use.
        init();
        setMapFragment();
        setRadioButton();
        L.setEvent(this, this.getClass().getSimpleName());
    }

    public void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtReport = findViewById(R.id.edt_report);
        spinnerIssue = findViewById(R.id.spinner_issue);
        // Mosque id, position and name come from the intent extras; Bundle.getDouble yields 0.0
        // for a missing key.
        Bundle bundle = getIntent().getExtras();
        mosqueId = bundle.getString("id");
        lat = bundle.getDouble("latitude");
        lng = bundle.getDouble("longitude");
        mosqueName = bundle.getString("name");
        cardViewReport = findViewById(R.id.card_view_report);
        relMapContainer = findViewById(R.id.rel_map_container);

        // Spinner entries come from R.array.issueTypes; the selected index decides both the
        // visible panel and the send path.
        String[] issue = getResources().getStringArray(R.array.issueTypes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, issue);
        spinnerIssue.setAdapter(adapter);
        spinnerIssue.setOnItemSelectedListener(this);

        btnConfirm = findViewById(R.id.btn_confirm);
        txtMosqueAddress = findViewById(R.id.txt_mosque_address);
        btnConfirm.setOnClickListener(this);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.title_activity_issue_reporting));
    }

    public void setMapFragment() {
        // Asks for the map only if the fragment exists; onMapReady runs later, and an
        // InflateException is only logged.
        try {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            if (fragment != null) {
                fragment.getMapAsync(this);
            }
        } catch (InflateException ie) {
            Log.e(TAG, "setMapFragment" + ie);
        }
    }

    /**
     * Builds one RadioButton per R.array.map_type entry at runtime, laid out horizontally in a new
     * RadioGroup that is appended to layout_mode.
     */
    public void setRadioButton() {
        RelativeLayout relativeLayout = findViewById(R.id.layout_mode);

        List<String> mapTypeList = Arrays.asList(getResources().getStringArray(R.array.map_type));
        final RadioButton[] mapTypeButtons = new RadioButton[mapTypeList.size()];
        RadioGroup mapTypeRadioGroup = new RadioGroup(this);
        mapTypeRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mapTypeList.size(); i++) {
            mapTypeButtons[i] = new RadioButton(this);
            // An empty StateListDrawable removes the default radio circle, so only
            // background_radio_button and the text colour list show which option is checked.
            mapTypeButtons[i].setButtonDrawable(new StateListDrawable());
            mapTypeButtons[i].setSingleLine(true);
            mapTypeButtons[i].setTextSize(10);
            mapTypeButtons[i].setMinWidth(100);
            mapTypeButtons[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            mapTypeButtons[i].setText(mapTypeList.get(i));
            // The id equals the index, which the change listener relies on: id 0 selects the
            // normal map, any other id satellite.
            mapTypeButtons[i].setId(i);
            mapTypeButtons[i].setPadding(7, 5, 7, 5);
            mapTypeButtons[i].setBackground(ContextCompat.getDrawable(this, R.drawable.background_radio_button));
            mapTypeButtons[i].setTextColor(ContextCompat.getColorStateList(this, R.color.radio_text_changer));

            // The second button starts checked.
            if (i == 1) {
                mapTypeButtons[i].setChecked(true);
            }

            mapTypeRadioGroup.addView(mapTypeButtons[i]);
        }

        // The listener is attached after the loop, so the initial check of button 1 makes no map
        // call; only later user picks change the map type.
        mapTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == 0) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });
        relativeLayout.addView(mapTypeRadioGroup);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MyApplication.hideKeyboard(view);

        if (position == 4) {
            changeUI();
        } else {
            if (cardViewReport.getVisibility() == View.GONE) {
                relMapContainer.setVisibility(View.GONE);
                cardViewReport.setVisibility(View.VISIBLE);
                btnSend.setText(getString(R.string.txt_send));
            }
        }
    }

    /**
     * Replaces the comment card with the map container and relabels the send button, which onClick
     * then routes to sendUpdatedAddress.
     */
    public void changeUI() {
        cardViewReport.setVisibility(View.GONE);
        relMapContainer.setVisibility(View.VISIBLE);
        btnSend.setText(getString(R.string.txt_update));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            LatLng latLng = new LatLng(lat, lng);

            // Read before the camera moves, so until the first move event this holds the map's
            // earlier target, not the mosque position.
            centerLocation = map.getCameraPosition().target;
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevelOfMap);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_new_marker);

            // moveCamera jumps there at once; animateCamera then eases the zoom to zoomLevelOfMap
            // around the same point.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(center);
            Marker updatedMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(mosqueName)
                    .icon(icon));
            // Opens the marker's info window immediately so the mosque name shows without a tap.
            updatedMarker.showInfoWindow();

        } catch (Exception e) {
            Log.e(TAG, "onMapReady" + e);
        }
        setButtonPadding();
        // On every camera move, the zoom and target are recorded, and the confirm button and
        // address are hidden until a geocode result arrives for the new centre.
        map.setOnCameraMoveListener(() -> {
            zoomLevelOfMap = map.getCameraPosition().zoom;
            try {
                centerLocation = map.getCameraPosition().target;
                btnConfirm.setVisibility(View.GONE);
                txtMosqueAddress.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "setOnCameraChangeListener" + e);
            }
        });
    }

    /**
     * Finds the view with id 1, then the view with id 2 inside its parent, and re-anchors the
     * latter to the parent's bottom with 30 pixel right and bottom margins; any failure, such as a
     * missing view or other layout params type, is only logged.
     */
    public void setButtonPadding() {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    ((View) findViewById(1).getParent()).findViewById(2).getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
        } catch (Exception e) {
            Log.e(TAG, "setButtonPadding" + e);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                btnConfirm.setVisibility(View.GONE);
                // The centre is accepted only when geocoding produced a non-empty address;
                // otherwise a toast appears and updatedLocation keeps its previous value. The
                // confirm button hides in both cases.
                if (!currentAddress.equals("") && centerLocation != null) {
                    //If current address is not empty
                    //Show selected location
                    Toast.makeText(this, getString(R.string.msg_new_location_selected), Toast.LENGTH_SHORT).show();
                    updatedLocation = centerLocation;
                } else {
                    L.t(IssueReportingActivity.this, getResources().getString(R.string.msg_not_able_to_fetch_loc));
                }
                break;
            case R.id.btn_send:
                // Uses the same index check as onItemSelected, so the send path always matches the
                // visible panel.
                if (spinnerIssue.getSelectedItemPosition() == 4) {
                    //Send the updated mosque address
                    sendUpdatedAddress();
                } else {
                    sendIssue(v);
                }
                break;
        }
    }

    /**
     * Sends the confirmed location with an empty comment, the selected issue text and the latitude
     * and longitude as doubles.
     */
    public void sendUpdatedAddress() {
        if (updatedLocation != null && !mosqueId.equals("")) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("mosque_id", mosqueId);
                params.put("comment", "");
                params.put("issue_type", spinnerIssue.getSelectedItem().toString());
                params.put("latitude", updatedLocation.latitude);
                params.put("longitude", updatedLocation.longitude);

                callIssueReportAPI(params);

            } catch (Exception e) {
                L.t(IssueReportingActivity.this, getString(R.string.error_something_wrong));
                Log.e(TAG, "sendUpdatedAddress" + e);
            }

        } else {
            L.t(IssueReportingActivity.this, getResources().getString(R.string.msg_not_able_to_fetch_loc));
        }
    }

    /**
     * Shows a progress dialog before enqueueing the request, and both callbacks hide it. The error
     * body is read and logged for every response, and only codes 200 and 201 count as success;
     * other codes go to L.handleNetworkError, and transport failures show a no-internet toast.
     */
    private void callIssueReportAPI(Map<String, Object> params) {
        Call<JsonObject> call = ApiClient.getClient(this).create(GeneralInterface.class)
                .sendIssueReport(params);
        L.showProgressDialog(IssueReportingActivity.this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject>
                    serviceResponse) {
                L.hideProgressDialog();
                String errorMessage = L.getErrorFromNetwork(serviceResponse.errorBody());
                L.networkLog("sendIssueReport", serviceResponse, errorMessage);

                if (serviceResponse.code() == 200 || serviceResponse.code() == 201) {
                    parseIssueReportingResponse(serviceResponse.body());
                } else {
                    L.handleNetworkError(IssueReportingActivity.this, errorMessage, serviceResponse.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "sendIssueReport : onFailure - " + t.getMessage());
                Toast.makeText(IssueReportingActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The response body is not inspected; any successful reply shows a confirmation and closes the
     * activity.
     */
    private void parseIssueReportingResponse(JsonObject jsonObject) {

        L.t(IssueReportingActivity.this, getString(R.string.msg_sent_successfully));
        finish();
    }

    public void sendIssue(View view) {
        MyApplication.hideKeyboard(view);
        // The comment must be non-blank after trimming, but the untrimmed text is sent: "   " is
        // rejected, while " leak " is sent as " leak ".
        if (!edtReport.getText().toString().trim().isEmpty()) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("mosque_id", mosqueId);
                params.put("comment", edtReport.getText().toString());
                params.put("issue_type", spinnerIssue.getSelectedItem().toString());
                callIssueReportAPI(params);
            } catch (Exception e) {
                L.t(IssueReportingActivity.this, getString(R.string.error_something_wrong));
                Log.e(TAG, "sendIssue " + e);
            }
        } else {
            L.t(IssueReportingActivity.this, getResources().getString(R.string.msg_please_enter_some_comment));
        }

    }

    /**
     * Clears the address state on the calling thread, runs the blocking Geocoder lookup on a new
     * Thread, and posts the outcome back with runOnUiThread, because views may only be changed on
     * the main thread.
     */
    private void getAddressFromLocation(final double lat, final double lng, final TextView locationAddress) {

        currentAddress = "";
        locationAddress.setText("");
        locationAddress.setTextColor(Color.GRAY);
        btnConfirm.setVisibility(View.GONE);
        txtMosqueAddress.setVisibility(View.GONE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(IssueReportingActivity.this);

                try {
                    // Asks for at most one match.
                    List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);

                    // The address is kept only if the map still rests on this point when it
                    // arrives.
                    String found = "";
                    if (addressList != null && !addressList.isEmpty()) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        if (address.getAddressLine(0) != null) {
                            // With several address lines, all of them are joined with commas and
                            // the country is appended, e.g. lines "12 Main St" and "Springfield"
                            // with country C give "12 Main St,Springfield,C". With one line, only
                            // that line is used.
                            if (address.getMaxAddressLineIndex() > 0) {
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    sb.append(address.getAddressLine(i));
                                    sb.append(",");
                                }
                                sb.append(address.getCountryName());
                            } else {
                                if (!TextUtils.isEmpty(address.getAddressLine(0))) {
                                    sb.append(address.getAddressLine(0));
                                }
                            }
                        }
                        found = sb.toString();
                        // StringBuilder writes null parts as "null", so ",null" is removed first,
                        // then any bare "null", then "Unnamed"; "A,null,B" becomes "A,B".
                        found = found.replace(",null", "");
                        found = found.replace("null", "");
                        found = found.replace("Unnamed", "");
                    }

                    String result = found;
                    runOnUiThread(() -> {
                        if (lat != centerLocation.latitude || lng != centerLocation.longitude) return;
                        currentAddress = result;
                        if (!TextUtils.isEmpty(currentAddress)) {
                            locationAddress.setFocusable(false);
                            locationAddress.setFocusableInTouchMode(false);
                            locationAddress.setText(currentAddress);
                            // The confirm button and address text appear together, and only when
                            // the address is non-empty.
                            btnConfirm.setVisibility(View.VISIBLE);
                            txtMosqueAddress.setVisibility(View.VISIBLE);
                            locationAddress.setTextColor(getResources().getColor(android.R.color.black));
                            locationAddress.setFocusable(true);
                            locationAddress.setFocusableInTouchMode(true);
                        } else {
                            currentAddress = "";
                            locationAddress.setText("");
                            // INVISIBLE, unlike the GONE used elsewhere, keeps their layout space
                            // while hidden.
                            btnConfirm.setVisibility(View.INVISIBLE);
                            txtMosqueAddress.setVisibility(View.INVISIBLE);
                            locationAddress.setTextColor(getResources().getColor(android.R.color.black));
                        }

                        locationAddress.setEnabled(true);
                    });
                } catch (Exception e) {
                    // Any lookup error, such as an IOException from Geocoder, clears the address,
                    // subject to the same stale-point check.
                    runOnUiThread(() -> {
                        if (lat != centerLocation.latitude || lng != centerLocation.longitude) return;
                        currentAddress = "";
                        btnConfirm.setVisibility(View.INVISIBLE);
                        txtMosqueAddress.setVisibility(View.INVISIBLE);
                        locationAddress.setText("");
                        locationAddress.setTextColor(getResources().getColor(android.R.color.black));
                    });
                    Log.e(TAG, "getAddressFromLocation" + e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        // Reverse-geocodes the current centre into txtMosqueAddress; centerLocation is read when
        // this is called.
        getAddressFromLocation(centerLocation.latitude, centerLocation.longitude, txtMosqueAddress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home finishes the activity, and the event is still passed on to the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
