/*
 * Drives the LED screen of a BLE device named Orirukun_A. Each LED button sends #L followed by its
 * group and index digits. One more screen change wraps round to the first screen, where Hold sends
 * #CH;.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrirukunLedFragment, the third ORIRUKUN2 screen. */
@RunWith(RobolectricTestRunner.class)
public class OrirukunLedFragmentTest {
    @Test
    public void ledButtonsSendTheirGroupAndIndex() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        ori.change(2);
        ori.tap(R.id.led1_0);
        assertEquals("#L10;", ori.next());
        ori.tap(R.id.led3_5);
        assertEquals("#L35;", ori.next());
        ori.tap(R.id.led7_4);
        assertEquals("#L74;", ori.next());
        ori.change(1);
        ori.tap(R.id.buttonHold);
        assertEquals("Change wraps round to the first screen", "#CH;", ori.next());
    }
}
