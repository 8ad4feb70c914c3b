// Stand-in for Google Maps (com.google.android.gms.maps): a plain map area with markers as dots.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapAreaView(inflater.getContext(), map);
        return map.view;
    }

    // Draws the world in an equirectangular projection: longitude -180..180 across, latitude 90..-90 down.
    private static class MapAreaView extends View {

        private final GoogleMap map;
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dotRadius;

        MapAreaView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(70, 110, 150));
            dotPaint.setColor(Color.rgb(230, 60, 40));
            dotRadius = 6 * context.getResources().getDisplayMetrics().density;
        }

        private float x(LatLng p) {
            return (float) ((p.longitude + 180) / 360 * getWidth());
        }

        private float y(LatLng p) {
            return (float) ((90 - p.latitude) / 180 * getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : map.markers) {
                if (marker.isVisible()) {
                    // Every visible marker is drawn as the same coloured dot and its icon and
                    // title are not shown, unlike Google Maps, which draws the marker's icon or
                    // its default pin.
                    canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), dotRadius, dotPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
                return true;
            }
            // The topmost (last added) visible dot under the tap gets the click.
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                if (marker.isVisible() && Math.hypot(event.getX() - x(marker.getPosition()),
                        event.getY() - y(marker.getPosition())) <= dotRadius * 2) {
                    if (map.markerClickListener != null) {
                        // The listener's return value is ignored and nothing else follows. In
                        // Google Maps, a listener that returns false also lets the map centre the
                        // camera on the marker and open its info window.
                        map.markerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
            }
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(new LatLng(90 - event.getY() / getHeight() * 180,
                        event.getX() / getWidth() * 360 - 180));
            }
            return true;
        }
    }
}
