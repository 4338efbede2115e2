/*
 * Robolectric tests of the map screen. Each test opens a device, takes the GoogleMap from the map
 * view and feeds replies through show, then checks the drone marker and the camera. Position
 * frames are built by pg, and JSON fixes are sent as raw text. Positions are compared with
 * assertAt to one step of the frame's resolution. The tests need map to return the map at once, so
 * the helpers run in the order open, optional change, then map.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {
    /** The map of the map view on screen. */
    static GoogleMap map(Device device) {
        // One-element array so the lambda can store the map; if the callback has not run by the
        // time getMapAsync returns, null comes back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) device.screen.get().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static String pg(int valid, double lat, double lng) {
        // Builds "@PG", the valid flag, then latitude and longitude in units of 1e-7 degree as
        // eight hex digits each; for example 34.8805 rounds to 348805000, written 14CA5788.
        return String.format("@PG%d%08X%08X;", valid, Math.round(lat * 1e7), Math.round(lng * 1e7));
    }

    static void assertAt(double lat, double lng, LatLng p) {
        // The tolerance equals one unit of the frame's 1e-7 degree resolution.
        assertEquals(lat, p.latitude, 1e-7);
        assertEquals(lng, p.longitude, 1e-7);
    }

    @Test
    public void design01PgFixShowsDroneCentresOnceAndInvalidFixHidesIt() throws Exception {
        Device.Mqtt device = new Device.Mqtt("DD1/1");
        device.open();
        GoogleMap map = map(device);
        // The map opens in hybrid type with its fixed circles and lines already drawn, and the
        // drone marker comes first, hidden until a valid fix.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(65, map.getCircles().size());
        assertEquals(38, map.getPolylines().size());
        Marker drone = map.getMarkers().get(0);
        assertEquals("Drone", drone.getTitle());
        assertFalse(drone.isVisible());

        // The first valid fix shows the marker and centres the camera on it at zoom 18.
        device.show(pg(1, 34.8805, 139.1079));
        assertTrue(drone.isVisible());
        assertAt(34.8805, 139.1079, drone.getPosition());
        assertAt(34.8805, 139.1079, map.getCameraPosition().target);
        assertEquals(18.0f, map.getCameraPosition().zoom, 0);
        // A later fix moves only the marker; the camera stays on the first fix.
        device.show(pg(1, 34.8808, 139.1080));
        assertAt(34.8808, 139.1080, drone.getPosition());
        assertAt(34.8805, 139.1079, map.getCameraPosition().target);
        Phone.screenshot(device.screen.get(), new File("target/map-design01.png"));

        // Flag 0 hides the marker and leaves it at the last valid fix rather than at the new
        // coordinates.
        device.show(pg(0, 34.8810, 139.1081));
        assertFalse(drone.isVisible());
        assertAt(34.8808, 139.1080, drone.getPosition());
        device.close();
    }

    @Test
    public void droneJsonFixPrefersRtkAndReopenedMapStartsAtLastFix() throws Exception {
        Device.Mqtt device = new DroneStateFragmentTest.Drone();
        device.open();
        // On this device the map is fragment 1.
        device.change(1);
        GoogleMap map = map(device);
        Marker drone = map.getMarkers().get(0);
        // An RTK accuracy of 0 falls back to the GPS fix.
        device.show("{\"rtk\":{\"accuracy\":0,\"lat\":1,\"lon\":2},\"gps\":{\"accuracy\":1,\"lat\":34.8811,\"lon\":139.1082}}");
        assertTrue(drone.isVisible());
        assertAt(34.8811, 139.1082, drone.getPosition());
        // A non-zero RTK accuracy wins over GPS even when GPS also reports one.
        device.show("{\"rtk\":{\"accuracy\":2,\"lat\":34.8812,\"lon\":139.1083},\"gps\":{\"accuracy\":1,\"lat\":1,\"lon\":2}}");
        assertAt(34.8812, 139.1083, drone.getPosition());
        // With both accuracies at 0 the marker neither hides nor moves.
        device.show("{\"rtk\":{\"accuracy\":0},\"gps\":{\"accuracy\":0,\"lat\":1,\"lon\":2}}");
        assertTrue(drone.isVisible());
        assertAt(34.8812, 139.1083, drone.getPosition());

        // After change(4) the screen holds a fresh map: its camera starts at the last fix, but its
        // marker stays hidden until a new fix arrives.
        device.change(4);
        GoogleMap reopened = map(device);
        assertAt(34.8812, 139.1083, reopened.getCameraPosition().target);
        assertFalse(reopened.getMarkers().get(0).isVisible());
        device.close();
    }

    @Test
    public void ochinaiV7ShowsTheMapSecond() throws Exception {
        Device.Mqtt device = new Device.Mqtt("DO7/61");
        device.open();
        // This device has no map on its first screen; the map appears after change(1).
        assertNull(device.screen.get().findViewById(R.id.map));
        device.change(1);
        device.show(pg(1, 36.5295, 139.7986));
        assertAt(36.5295, 139.7986, map(device).getMarkers().get(0).getPosition());
        device.close();
    }
}
