/*
 * Tests of the first OCHINAIV4 screen. Each of three arm-pair components carries the same button
 * ids, and taps send "#PA", "#PR" and "#PT" frames in the slots of that pair's arms. Speed buttons
 * open dialogs whose choice goes out on OK and is kept for the next opening; Cancel sends nothing
 * and drops the choice. A fresh device is opened before each test.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OchinaiV4M1FragmentTest {
    /**
     * The container is looked up first because the button ids repeat in every pair.
     */
    static final int[] PAIRS = {R.id.OchinaiV4M1Component1, R.id.OchinaiV4M1Component2, R.id.OchinaiV4M1Component3};
    Device.Ble device;
    Activity activity;

    @Before
    public void open() throws Exception {
        device = new Device.Ble("OchinaiV4_A");
        activity = device.open();
    }

    /** Taps a button of arm pair p (0–2) and returns the frame the device got. */
    String tap(int p, int id) throws Exception {
        View button = activity.findViewById(PAIRS[p]).findViewById(id);
        button.performClick();
        return device.next();
    }

    /** Taps a speed button, picks item (or keeps the shown one if -1) and presses OK. */
    String pick(int id, int item) throws Exception {
        device.tap(id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) Shadows.shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return device.next();
    }

    @Test
    public void closeAndOpenFillThePairsSlots() throws Exception {
        // 01 closes and 00 opens, while FF leaves an arm as it is. Pair 1 left is slot 3, and pair
        // 2 right is slot 6.
        assertEquals("#PA0101FFFFFFFF;", tap(0, R.id.buttonCloseBoth));
        assertEquals("#PA0000FFFFFFFF;", tap(0, R.id.buttonOpenBoth));
        assertEquals("#PAFFFF01FFFFFF;", tap(1, R.id.buttonCloseLeft));
        assertEquals("#PAFFFFFFFFFF00;", tap(2, R.id.buttonOpenRight));
    }

    @Test
    public void initSendsTheArmNumber() throws Exception {
        // The arm number is pair × 2, plus 1 for the right arm: pair 1 right gives 3.
        assertEquals("#PR0;", tap(0, R.id.buttonLeftInit));
        assertEquals("#PR3;", tap(1, R.id.buttonRightInit));
        assertEquals("#PR4;", tap(2, R.id.buttonLeftInit));
    }

    @Test
    public void stepMovesSendSignedStepsInTheArmsSlot() throws Exception {
        // Steps are signed bytes in the arm's slot, with every other slot 00. Up gives 32 (50), 05
        // and 01; Down gives CE (−50), FB (−5) and FF (−1).
        assertEquals("#PT320000000000;", tap(0, R.id.buttonLeftUpMax));
        assertEquals("#PT000500000000;", tap(0, R.id.buttonRightUpMiddle));
        assertEquals("#PT000001000000;", tap(1, R.id.buttonLeftUpMin));
        assertEquals("#PT00000000CE00;", tap(2, R.id.buttonLeftDownMax));
        assertEquals("#PT0000000000FB;", tap(2, R.id.buttonRightDownMiddle));
        assertEquals("#PT000000FF0000;", tap(1, R.id.buttonRightDownMin));
    }

    @Test
    public void speedPickersSendOnOk() throws Exception {
        assertEquals("#PS7F7F7F7F7F7F;", pick(R.id.buttonArmCloseSpeed, -1));
        // Item 27 sends 64 (100) to every arm, and the next dialog opens on that choice.
        assertEquals("#PD646464646464;", pick(R.id.buttonArmOpenSpeed, 27));
        assertEquals("kept", "#PD646464646464;", pick(R.id.buttonArmOpenSpeed, -1));
        // The stepping dialog opens on the 4KHz entry, which sends 05; item 5, 250Hz, sends 00.
        assertEquals("4KHz shown first", "#PP05;", pick(R.id.buttonSteppingSpeed, -1));
        assertEquals("250Hz", "#PP00;", pick(R.id.buttonSteppingSpeed, 5));
        device.tap(R.id.buttonArmCloseSpeed);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel sends nothing", Collections.emptyList(), device.drain(300));
        assertEquals("the cancelled pick is dropped", "#PS7F7F7F7F7F7F;", pick(R.id.buttonArmCloseSpeed, -1));
    }
}
