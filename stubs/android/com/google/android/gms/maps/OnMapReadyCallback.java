/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on the device
 * and so cannot run here. Only the members the app calls; it keeps plain state.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
