/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on the device
 * and so cannot run here. Only the members the app calls; it keeps plain state.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, and a new zoom unless it is null. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
