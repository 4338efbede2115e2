/*
 * Opens the DentyuBox_A device over BLE and checks three things: HirakuV5Fragment is the fragment
 * shown, its four buttons send #HO, #HC, #HL and #HI in tap order, and the hook state reads Close
 * for @H3 and --- for @H7.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 電柱宅配BOX (HIRAKUV5): the single-box screen as a fragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HirakuV5FragmentTest {
    @Test
    public void boxSendsItsFourCommandsAndShowsTheHookState() throws Exception {
        Device.Ble box = new Device.Ble("DentyuBox_A");
        MultiControlActivity activity = box.open();
        assertTrue(activity.mCurrentFragment instanceof HirakuV5Fragment);
        box.tap(R.id.buttonOpen);
        box.tap(R.id.buttonClose);
        box.tap(R.id.buttonLock);
        box.tap(R.id.buttonReset);
        assertEquals("[#HO;, #HC;, #HL;, #HI;]", box.drain(300).toString());
        box.show("@H3;");
        assertEquals("Close", box.text(R.id.textViewState));
        box.show("@H7;");
        assertEquals("---", box.text(R.id.textViewState));
        // The screenshot is taken only when the shots system property is set.
        if (System.getProperty("shots") != null) Phone.screenshot(activity, new File("target/hiraku_v5.png"));
    }
}
