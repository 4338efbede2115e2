// Stand-in for the Google Maps Android API (which lives in the Google Play services app, not
// available here), written from the app's callers (MapFragment). Only what the app uses exists.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean visible = true;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
