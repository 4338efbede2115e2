// Stand-in for the Google Maps Android API (which lives in the Google Play services app, not
// available here), written from the app's callers (MapFragment). Only what the app uses exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * A view that draws its GoogleMap plainly, with no tiles: an equirectangular projection around
 * the camera target, 256 dp per 360 degrees of longitude at zoom 0 and doubling with each zoom
 * level (longitude shrunk by the cosine of the target latitude). Circles are drawn as circles,
 * polylines as lines, visible markers as a dot with their title.
 */
public class MapView extends FrameLayout {
    private static final double METRES_PER_DEGREE = 111320.0;

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /** Calls back once with this view's map, straight away on the calling (UI) thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = mMap.getMapType();
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        canvas.drawColor(dark ? Color.rgb(40, 48, 40) : Color.rgb(236, 232, 224));

        CameraPosition camera = mMap.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        double pxPerDegree = 256.0 * density * Math.pow(2.0, camera.zoom) / 360.0;
        double pxPerMetre = pxPerDegree / METRES_PER_DEGREE;

        for (Polyline line : mMap.getPolylines()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getColor());
            mPaint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), camera, pxPerDegree),
                        y(points.get(i - 1), camera, pxPerDegree),
                        x(points.get(i), camera, pxPerDegree),
                        y(points.get(i), camera, pxPerDegree), mPaint);
            }
        }

        for (Circle circle : mMap.getCircles()) {
            float cx = x(circle.getCenter(), camera, pxPerDegree);
            float cy = y(circle.getCenter(), camera, pxPerDegree);
            float r = Math.max(2.0f, (float) (circle.getRadius() * pxPerMetre));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(circle.getFillColor());
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density);
            mPaint.setColor(circle.getStrokeColor());
            canvas.drawCircle(cx, cy, r, mPaint);
        }

        mPaint.setTextSize(14.0f * density);
        for (Marker marker : mMap.getMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            float mx = x(marker.getPosition(), camera, pxPerDegree);
            float my = y(marker.getPosition(), camera, pxPerDegree);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(mx, my, 6.0f * density, mPaint);
            if (marker.getTitle() != null) {
                mPaint.setColor(dark ? Color.WHITE : Color.BLACK);
                canvas.drawText(marker.getTitle(), mx + 8.0f * density, my - 8.0f * density,
                        mPaint);
            }
        }
    }

    private float x(LatLng p, CameraPosition camera, double pxPerDegree) {
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        return (float) (getWidth() / 2.0
                + (p.longitude - camera.target.longitude) * cos * pxPerDegree);
    }

    private float y(LatLng p, CameraPosition camera, double pxPerDegree) {
        return (float) (getHeight() / 2.0 - (p.latitude - camera.target.latitude) * pxPerDegree);
    }
}
