/*
 * Drives the four-tier HIRAKUV2 box screen over BLE and MQTT. Hook buttons write #H commands, and
 * @H frames carry one digit per hook. Tier arm buttons write a #PS frame with one byte per arm,
 * and a dialog picks one speed for all arms. @PS and @PA frames set each arm's state text and its
 * colour, which color reads so states can be checked as red, blue or black.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 4段宅配BOX (HIRAKUV2): hooks, three tiers of arms, inits, speed picker and their states. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HirakuV2ActivityTest {
    /**
     * Reads from the screen the device currently shows, so it works only after open.
     */
    static int color(Device box, int id) {
        return ((TextView) box.screen.get().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void hooksSendTheirCommandsAndShowBothHookStates() throws Exception {
        Device.Ble box = new Device.Ble("4dan_A");
        HirakuV2Activity activity = box.open();
        box.tap(R.id.buttonOpen);
        box.tap(R.id.buttonLeftClose);
        box.tap(R.id.buttonReset);
        // drain keeps write order: open both, close left, reset both.
        assertEquals("[#HOB;, #HCL;, #HIB;]", box.drain(300).toString());
        // The first digit is the left hook and the second the right: 2 reads Open and 4 Opening.
        box.show("@H24;");
        assertEquals("Open", box.text(R.id.textViewLeftState));
        assertEquals("Opening", box.text(R.id.textViewRightState));
        // 9 reads Error, and 7 has no name, so the right hook shows ---.
        box.show("@H97;");
        assertEquals("Error", box.text(R.id.textViewLeftState));
        assertEquals("---", box.text(R.id.textViewRightState));
        // A one-digit frame sets only the left hook, and the right falls back to ---.
        box.show("@H2;");
        assertEquals("Open", box.text(R.id.textViewLeftState));
        assertEquals("---", box.text(R.id.textViewRightState));
        // The screenshot is taken only when the shots system property is set.
        if (System.getProperty("shots") != null) Phone.screenshot(activity, new File("target/hiraku_v2.png"));
    }

    @Test
    public void tierArmsAndInitsSendTheirSlots() throws Exception {
        Device.Ble box = new Device.Ble("4dan_A");
        box.open();
        box.tap(R.id.buttonMiddleOpen2);
        box.tap(R.id.buttonMiddleClose3);
        box.tap(R.id.buttonMiddleLeftOpen1);
        box.tap(R.id.buttonMiddleRightClose2);
        box.tap(R.id.buttonMiddleRightInit3);
        // Arm bytes run left1, right1, left2, right2, left3, right3, with 00 for open, 01 for
        // close and FF filling the arms a button doesn't touch. So Open2 puts 00 in both tier-2
        // bytes, and RightClose2 puts 01 in the fourth byte. The init button writes a #PR frame
        // instead.
        assertEquals("[#PSFFFF0000FFFF;, #PSFFFFFFFF0101;, #PS00FFFFFFFFFF;, #PSFFFFFF01FFFF;, #PR5F;]",
                box.drain(300).toString());
    }

    @Test
    public void speedPickerSendsTheChosenSpeedToAllArmsAndKeepsItOnCancel() throws Exception {
        Device.Ble box = new Device.Ble("4dan_A");
        box.open();
        box.tap(R.id.buttonSpeed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list runs from 127 down to 1, so item i stands for speed 127 - i.
        assertEquals("127", dialog.getListView().getItemAtPosition(0));
        assertEquals("1", dialog.getListView().getItemAtPosition(126));
        // Item 27 is speed 127 - 27 = 100, sent as hex 64 once per arm, six times.
        shadowOf(dialog).clickOnItem(27);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("#PP646464646464;", box.next());
        box.tap(R.id.buttonSpeed);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(27, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(117);
        // Cancel drops the pick of item 117, so the next OK resends 100.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        box.tap(R.id.buttonSpeed);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("#PP646464646464;", box.next());
    }

    @Test
    public void armStatesShowPositionWhenStoppedAndErrorsInRed() throws Exception {
        Device.Ble box = new Device.Ble("4dan_A");
        box.open();
        // With no arm position known yet, a stopped arm reads Stop in blue.
        box.show("@PS010100000000;");
        assertEquals("Stop", box.text(R.id.textViewMiddleLeftState1));
        assertEquals(Color.BLUE, color(box, R.id.textViewMiddleLeftState1));
        // Once a @PA frame has arrived, stopped arms read Open or Close instead of Stop, still in
        // blue. Moving arms are black and error states red.
        box.show("@PA0001FF000000;");
        box.show("@PS0101048083FF;");
        assertEquals("Open", box.text(R.id.textViewMiddleLeftState1));
        assertEquals("Close", box.text(R.id.textViewMiddleRightState1));
        assertEquals(Color.BLUE, color(box, R.id.textViewMiddleRightState1));
        assertEquals("Moving", box.text(R.id.textViewMiddleLeftState2));
        assertEquals(Color.BLACK, color(box, R.id.textViewMiddleLeftState2));
        assertEquals("Error", box.text(R.id.textViewMiddleRightState2));
        assertEquals("Move Timeout", box.text(R.id.textViewMiddleLeftState3));
        assertEquals("I2C Error", box.text(R.id.textViewMiddleRightState3));
        assertEquals(Color.RED, color(box, R.id.textViewMiddleRightState3));
    }

    @Test
    public void opensOverMqtt() throws Exception {
        Device.Mqtt box = new Device.Mqtt("D4DAN/1");
        box.open();
        box.tap(R.id.buttonRightOpen);
        assertEquals("#HOR;", box.next());
        // Over MQTT, digit 3 reads Close for the left hook.
        box.show("@H32;");
        assertEquals("Close", box.text(R.id.textViewLeftState));
        box.close();
    }
}
