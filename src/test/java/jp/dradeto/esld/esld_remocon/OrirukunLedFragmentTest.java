package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrirukunLedFragment, the third ORIRUKUN2 screen. */
@RunWith(RobolectricTestRunner.class)
public class OrirukunLedFragmentTest {
    @Test
    public void ledButtonsSendTheirGroupAndIndex() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        Activity activity = ori.open();
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.menuitem_Change);
            Phone.waitFor(() -> false, 100);
        }
        ori.tap(R.id.led1_0);
        assertEquals("#L10;", ori.next());
        ori.tap(R.id.led3_5);
        assertEquals("#L35;", ori.next());
        ori.tap(R.id.led7_4);
        assertEquals("#L74;", ori.next());
        shadowOf(activity).clickMenuItem(R.id.menuitem_Change);
        Phone.waitFor(() -> false, 100);
        ori.tap(R.id.buttonHold);
        assertEquals("Change wraps round to the first screen", "#CH;", ori.next());
    }
}
