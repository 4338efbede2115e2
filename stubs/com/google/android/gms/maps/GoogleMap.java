// Stand-in for the Google Maps Android API (which lives in the Google Play services app, not
// available here), written from the app's callers (MapFragment). Only what the app uses exists.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the shapes, markers, map type and camera; the MapView that owns it draws them. Every
 * change asks that view to redraw.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final MapView mView;
    private final Runnable mRedraw;
    private final List<Circle> mCircles = new CopyOnWriteArrayList<>();
    private final List<Polyline> mPolylines = new CopyOnWriteArrayList<>();
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private volatile int mMapType = MAP_TYPE_NORMAL;
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2.0f);

    GoogleMap(MapView view) {
        mView = view;
        mRedraw = new Runnable() {
            @Override
            public void run() {
                mView.postInvalidate();
            }
        };
    }

    public void setMapType(int type) {
        mMapType = type;
        mRedraw.run();
    }

    public int getMapType() {
        return mMapType;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom;
        zoom = Math.max(0.0f, Math.min(21.0f, zoom));
        mCamera = new CameraPosition(update.target, zoom);
        mRedraw.run();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        mRedraw.run();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        mRedraw.run();
        return polyline;
    }

    /** Stand-in only (not in the real API): the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /** Stand-in only (not in the real API): the circles added so far, in order. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(mCircles);
    }

    /** Stand-in only (not in the real API): the polylines added so far, in order. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }
}
