/*
 * Reads a position from LocationManager. The constructor keeps the newer of the network and GPS
 * last-known fixes and registers for updates on each enabled provider. The first update that
 * arrives replaces the stored fix and unregisters the listener from every provider. Callers check
 * canGetLocation, then read latitude and longitude, which stay 0 while no fix exists.
 */
package com.velrero.salahnearby.listners;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The device's position from Android's LocationManager. canGetLocation is false when neither the
 * GPS nor the network provider is on. Until a fix is known the position reads as 0,0; asking for
 * one update refreshes the last known fix for the next try.
 */
public class GPSTracker implements LocationListener {
    private final LocationManager locationManager;
    private final boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Without the fine-location permission nothing is read or requested, so the position stays
        // 0,0 even when canGetLocation is true.
        if (canGetLocation && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps whichever fix has the later timestamp, so a stale fix from one
                    // provider does not override a fresher one from the other.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                    // Zero minimum time and distance ask for the next fix as soon as possible. The
                    // callbacks run on the main looper.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
        locationManager.removeUpdates(this);
    }
}
