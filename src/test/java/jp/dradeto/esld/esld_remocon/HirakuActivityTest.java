/*
 * Checks the HIRAKU box screen over both BLE and MQTT: each button writes its short #H command,
 * and the digit in an @H status frame sets the state text.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HirakuActivityTest {
    @Test
    public void opensOverBleSendsCommandsAndShowsHookState() throws Exception {
        Device.Ble box = new Device.Ble("Hiraku_A");
        box.open();
        box.tap(R.id.buttonOpen);
        assertEquals("#HO;", box.next());
        box.tap(R.id.buttonLock);
        assertEquals("#HL;", box.next());
        // Digit 2 reads Open here, and digit 5 reads Closing in the MQTT case.
        box.show("@H2;");
        assertEquals("Open", box.text(R.id.textViewState));
        // A frame without its state digit shows the unknown state.
        box.show("@H;");
        assertEquals("---", box.text(R.id.textViewState));
    }

    @Test
    public void opensOverMqtt() throws Exception {
        // The same screen opens from an MQTT topic instead of a BLE name and uses the same frames.
        Device.Mqtt box = new Device.Mqtt("DHIRAKU/7");
        box.open();
        box.tap(R.id.buttonClose);
        assertEquals("#HC;", box.next());
        box.show("@H5;");
        assertEquals("Closing", box.text(R.id.textViewState));
        box.close();
    }
}
