/*
 * Shows mosques from the local database as markers on a Google map and fills a summary card with
 * the mosque nearest the camera center. onCreateView loads the mosque list, inflates the layout,
 * builds the map-type radio buttons and requests the map; onMapReady stores the map, and
 * initializeMap centers the camera on the saved city, draws markers, registers a camera-idle
 * listener that redraws them and then checks the location permission. addMarkers reads
 * markerArrayList, mMap and the card's text views, and it dereferences mMap, so it relies on the
 * map being ready. Returning from the detail screen reloads the list and redraws.
 */
package com.velrero.salahnearby.navigationFragments.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DetailViewActivity;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapViewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Views of the summary card, filled by addMarkers with the nearest mosque's name, area, prayer
     * times and stored distance.
     */
    private TextView txtMosqueName, txtArea, txtFazar, txtDuhar, txtAsar, txtMagrib, txtIsha, txtShurooq, txtJuma, txtDistance;
    private CardView abstractView;
    
    /**
     * Kilometres between the center of the last marker pass and the new camera center, set by the
     * camera-idle listener and reset to zero when that listener fails.
     */
    private double distance;
    /**
     * Starts at 16 for the first animation to the saved city, then follows whatever zoom the user
     * leaves the camera at.
     */
    private float zoomLevelOfMap = 16;
    private View view;
    private GoogleMap mMap;
    /**
     * Sized to the whole list, but only the first 75 slots can be filled.
     */
    private Marker[] marker;
    /**
     * previousLocation is the camera target used as the origin of the nearest-mosque search;
     * centerLocation stays null until addMarkers or the first camera-idle event sets it.
     */
    private LatLng centerLocation, previousLocation;
    private int maxDistance = 0;
    private ArrayList<ListViewModel> markerArrayList = new ArrayList<>();

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created. On a denial, checkPermission runs again and asks
     * again while the system still shows the request.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    setLocationInMap();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                   checkPermission();
                }
            });

    /**
     * Mosques are reloaded from the database and markers redrawn when the detail screen returns
     * its result code 2, which it gives on every way out.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == 2) {
                    markerArrayList.clear();
                    markerArrayList = MyApplication.getWritableDatabase().readMosques();
                    addMarkers();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is read again on every view creation, so markers reflect the database as it is
        // now.
        markerArrayList.clear();
        markerArrayList = MyApplication.getWritableDatabase().readMosques();
        // The view is kept across recreations; it is detached from its old parent because a view
        // can have only one parent, and the kept view is what gets returned when inflation throws.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null)
                parent.removeView(view);
        }
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.activity_maps, container, false);
            abstractView = view.findViewById(R.id.abstractView);
            txtMosqueName = view.findViewById(R.id.txt_mosque_name);
            txtArea = view.findViewById(R.id.txtArea);
            txtFazar = view.findViewById(R.id.txt_fazar);
            txtDuhar = view.findViewById(R.id.txt_duhar);
            txtAsar = view.findViewById(R.id.txt_asar);
            txtMagrib = view.findViewById(R.id.txt_magrib);
            txtIsha = view.findViewById(R.id.txt_isha);
            txtShurooq = view.findViewById(R.id.txtShurooq);
            txtJuma = view.findViewById(R.id.txt_juma);
            txtDistance = view.findViewById(R.id.txt_distance);
            // google map
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady on this fragment, so nothing that touches
            // mMap can run before then.
            mapFragment.getMapAsync(this);
            L.setEvent(requireActivity(), getClass().getSimpleName());

            //radio button
            setRadioButton(getActivity(), view);
        }
        catch (InflateException e) {
            /* keep the existing view */
        }
        // When inflation threw, this is the view from an earlier call, or null if there was none.
        return view;
    }

    /**
     * Adds one radio button per map_type entry to a horizontal group; the checked index decides
     * the map type, so with entries at index 0 and 1, index 0 gives the normal map and index 1, or
     * any higher index, gives satellite.
     */
    private void setRadioButton(Context context, View view){

        RelativeLayout relativeLayout = view.findViewById(R.id.layout_mode);
        List<String>  mapTypeList = Arrays.asList(getResources().getStringArray(R.array.map_type));
        RadioButton[] rb = new RadioButton[mapTypeList.size()];
        RadioGroup rg = new RadioGroup(context);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        for (int i=0; i < mapTypeList.size(); i++){
            rb[i]  = new RadioButton(context);
            rb[i].setSingleLine();
            rb[i].setMinWidth(100);
            rb[i].setTextSize(10);
            rb[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rb[i].setText(mapTypeList.get(i));
            // The id equals the entry's index so the change listener can read the index straight
            // from checkedId.
            rb[i].setId(i);
            // Removing the button drawable hides the radio circle; the background drawable and
            // color state list show which button is selected.
            rb[i].setButtonDrawable(null);
            rb[i].setPadding(7,5,7,5);
            rb[i].setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_radio_button));
            rb[i].setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.radio_text_changer));
            // The first button starts checked, matching the normal type a new GoogleMap starts
            // with.
            if(i == 0)
                rb[i].setChecked(true);
            rg.addView(rb[i]);
        }
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            // mMap is null until the map is ready.
            if (mMap == null) return;
            if(checkedId == 0)
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });

        relativeLayout.addView(rg);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        Log.e("MapViewFragment", "onMapReady: "+ googleMap);
        // Stored before initializeMap, which does nothing while mMap is null.
        mMap = googleMap;
        // initializeMap asks for the location permission.
        initializeMap();
    }

    /**
     * setMyLocationEnabled throws a SecurityException without a location permission, so the method
     * returns quietly unless fine or coarse access is granted.
     */
    private void setLocationInMap() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void initializeMap() {
        if (mMap != null) {
            try {
                // move the my-location button to the bottom right
                View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // Clearing the top rule leaves the bottom rule alone to set the button's vertical
                // position.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, 30, 30);
            } catch (Exception e) {
                Log.e("error", "" + e);
            }

            // google location
            try {
                double lat, lng;
                // Both values are stored strings; a null or unparsable value throws, the error is
                // logged and the camera stays where it was.
                lat = Double.parseDouble(CityPref.getLat(requireActivity()));
                lng = Double.parseDouble(CityPref.getLng(requireActivity()));
                LatLng userLocation = new LatLng(lat, lng);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(userLocation, zoomLevelOfMap);
                // moveCamera is instant, so the following addMarkers already sees the city as the
                // camera target; the animation then brings the zoom to zoomLevelOfMap.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(userLocation));
                mMap.animateCamera(update);
            } catch (Exception e) {
                Log.e("error map", "" + e);
            }
            // If the city could not be parsed the target is still (0,0), and addMarkers skips
            // drawing.
            addMarkers();

            // action when the camera stops moving
            mMap.setOnCameraIdleListener(() -> {
                // Saving the zoom keeps the user's level if initializeMap runs again.
                zoomLevelOfMap = mMap.getCameraPosition().zoom;
                try {
                    // The first settle with no prior center only records the target; later settles
                    // measure how far the center moved and redraw around the new one.
                    if (centerLocation != null) {
                        centerLocation = mMap.getCameraPosition().target;
                        distance = distance(previousLocation.latitude, previousLocation.longitude, centerLocation.latitude, centerLocation.longitude, "K");
                        addMarkers();
                    } else {
                        centerLocation = mMap.getCameraPosition().target;
                    }
                } catch (Exception e) {
                    // Any exception here hides the card and zeroes the tracked distance values
                    // instead of stopping the listener.
                    Log.e("error camera", "" + e);
                    abstractView.setVisibility(View.INVISIBLE);
                    maxDistance = 0;
                    distance = 0.0f;
                }
            });

            // Asked after the markers are drawn, so a pending permission dialog does not hold back
            // the map content.
            checkPermission();
        }
    }

    private void checkPermission(){
        // Below Android 6.0 permissions are granted at install, so no runtime request is made.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLocationInMap();
        }else {
            if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setLocationInMap();
            }
            else {
                // The answer arrives in requestPermissionLauncher's callback, which enables the
                // location layer on a grant.
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    private void addMarkers() {
        // With an empty list the card is hidden and the map is left as it is.
        if(!markerArrayList.isEmpty()) {
            centerLocation = mMap.getCameraPosition().target;
            // (0,0) is the target of a camera that was never moved, so it is treated as no
            // position yet and nothing is redrawn.
            if (!centerLocation.equals(new LatLng(0,0))) {

                previousLocation = centerLocation;
                // The markers of the last pass are removed before this one's are placed.
                mMap.clear();
                marker = new Marker[markerArrayList.size()];
                //calculating the marker nearest to the center
                float shortDistance = 0.0f;
                int position = 0;

                int markersSize = markerArrayList.size();
                // With 120 mosques only the first 75 in list order get markers and take part in
                // the nearest search.
                if(markerArrayList.size() >= 75)
                    markersSize = 75;

                // Each mosque's distance in metres from previousLocation is compared with the best
                // so far; because the test is strict, ties keep the earlier index, so distances
                // 900, 400, 400 give position 1.
                for (int i = 0; i < markersSize; i++) {
                    LatLng markerLatLng = new LatLng(Double.valueOf(markerArrayList.get(i).getLat()), Double.valueOf(markerArrayList.get(i).getLng()));
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_new_marker);
                    marker[i] = mMap.addMarker(new MarkerOptions().title(markerArrayList.get(i).getMosqueName()).icon(markerIcon).position(markerLatLng));

                    float[] results = new float[1];
                    Location.distanceBetween(previousLocation.latitude, previousLocation.longitude, Double.valueOf(markerArrayList.get(i).getLat()), Double.valueOf(markerArrayList.get(i).getLng()), results);
                    if (i == 0) {
                        shortDistance = results[0];
                    } else {
                        float newDistance = results[0];
                        if (shortDistance > newDistance) {
                            shortDistance = newDistance;
                            position = i;
                        }
                    }
                }
                // Opens the info window of the nearest marker so it matches the card.
                marker[position].showInfoWindow();

                txtMosqueName.setText(markerArrayList.get(position).getMosqueName());
                // A stored time of 23:59 leaves its field blank; other times are passed to L for
                // display, and Magrib alone goes through a different L method that also gets the
                // activity and 5.
                txtFazar.setText(!markerArrayList.get(position).getFazar().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getFazar()) : "");
                txtDuhar.setText(!markerArrayList.get(position).getDuhar().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getDuhar()) : "");
                txtAsar.setText(!markerArrayList.get(position).getAsar().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getAsar()) : "");
                txtMagrib.setText(!markerArrayList.get(position).getMagrib().equals("23:59") ? L.adjustPrayerTime24HrTo12Hr(getActivity(), markerArrayList.get(position).getMagrib(), 5) : "");
                txtShurooq.setText(!markerArrayList.get(position).getShurooq().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getShurooq()) : "");
                txtJuma.setText(!markerArrayList.get(position).getJuma().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getJuma()) : "");
                txtIsha.setText(!markerArrayList.get(position).getIsha().equals("23:59") ? L.convert12Hr(markerArrayList.get(position).getIsha()) : "");
                try {
                    // The area is the second-to-last comma part, so "x, y, z" gives " y"; "a,"
                    // splits to ["a"] because trailing empty strings are dropped, the index
                    // becomes -1 and the catch blanks the field.
                    if (markerArrayList.get(position).getAddress().contains(",")) {
                        String[] tempArea = markerArrayList.get(position).getAddress().split(",");
                        txtArea.setText(tempArea[tempArea.length - 2]);
                    } else {
                        txtArea.setText("");
                    }
                } catch (Exception e) {
                    txtArea.setText("");
                    Log.e("txtArea", "" + e);
                }
                // Uses the distance stored in the model, not the camera distance, with two
                // decimals in the default locale, so "1.5" shows as "1.50 km".
                txtDistance.setText(String.format("%.2f", Double.valueOf(markerArrayList.get(position).getDistance())) + " km");

                // Lambdas need an effectively final copy of the index.
                int finalPosition = position;
                // The listeners are replaced on every pass, so the card's buttons act on the
                // mosque it currently shows.
                view.findViewById(R.id.itemViewRow).setOnClickListener(v -> startDetailView(v.getContext(), markerArrayList.get(finalPosition)));

                view.findViewById(R.id.btnShare).setOnClickListener(v -> L.shareBtnPressed(v.getContext(), markerArrayList.get(finalPosition)));

                view.findViewById(R.id.btnNavigation).setOnClickListener(v -> L.directionBtnPressed(v.getContext(), markerArrayList.get(finalPosition).getLat(), markerArrayList.get(finalPosition).getLng()));
            }
        }else{
            abstractView.setVisibility(View.GONE);
        }
    }
    /**
     * The model travels under the extra key "data"; the result comes back to
     * activityResultLauncher, and any failure to start is only logged.
     */
    private void startDetailView(Context context, ListViewModel model) {
        try {
            Intent intent = new Intent(context, DetailViewActivity.class);
            intent.putExtra("data", model);
            activityResultLauncher.launch(intent);
        } catch (Exception e) {
            Log.e("TAG", "startDetailView" + e);
        }
    }
    /**
     * Spherical law of cosines: the central angle in degrees times 60 times 1.1515 gives statute
     * miles, "K" converts to kilometres, "N" to nautical miles, any other unit keeps miles; two
     * equator points one degree apart give 69.09 miles, about 111.19 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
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
     * Degrees to radians, as Math.sin and Math.cos expect.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    /**
     * Radians back to degrees, so the angle from Math.acos can be scaled per degree.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
