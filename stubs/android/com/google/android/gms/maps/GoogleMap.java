/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on the device
 * and so cannot run here. The map keeps its type, camera and markers as plain state; a camera
 * move calls the move listener and then the idle listener, as a finished move does on a device;
 * an animated move finishes on the main looper after the call returns, as a device's does.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    final List<Marker> markers = new ArrayList<>();
    Marker infoWindowMarker;
    boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    GoogleMap(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            infoWindowMarker = marker[0];
            redraw.run();
        });
        markers.add(marker[0]);
        redraw.run();
        return marker[0];
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        move(update.target, update.zoom == null ? camera.zoom : update.zoom);
        idle();
    }

    public void animateCamera(CameraUpdate update) {
        new Handler(Looper.getMainLooper()).post(() -> moveCamera(update));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /** Screen pixels per degree at the current zoom (256 pixels span the world at zoom 0). */
    float pixelsPerDegree() {
        return (float) (256 * Math.pow(2, camera.zoom) / 360);
    }

    /** A drag of the map by the user: the map follows the finger. */
    void drag(float dx, float dy) {
        float scale = pixelsPerDegree();
        move(new LatLng(camera.target.latitude + dy / scale, camera.target.longitude - dx / scale), camera.zoom);
    }

    void move(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom);
        redraw.run();
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
    }

    void idle() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }
}
