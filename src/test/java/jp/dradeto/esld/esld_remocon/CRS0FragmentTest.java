/*
 * Opens a simulated MQTT device on topic DD1/1 and moves two fragments on with the Change menu
 * item. It then checks that letter buttons send "#B" plus the letter and pad buttons send "#P"
 * plus the pad's two digits, one frame per tap in order.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRS0FragmentTest {
    @Test
    public void letterAndPadButtonsSendTheirCommands() throws Exception {
        Device.Mqtt device = new Device.Mqtt("DD1/1");
        device.open();
        device.change(1);
        device.change(1);
        device.tap(R.id.btn_A);
        assertEquals("#BA;", device.next());
        device.tap(R.id.btn_00);
        assertEquals("#P00;", device.next());
        device.tap(R.id.btn_12);
        assertEquals("#P12;", device.next());
        device.tap(R.id.btn_22);
        assertEquals("#P22;", device.next());
        device.tap(R.id.btn_D);
        assertEquals("#BD;", device.next());
        device.close();
    }
}
