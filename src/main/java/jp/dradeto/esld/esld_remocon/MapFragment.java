/*
 * Shows a hybrid Google map with fixed pole circles and wire lines, plus a marker that follows the
 * drone position received from the connection. onViewCreated creates the MapView and requests the
 * map asynchronously; onMapReady stores the map, centres it on the last known position, draws the
 * fixed overlay and adds a hidden marker. Positions arrive either as text parsed by onReceive or
 * as JSON parsed by onReceiveJson, and both feed SetDroneLocation, which does nothing until both
 * map and marker exist. The lifecycle overrides forward each fragment lifecycle event to the
 * MapView, which needs them to run.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MapFragment extends RemoconFragment
        implements OnMapReadyCallback {
    private GoogleMap mMap = null;
    private Marker mMarker = null;
    private MapView mMapView;
    /**
     * False until the camera has jumped to the first valid fix; reset in onViewCreated so a
     * recreated view recentres once more.
     */
    private boolean mFirst = false;
    /**
     * Camera target used when the map becomes ready; replaced by each valid fix, so a recreated
     * map opens at the last known drone position.
     */
    private LatLng mLastPosition = new LatLng(36.5294644,139.7985936);

    // 新しいインスタンスを生成します。
    public MapFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView = view.findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMapAsync is called.
        mMapView.onCreate(savedInstanceState);
        mFirst = false;
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Zoom 18 is a street-level view; later recentring in SetDroneLocation keeps whatever zoom
        // is current.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastPosition, 18.0f));
        // Needs mMap set above, since drawPole and drawWire add straight to it.
        drawObject();

        // The marker starts hidden; until it exists SetDroneLocation returns early, so fixes
        // arriving before the map is ready are dropped and do not update mLastPosition.
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(36.5294644,139.7985936))
                .visible(false)
                .title("Drone"));
    }

    @Override
    public void onReceive(String data){
        // Expects "PG", a validity digit, then latitude and longitude as 8 hex digits each in
        // units of 1e-7 degrees; find() accepts the match anywhere in the text and uses only the
        // first.
        Pattern pattern = Pattern.compile("PG([01])([0-9A-Fa-f]{8})([0-9A-Fa-f]{8})");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            String pg_valid = matcher.group(1);
            String pg_lat = matcher.group(2);
            String pg_lng = matcher.group(3);

            // A validity digit of 0 hides the marker instead of moving it.
            boolean pg_valid_bool = pg_valid.equals("1");
            // For example "0BEBC200" is 200000000, giving 20.0 degrees; a field of 80000000 or
            // above exceeds int range and parseInt throws NumberFormatException.
            double lat = Integer.parseInt(pg_lat, 16) / 1e7;
            double lng = Integer.parseInt(pg_lng, 16) / 1e7;
            SetDroneLocation(pg_valid_bool, lat, lng);
        }
    }

    @Override
    public void onReceiveJson(JSONObject json) {
        try {
            // RTK has priority: a fix with accuracy of at least 1 is used and the method returns;
            // otherwise the gps object is tried by the same rule, and a missing accuracy counts as
            // 0 and is skipped.
            JSONObject rtk = json.optJSONObject("rtk");
            if (rtk != null) {
                int accuracy = rtk.optInt("accuracy", 0);
                if (accuracy >= 1) {
                    double lat = rtk.optDouble("lat");
                    double lng = rtk.optDouble("lon");
                    SetDroneLocation(true, lat, lng);
                    return;
                }
            }
            JSONObject gps = json.optJSONObject("gps");
            if (gps != null) {
                int accuracy = gps.optInt("accuracy", 0);
                if (accuracy >= 1) {
                    double lat = gps.optDouble("lat");
                    double lng = gps.optDouble("lon");
                    SetDroneLocation(true, lat, lng);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Any exception from JSON access is swallowed, so a malformed message leaves the marker
     * unchanged.
     */
    private void SetDroneLocation(final boolean gps_valid, final double lat, final double lng) {
        // Also covers the time after onDestroy, which clears both fields.
        if (mMap == null || mMarker == null) {
            return;
        }
        // A null position tells the UI runnable to hide the marker.
        final LatLng position = gps_valid ? new LatLng(lat, lng) : null;
        // Marker changes are posted through the activity to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position != null) {
                    mMarker.setPosition(position);
                    mMarker.setVisible(true);
                } else {
                    mMarker.setVisible(false);
                }
            }
        });

        // Invalid fixes leave mLastPosition at the last good value.
        if (gps_valid) {
            mLastPosition = position;
        }
        // Only the first valid fix after the view is created moves the camera; later fixes move
        // only the marker.
        if (gps_valid && !mFirst) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
            mFirst = true;
        }
    }

    // 電柱と電線を地図上に描画する
    private void drawObject() {
        // Arguments are latitude then longitude; each call adds one map object, and all are added
        // again each time onMapReady runs.
        drawPole(34.880304, 139.107888);
        drawPole(34.880301, 139.10781);
        drawPole(34.880403, 139.107937);
        drawPole(34.880405, 139.107763);
        drawPole(34.880566, 139.107883);
        drawPole(34.880569, 139.107786);
        drawPole(34.880851, 139.107901);
        drawPole(34.880874, 139.107849);
        drawPole(34.881188, 139.107865);
        drawPole(34.880772, 139.107701);
        drawPole(34.880751, 139.10779);
        drawPole(34.880806, 139.107784);
        drawPole(34.880892, 139.108232);
        drawPole(34.880951, 139.10826);
        drawPole(34.881402, 139.108318);
        drawPole(34.881037, 139.107762);
        drawPole(34.881446, 139.108217);
        drawPole(34.881418, 139.108156);
        // Each wire here starts where the previous one ended, joining poles into a chain of
        // two-point segments.
        drawWire(34.880304, 139.107888, 34.880566, 139.107893);
        drawWire(34.880566, 139.107893, 34.880851, 139.107901);
        drawWire(34.880301, 139.10781, 34.880569, 139.1078);
        drawWire(34.880569, 139.1078, 34.880874, 139.107874);
        drawWire(34.880874, 139.107874, 34.881188, 139.107865);
        drawWire(34.880772, 139.107701, 34.880951, 139.10826);
        drawWire(34.880892, 139.108232, 34.881446, 139.108217);
        drawWire(34.880403, 139.107937, 34.880405, 139.107763);
        drawWire(34.881402, 139.108318, 34.881037, 139.107762);
        drawWire(34.881402, 139.108318, 34.881418, 139.108156);
        drawWire(34.880806, 139.107784, 34.880751, 139.10779);

        drawPole(36.5295285, 139.7983915);
        drawPole(36.5297495, 139.7982563);
        drawPole(36.5297942, 139.7984441);
        drawPole(36.5297907, 139.7986996);
        drawPole(36.5298173, 139.7986493);
        drawPole(36.5298093, 139.7986362);
        drawPole(36.5295929, 139.7987237);
        drawPole(36.5295644, 139.7987029);
        drawPole(36.5293426, 139.7987727);
        drawPole(36.5293222, 139.7987512);
        drawPole(36.5292729, 139.7985849);
        drawPole(36.5293119, 139.7985678);
        drawWire(36.5293426, 139.7987727, 36.5293119, 139.7985678);
        drawWire(36.5293222, 139.7987512, 36.5298093, 139.7986362);
        drawWire(36.5297495, 139.7982563, 36.5297907, 139.7986996);
        drawWire(36.5297942, 139.7984441, 36.5292729, 139.7985849);
        drawWire(36.5293426, 139.7987727, 36.5293119, 139.7985678);

        drawWire(36.5295285, 139.7983915, 36.5297495, 139.7982563);
        drawWire(36.5295285, 139.7983915, 36.5295929, 139.7987237);
        drawWire(36.5293222, 139.7987512, 36.5297907, 139.7986996);
        drawWire(36.5298173, 139.7986493, 36.5297495, 139.7982563);

        drawPole(36.5293343, 139.7981725);
        drawPole(36.5295, 139.7981695);
        drawPole(36.5291435, 139.7984719);
        drawPole(36.5288995, 139.7986637);
        drawPole(36.528543, 139.798932);
        drawPole(36.5283814, 139.7990359);
        drawWire(36.5295, 139.7981695, 36.529134, 139.798453);
        drawWire(36.529134, 139.798453, 36.528889, 139.798643);
        drawWire(36.528889, 139.798643, 36.528535, 139.798917);
        drawWire(36.528535, 139.798917, 36.5283814, 139.7990359);

        // This group adds poles only; no wire calls join them.
        drawPole(36.529798, 139.798978);
        drawPole(36.5297492, 139.7989897);
        drawPole(36.5297005, 139.7990014);
        drawPole(36.5296517, 139.7990131);
        drawPole(36.5296029, 139.7990248);
        drawPole(36.5295959, 139.7989706);
        drawPole(36.5295889, 139.7989164);
        drawPole(36.5295819, 139.7988621);
        drawPole(36.5295749, 139.7988079);
        drawPole(36.5296208, 139.7987995);
        drawPole(36.5296668, 139.7987911);
        drawPole(36.5297127, 139.7987827);
        drawPole(36.5297586, 139.7987743);
        drawPole(36.5297685, 139.7988252);
        drawPole(36.5297783, 139.7988762);
        drawPole(36.5297882, 139.7989271);

        drawWire(34.738994, 135.573676, 34.738901, 135.573623);
        drawWire(34.738901, 135.573623, 34.73899, 135.573746);

        drawPole(34.8812066, 139.1081913);
        drawPole(34.8811662, 139.108528);
        drawPole(34.8811516, 139.1088464);
        drawPole(34.8811137, 139.1091616);
        drawPole(34.881037, 139.1096295);
        drawPole(34.8809333, 139.1100678);
        drawPole(34.8808107, 139.1102549);
        drawPole(34.8804094, 139.1098839);
        drawPole(34.8798692, 139.1094424);
        drawPole(34.8793946, 139.1090792);
        drawPole(34.8790352, 139.1087597);
        drawPole(34.8786817, 139.1085883);
        drawPole(34.878451, 139.1084236);

        // These twelve segments follow one another end to start, forming one continuous line
        // through the run of poles above.
        drawWire(34.8812066, 139.1081913, 34.8811453, 139.1085132);
        drawWire(34.8811453, 139.1085132, 34.8811259, 139.108835);
        drawWire(34.8811259, 139.108835, 34.8810868, 139.1091469);
        drawWire(34.8810868, 139.1091469, 34.881006, 139.1096081);
        drawWire(34.881006, 139.1096081, 34.8809333, 139.1100678);
        drawWire(34.8809333, 139.1100678, 34.8808107, 139.1102549);
        drawWire(34.8808107, 139.1102549, 34.8803986, 139.1098593);
        drawWire(34.8803986, 139.1098593, 34.8798884, 139.1094048);
        drawWire(34.8798884, 139.1094048, 34.8794195, 139.1090441);
        drawWire(34.8794195, 139.1090441, 34.8790453, 139.1087435);
        drawWire(34.8790453, 139.1087435, 34.8786758, 139.1085649);
        drawWire(34.8786758, 139.1085649, 34.878451, 139.1084236);
    }

    /**
     * y is latitude and x longitude; the radius is in metres, so each pole is a circle one metre
     * across with a red outline and black fill.
     */
    private void drawPole(double y, double x) {
        mMap.addCircle(new CircleOptions()
                .center(new LatLng(y, x))
                .radius(0.5)
                .strokeColor(Color.RED)
                .fillColor(Color.BLACK));
    }

    /**
     * Width is in screen pixels, so wires keep the same thickness at any zoom.
     */
    private void drawWire(double y1, double x1, double y2, double x2) {
        mMap.addPolyline(new PolylineOptions()
                .add(new LatLng(y1, x1), new LatLng(y2, x2))
                .width(5)
                .color(Color.YELLOW));
    }

    //---------------------------------------------------------------------
    // ライフサイクル
    //---------------------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle callback below is forwarded to mMapView after the fragment's own
        // handling.
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing map and marker first makes any later SetDroneLocation return early instead of
        // touching a destroyed map.
        mMap = null;
        mMarker = null;
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // MapView writes its own state into the same bundle that onViewCreated later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(b);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
