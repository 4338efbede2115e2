// Stand-in for the Google Maps Android API (which lives in the Google Play services app, not
// available here), written from the app's callers (MapFragment). Only what the app uses exists.
package com.google.android.gms.maps.model;

/** A circle on a GoogleMap, made by GoogleMap.addCircle. */
public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;
    private final int mStrokeColor;
    private final int mFillColor;

    public Circle(CircleOptions options) {
        mCenter = options.center;
        mRadius = options.radius;
        mStrokeColor = options.strokeColor;
        mFillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /** Radius in metres. */
    public double getRadius() {
        return mRadius;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
