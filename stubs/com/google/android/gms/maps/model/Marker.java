// Stand-in for the Google Maps Android API (which lives in the Google Play services app, not
// available here), written from the app's callers (MapFragment). Only what the app uses exists.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap. Changes redraw the map view that holds it. */
public final class Marker {
    private final Runnable mOnChange;
    private volatile LatLng mPosition;
    private volatile boolean mVisible;
    private final String mTitle;

    /** Made by GoogleMap.addMarker; onChange is called after each change. */
    public Marker(MarkerOptions options, Runnable onChange) {
        mOnChange = onChange;
        mPosition = options.position;
        mVisible = options.visible;
        mTitle = options.title;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mOnChange.run();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public String getTitle() {
        return mTitle;
    }
}
