/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps needs Google Play services on
 * the device, which cannot run here). Its view is a plain drawing of the map's state: a
 * background per map type, a dot per marker and the title of the marker whose info window is
 * shown. Dragging it moves the camera. getMapAsync hands the map over on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final GoogleMap map = new GoogleMap(() -> {
        if (mapView != null) {
            mapView.invalidate();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext(), map);
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    static class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setTextSize(36);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean satellite = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
            canvas.drawColor(satellite ? Color.rgb(46, 74, 46) : Color.rgb(232, 224, 200));
            float scale = map.pixelsPerDegree();
            for (Marker marker : map.markers) {
                float x = getWidth() / 2f + (float) (marker.getPosition().longitude - map.getCameraPosition().target.longitude) * scale;
                float y = getHeight() / 2f - (float) (marker.getPosition().latitude - map.getCameraPosition().target.latitude) * scale;
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(x, y, 14, paint);
                if (marker == map.infoWindowMarker && marker.getTitle() != null) {
                    paint.setColor(satellite ? Color.WHITE : Color.BLACK);
                    canvas.drawText(marker.getTitle(), x + 20, y - 20, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    map.drag(event.getX() - lastX, event.getY() - lastY);
                    break;
                case MotionEvent.ACTION_UP:
                    map.idle();
                    break;
                default:
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
