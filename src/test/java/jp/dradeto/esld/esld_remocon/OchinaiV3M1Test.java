/*
 * Tests of the first OCHINAIV3 screen: buttons send "#P" frames, speed dialogs send only on OK,
 * seek bars send turntable and head angles, and "@x" replies fill the position and state labels.
 * Multi-arm frames hold six two-digit hex slots, with unit 1 left and right first and FF for arms
 * left unchanged. Angles go out as one signed byte in hex, equal to progress minus 100 degrees.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** OCHINAIV3 (サーボ落ちない君): OchinaiV3M1Fragment, the first screen, over BLE. */
@RunWith(RobolectricTestRunner.class)
public class OchinaiV3M1Test {
    /** Opens the speed picker of a button, picks a speed (127…1) and presses OK or Cancel. */
    static void pick(Device device, int button, int speed, int which) {
        device.tap(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list runs from 127 down to 1, so speed 127 is item 0 and speed 1 is item 126.
        shadowOf(dialog).clickOnItem(127 - speed);
        dialog.getButton(which).performClick();
        Phone.waitFor(() -> false, 0);
    }

    static int background(Device device, int id) {
        // The cast holds only while the view's background is a plain colour.
        return ((ColorDrawable) device.screen.get().findViewById(id).getBackground()).getColor();
    }

    @Test
    public void armButtonsSendUnitArmAndInitCommands() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        device.tap(R.id.buttonV3Open1);
        // Open1 fills unit 1's slots with 00, BrakeLeft2 puts 02 in slot 3, and CloseRight3 puts
        // 01 in slot 6.
        assertEquals("#PS0000FFFFFFFF;", device.next());
        device.tap(R.id.buttonV3BrakeLeft2);
        assertEquals("#PSFFFF02FFFFFF;", device.next());
        device.tap(R.id.buttonV3CloseRight3);
        assertEquals("#PSFFFFFFFFFF01;", device.next());
        device.tap(R.id.buttonV3InitRight2);
        // Init sends the arm index, which is (unit − 1) × 2 plus 1 for the right arm: unit 2 right
        // gives 3.
        assertEquals("#PR3F;", device.next());
    }

    @Test
    public void speedPickersSendOnOkOnly() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        pick(device, R.id.buttonV3SpdRight1, 10, DialogInterface.BUTTON_POSITIVE);
        // Speed 10 is 0A in slot 2, unit 1's right arm.
        assertEquals("#PPFF0AFFFFFFFF;", device.next());
        pick(device, R.id.buttonV3AllArmSpd, 127, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#PP7F7F7F7F7F7F;", device.next());
        pick(device, R.id.buttonHeadSpd, 1, DialogInterface.BUTTON_POSITIVE);
        // Head and turntable speeds go in "#PD" frames tagged H or R.
        assertEquals("#PDH01;", device.next());
        pick(device, R.id.buttonTTSpd, 20, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(device.drain(300).isEmpty());
        device.tap(R.id.buttonTTSpd);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("the cancelled pick is dropped", "#PDR7F;", device.next());
    }

    @Test
    public void turnTableAndHeadBarsSendPositionsAroundCentre() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        SeekBar tt = device.screen.get().findViewById(R.id.seekBarTTPos);
        SeekBar head = device.screen.get().findViewById(R.id.seekBarHeadPos);
        // Both bars run from 0 to 200, with 100 as 0 degrees.
        assertEquals(200, tt.getMax());
        assertEquals(200, head.getMax());
        tt.setProgress(70);
        // Progress 70 is −30°, sent as 256 − 30 = 226, which is E2.
        assertEquals("#PTRE2;", device.next());
        assertEquals("-30°", device.text(R.id.textViewTTPos));
        head.setProgress(200);
        // Progress 200 is 100°, sent as 0x64.
        assertEquals("#PTH64;", device.next());
        assertEquals("100°", device.text(R.id.textViewHeadPos));
    }

    @Test
    public void freeBoxFollowsReportedPositionAndUntickRestoresSpeedThenPosition() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        SeekBar tt = device.screen.get().findViewById(R.id.seekBarTTPos);
        device.show("@xR0032;");   // not free: the bar stays the user's
        assertEquals(100, tt.getProgress());
        device.tap(R.id.checkBoxTTFree);
        // Ticking free sends speed 00.
        assertEquals("#PDR00;", device.next());
        // A free axis follows reports: E2 is −30°, so the bar moves to 70 and no frame is sent
        // back.
        device.show("@xR00E2;");
        assertEquals(70, tt.getProgress());
        assertEquals("-30°", device.text(R.id.textViewTTPos));
        assertTrue(device.drain(300).isEmpty());
        device.tap(R.id.checkBoxTTFree);
        // Unticking sends speed 01 first and then the bar's current position.
        assertEquals("#PDR01;", device.next());
        assertEquals("#PTRE2;", device.next());

        device.tap(R.id.checkBoxHeadFree);
        assertEquals("#PDH00;", device.next());
        // 0x14 is 20°.
        device.show("@xH0014;");
        assertEquals("20°", device.text(R.id.textViewHeadPos));
    }

    @Test
    public void repliesShowPositionNumbersPositionsAndStates() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        // Position numbers show as hex, one slot per arm, with unit 1 left first.
        device.show("@xA0102030405FF;");
        assertEquals("0x01", device.text(R.id.textViewV3LeftPosNo1));
        assertEquals("0xFF", device.text(R.id.textViewV3RightPosNo3));
        device.show("@xP1112131415FF;");
        assertEquals("0x12", device.text(R.id.textViewV3RightPos1));
        assertEquals("0x15", device.text(R.id.textViewV3LeftPos3));

        // State 01 is Stop on white. With the high bit set, the low seven bits are the error code,
        // so 85 is Error(5) and FF is Error(127) on red; 80 is a plain Error, and 07 shows "---".
        device.show("@xS0185800207FF;");
        assertEquals("Stop", device.text(R.id.textViewV3LeftState1));
        assertEquals(Color.WHITE, background(device, R.id.textViewV3LeftState1));
        assertEquals("Error(5)", device.text(R.id.textViewV3RightState1));
        assertEquals(Color.RED, background(device, R.id.textViewV3RightState1));
        assertEquals("Error", device.text(R.id.textViewV3LeftState2));
        assertEquals("---", device.text(R.id.textViewV3LeftState3));
        assertEquals("Error(127)", device.text(R.id.textViewV3RightState3));
    }
}
