/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on the device
 * and so cannot run here. Only the members the app calls; it keeps plain state.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
