/*
 * Drives the drone's localization screen over MQTT and checks each published command and the
 * localization text. Each button tap must publish exactly the JSON command asserted after it. Each
 * incoming state frame must show its localization object, on its own line, in text01. The Drone
 * helper from DroneStateFragmentTest plays the device on the broker, so open and close bracket the
 * steps.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DroneLocalizationFragmentTest {
    @Test
    public void selectsMapsSetsPositionAndShowsLocalization() throws Exception {
        Device.Mqtt drone = new DroneStateFragmentTest.Drone();
        drone.open();
        // Switches to screen 3, where the map and position buttons sit; the taps below look up
        // views on that screen.
        drone.change(3);
        drone.tap(R.id.buttonSelectMap1);
        assertEquals("{\"command\":\"localization.select_map\",\"name\":\"izu_main\",\"revision\":\"1\"}", drone.next());
        drone.tap(R.id.buttonSelectMap2);
        assertEquals("{\"command\":\"localization.select_map\",\"name\":\"izu_loop1\",\"revision\":\"1\"}", drone.next());
        drone.tap(R.id.buttonUnselectMap);
        assertEquals("{\"command\":\"localization.unselect_map\"}", drone.next());
        drone.tap(R.id.buttonSetPosition1);
        assertEquals("{\"command\":\"localization.set_position\",\"tracking\":true,\"position\":123.456}", drone.next());
        drone.tap(R.id.buttonSetPosition2);
        assertEquals("{\"command\":\"localization.set_position\",\"tracking\":false}", drone.next());

        drone.show("{\"counter\":3,\"localization\":{\"map\":\"izu_main\",\"position\":12.5,\"tracking\":true}}");
        assertEquals("{\"map\":\"izu_main\",\"position\":12.5,\"tracking\":true}\n", drone.text(R.id.text01));
        // A state with no localization object leaves only the trailing newline, so the earlier map
        // line is cleared rather than kept.
        drone.show("{\"counter\":4}");
        assertEquals("\n", drone.text(R.id.text01));
        drone.close();
    }
}
