/*
 * Lets the user pick a place on a map and returns its coordinates and a looked-up street address
 * to the activity that started it. onMapReady centres the map on the city stored in CityPref. A
 * camera-move listener then keeps centerLocation on the map centre and hides the confirm button
 * and address while the map moves. When TouchableWrapper reports that the user has finished with
 * the map, the centre is reverse geocoded on a background thread, and the answer is shown only if
 * the map has not moved since. Confirm sends back latitude, longitude and address with result code
 * 1.
 */
package com.velrero.salahnearby.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.extras.TouchableWrapper;
import com.velrero.salahnearby.sharedPreferences.CityPref;

import java.util.Arrays;
import java.util.List;

public class AddMosqueLocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener, TouchableWrapper.UpdateMapAfterUserInteraction {

    /**
     * Log tag taken from the runtime class name, so log lines name this activity.
     */
    public String TAG = getClass().getSimpleName();
    private GoogleMap map;
    /**
     * Map centre used by the address lookup and by the confirm result. It is null until onMapReady
     * or the first camera move sets it, and every camera move overwrites it.
     */
    private LatLng centerLocation;
    public Button btnConfirm;
    private TextView txtMosqueAddress;
    /**
     * Zoom for the first animated move to the city. The camera listener then keeps it in step with
     * the map's current zoom.
     */
    private float zoomLevelOfMap = 18;
    /**
     * Last address found for centerLocation. It is empty while a lookup runs or when none was
     * found, and onClick refuses to return a result while it is empty.
     */
    String currentAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_add_mosque_location);
        final CoordinatorLayout layout = findViewById(R.id.main_layout);
        final LinearLayout mainContent = findViewById(R.id.main_content);
        // The listener returns the insets it received, so views inside the layout still get them
        // after the padding is applied.
        ViewCompat.setOnApplyWindowInsetsListener(layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pad the content so it stays clear of the system bars and display cutout
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                mainContent.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });

        // init must run first because it assigns btnConfirm and txtMosqueAddress, which the map
        // and lookup callbacks use.
        init();
        // getMapAsync calls onMapReady later, so map stays null until then and the radio listener
        // ignores clicks.
        setMapFragment();
        setRadioButton();
        L.setEvent(this, getClass().getSimpleName());
    }

    /**
     * Description: To initialize the views and variables
     */
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnConfirm = findViewById(R.id.btn_confirm);
        txtMosqueAddress = findViewById(R.id.txt_mosque_address);
        btnConfirm.setOnClickListener(this);
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.title_activity_add_mosque_location));
    }

    /**
     * Description: To manage the map fragment
     */
    public void setMapFragment() {
        try {
            SupportMapFragment mapFragment;
            // The fragment comes from the inflated layout. If it is absent, no callback is
            // registered and onMapReady never runs.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        } catch (InflateException e) {
            Log.e(TAG, "setMapFragment" + e);
        }
    }

    /**
     * Description: Manage the radiobutton which is showing on map
     */
    public void setRadioButton() {
        RelativeLayout layoutMode = findViewById(R.id.layout_mode);
        // One radio button is built for each entry of this array. The entry's index becomes the
        // button's view id, and the listener below reads that id.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.map_type));
        final RadioButton[] rb = new RadioButton[list.size()];
        RadioGroup rg = new RadioGroup(this); //create the RadioGroup
        rg.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < list.size(); i++) {
            rb[i] = new RadioButton(this);
            // An empty StateListDrawable removes the round radio mark, so only the background
            // drawable shows which button is selected.
            rb[i].setButtonDrawable(new StateListDrawable());
            rb[i].setSingleLine(true);
            rb[i].setTextSize(10);
            rb[i].setMinWidth(100);
            rb[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rb[i].setText(list.get(i));
            rb[i].setId(i);
            rb[i].setPadding(7, 5, 7, 5);
            rb[i].setBackground(ContextCompat.getDrawable(this, R.drawable.background_radio_button));
            rb[i].setTextColor(ContextCompat.getColorStateList(this, R.color.radio_text_changer));
            // Index 1 starts checked, which matches onMapReady opening the map in satellite mode.
            // The check is set before the listener exists, so it does not change the map type
            // itself.
            if (i == 1) {
                rb[i].setChecked(true);
            }
            rg.addView(rb[i]);
        }
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            // map is null until onMapReady.
            if (map == null) return;
            // Only id 0 gives the normal map; every other id selects satellite.
            if (checkedId == 0) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });
        layoutMode.addView(rg);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            String lat = CityPref.getLat(this);
            String lng = CityPref.getLng(this);
            // Without either location permission, the return exits the whole method. The camera
            // then stays where it was, and the button move and camera listener below are never set
            // up.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return;}
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            // The CityPref values are parsed as decimal strings. A missing or malformed value
            // throws and is caught below, after which the button move and camera listener are
            // still set up.
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            // This is read before the camera moves, so it holds the map's starting target until
            // the camera listener replaces it.
            centerLocation = map.getCameraPosition().target;
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevelOfMap);
            // The instant jump to the city is followed by an animated zoom to zoomLevelOfMap,
            // which is 18 on first load.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(yourLocation);
        } catch (Exception e) {
            Log.e(TAG, "onMapReady" + e);
        }
        setButtonPadding();
        // This fires on every camera step, including the opening animation, so the confirm button
        // and address stay hidden until a lookup for the new centre succeeds.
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
     * Description: Moves the map's my-location button to the bottom of the map view
     */
    public void setButtonPadding() {
        // Any failure here, such as a lookup returning null or layout params of another type, is
        // logged and leaves the button where the map placed it.
        try{
            View mapView = (View) findViewById(1).getParent();
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapView.findViewById(2).getLayoutParams();
            // position on buttom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 30);
        }catch (Exception e){
            Log.e(TAG,"setButtonPadding"+e);
        }
    }

    /**
     * Description: Returns the selected location and address when confirm is clicked
     *
     * @param v : clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The button only appears after a successful lookup, but this check still blocks a
                // result with no centre or an empty address.
                if(!currentAddress.isEmpty() && centerLocation!=null){
                    Intent intent = new Intent();
                    intent.putExtra("latitude",centerLocation.latitude);
                    intent.putExtra("longitude",centerLocation.longitude);
                    intent.putExtra("address",currentAddress);
                    // The result is sent with code 1: "latitude" and "longitude" as doubles, and
                    // "address" as a string.
                    setResult(1,intent);
                    finish();
                }else {
                    L.t(this, getResources().getString(R.string.msg_not_able_to_fetch_loc));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Description : To fetch the address of the given lat lng as a string
     * @param latitude : latitude
     * @param longitude : longitude
     * @param mosqueAddress : It is textview, which show the address
     */
    private void getAddressFromLocation(final double latitude, final double longitude, final TextView mosqueAddress) {
        // The previous answer is cleared at once, so a tap on confirm during the lookup cannot
        // return an address for an older centre.
        currentAddress = "";
        mosqueAddress.setText("");
        mosqueAddress.setTextColor(Color.GRAY);
        btnConfirm.setVisibility(View.GONE);
        txtMosqueAddress.setVisibility(View.GONE);
        Thread thread = new Thread(() -> {
            // getFromLocation blocks and can throw, so it runs on this thread. The catch below
            // turns any failure into an empty address.
            Geocoder geocoder = new Geocoder(AddMosqueLocationActivity.this);
            try {
                List<Address> addressList = geocoder.getFromLocation(
                        latitude, longitude, 1);
                // The address is kept only if the map still rests on this point when it
                // arrives.
                String found = "";
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    StringBuilder sb = new StringBuilder();
                    if (address.getAddressLine(0) != null) {
                        // With several address lines, all of them are joined with commas and the
                        // country name is appended; with a single line, only that line is used.
                        // Example: lines "A" and "B" with no country give "A,B,null", which the
                        // replacements below turn into "A,B".
                        if (address.getMaxAddressLineIndex() > 0) {
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                sb.append(address.getAddressLine(i)).append(",");
                            }
                            sb.append(address.getCountryName());
                        } else {
                            sb.append(address.getAddressLine(0));
                        }
                    }
                    found = sb.toString();
                    // ",null" is removed before "null" so that the comma in front of a missing
                    // part goes with it. "Unnamed" is then dropped from the text.
                    found = found.replace(",null", "");
                    found = found.replace("null", "");
                    found = found.replace("Unnamed", "");
                }
                String result = found;
                runOnUiThread(() -> {
                    // This runs on the UI thread, the same thread as the camera listener, so
                    // centerLocation cannot change during the comparison.
                    if (latitude != centerLocation.latitude || longitude != centerLocation.longitude) return;
                    currentAddress = result;
                    if (!TextUtils.isEmpty(currentAddress)) {
                        mosqueAddress.setFocusable(false);
                        mosqueAddress.setFocusableInTouchMode(false);
                        mosqueAddress.setText(currentAddress);
                        btnConfirm.setVisibility(View.VISIBLE);
                        txtMosqueAddress.setVisibility(View.VISIBLE);
                        mosqueAddress.setTextColor(getResources().getColor(android.R.color.black));
                        mosqueAddress.setFocusable(true);
                        mosqueAddress.setFocusableInTouchMode(true);
                    } else {
                        currentAddress = "";
                        mosqueAddress.setText("");
                        // An empty result hides the button and label with INVISIBLE, which keeps
                        // their space, unlike the GONE used while a lookup is running.
                        btnConfirm.setVisibility(View.INVISIBLE);
                        txtMosqueAddress.setVisibility(View.INVISIBLE);
                        mosqueAddress.setTextColor(getResources().getColor(android.R.color.black));
                    }
                    mosqueAddress.setEnabled(true);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    // This is the same staleness check as on success, so a failed old lookup
                    // cannot clear the address found by a newer one.
                    if (latitude != centerLocation.latitude || longitude != centerLocation.longitude) return;
                    currentAddress = "";
                    btnConfirm.setVisibility(View.INVISIBLE);
                    txtMosqueAddress.setVisibility(View.INVISIBLE);
                    mosqueAddress.setText("");
                    mosqueAddress.setTextColor(getResources().getColor(android.R.color.black));
                });
                Log.e(TAG, "getAddressFromLocation" + e);

            }
        });
        thread.start();
    }

    /**
     * Description: Interface method onUpdateMapAfterUserInteraction override
     * and call getAddressFromLocation method which fetch the address of the map center
     */
    @Override
    public void onUpdateMapAfterUserInteraction() {
        // centerLocation is null until onMapReady or a camera move has set it; until then there is
        // no centre to look up.
        if (centerLocation == null) return;
        getAddressFromLocation(centerLocation.latitude, centerLocation.longitude, txtMosqueAddress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity without setting a result; the item is still passed to the
        // superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
