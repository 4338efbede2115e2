/*
 * Robolectric tests for the Ochinaikun screen over BLE: each button tap must send its one '#O'
 * frame, and '@O' replies with a left and a right state digit must set the two state labels.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OCHINAI (軽量版落ちない君): OchinaikunActivity over BLE. */
@RunWith(RobolectricTestRunner.class)
public class OchinaikunActivityTest {
    @Test
    public void buttonsSendLeftRightOnlyCloseAndResetCommands() throws Exception {
        // Buttons and frames pair by index; next() takes the single frame each tap sends.
        Device.Ble device = new Device.Ble("Ochinaikun_A");
        device.open();
        int[] buttons = {R.id.buttonLeftOpen, R.id.buttonLeftClose, R.id.buttonRightOpen, R.id.buttonRightClose,
                R.id.buttonLeftOnlyOpen, R.id.buttonRightOnlyOpen, R.id.buttonClose, R.id.buttonReset};
        String[] frames = {"#OL1;", "#OL0;", "#OR1;", "#OR0;", "#OB1;", "#OB2;", "#OB0;", "#OI;"};
        for (int i = 0; i < buttons.length; i++) {
            device.tap(buttons[i]);
            assertEquals(frames[i], device.next());
        }
    }

    @Test
    public void showsLeftAndRightHookStates() throws Exception {
        Device.Ble device = new Device.Ble("Ochinaikun_B");
        device.open();
        // Left digit 2 shows Open and right digit 3 shows Close.
        device.show("@O23;");
        assertEquals("Open", device.text(R.id.textViewLeftState));
        assertEquals("Close", device.text(R.id.textViewRightState));
        // 9 is Error; 7 has no name and shows "---".
        device.show("@O97;");
        assertEquals("Error", device.text(R.id.textViewLeftState));
        assertEquals("---", device.text(R.id.textViewRightState));
        // A frame with only the left digit leaves the right side unknown.
        device.show("@O2;");
        assertEquals("Open", device.text(R.id.textViewLeftState));
        assertEquals("---", device.text(R.id.textViewRightState));
    }
}
