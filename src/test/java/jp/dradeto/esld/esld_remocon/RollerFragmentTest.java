/*
 * Checks the roller screen of an MQTT device. The pulse count arrives in hexadecimal in @PR
 * frames, and the screen shows it together with rpm, distance and speed derived from it.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollerFragmentTest {
    @Test
    public void pulseCountGivesRpmDistanceAndSpeed() throws Exception {
        Device.Mqtt device = new Device.Mqtt("DD1/1");
        device.open();
        device.change(1);
        // 1388 hex is the 5000 that the count line shows. From that count the screen shows 750
        // rpm, 0 m and 7 km/h.
        device.show("@PR1388;");
        assertEquals("パルスカウント：5000", device.text(R.id.textRoller1));
        assertEquals("回転速度：750 [rpm]", device.text(R.id.textRoller2));
        assertEquals("距離：0 [m]", device.text(R.id.textRoller3));
        assertEquals("速度：7 [km/h]", device.text(R.id.textRoller4));
        // A falling count: rpm keeps its sign, speed does not.
        device.show("@PR3E8;");
        assertEquals("回転速度：-600 [rpm]", device.text(R.id.textRoller2));
        assertEquals("速度：6 [km/h]", device.text(R.id.textRoller4));
        // 1E8480 hex is 2000000, which is enough pulses for the distance to reach 176 m.
        device.show("@PR1E8480;");
        assertEquals("パルスカウント：2000000", device.text(R.id.textRoller1));
        assertEquals("距離：176 [m]", device.text(R.id.textRoller3));
        // Other frames leave the readings alone.
        device.show("@PG1000000000000000;");
        assertEquals("パルスカウント：2000000", device.text(R.id.textRoller1));
        // Turning the phone makes the screen again, from its first page.
        device.screen.recreate();
        // Runs the looper for about 300 ms so the recreated activity is set up before the screen
        // change.
        Phone.waitFor(() -> false, 300);
        device.change(1);
        device.show("@PR1388;");
        assertEquals("パルスカウント：5000", device.text(R.id.textRoller1));
        device.close();
    }
}
