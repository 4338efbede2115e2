/*
 * Tests of the OCHINAIV5 screen for device "OchinaiV5_A", using the device, activity, arm, touch
 * and text members inherited from SixArms. A held arm button sends a "#PT" frame with one digit
 * per arm: 0 stop, 1 up, 2 down, 3 auto. It repeats that frame until release, a swipe or Reset,
 * each of which sends one all-stop frame. "@PS" state reports and "@PT" ToF reports carry two hex
 * digits per arm and fill each arm's label, Close box and bar.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OchinaiV5FragmentTest extends SixArms {
    @Override
    String name() {
        return "OchinaiV5_A";
    }

    @Test
    public void armButtonsSendCloseOpenInitWithArmNumber() throws Exception {
        armButtonsSendCloseOpenInitWithArmNumber(0, 3, 5);
    }

    @Test
    public void armHoldRepeatsSteppingModeUntilReleaseOrSwipe() throws Exception {
        touch(arm(2, R.id.buttonUpMax), MotionEvent.ACTION_DOWN);
        // Arm 2 moving up sets digit 3 to 1.
        assertEquals("#PT001000;", device.next());
        assertEquals("repeated while held", "#PT001000;", device.next());
        touch(arm(2, R.id.buttonUpMax), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        // The release frame goes out once; 1.2 s of silence shows the repeat has ended.
        assertEquals("all stop is not repeated", Collections.emptyList(), device.drain(1200));
        touch(arm(1, R.id.buttonDownMax), MotionEvent.ACTION_DOWN);
        // Arm 1 moving down sets digit 2 to 2.
        assertEquals("#PT020000;", device.next());
        touch(arm(1, R.id.buttonDownMax), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        device.swipe(arm(2, R.id.buttonUpMax), -80);
        List<String> frames = device.drain(1200);
        // Only the first and last frames are checked; the number of repeats in between is not.
        assertEquals("a swipe from the hold stops the arm", Arrays.asList("#PT001000;", "#PT000000;"),
                Arrays.asList(frames.get(0), frames.get(frames.size() - 1)));
    }

    @Test
    public void groupHoldsDriveCheckedArmsAndReleaseStopsThem() throws Exception {
        // Ticking the Close boxes of arms 0 and 4 makes them the arms the All and Auto buttons
        // drive.
        arm(0, R.id.checkBoxClose).performClick();
        arm(4, R.id.checkBoxClose).performClick();
        int[] buttons = {R.id.buttonUpMaxAll, R.id.buttonDownMaxAll, R.id.buttonAuto};
        String[] held = {"#PT100010;", "#PT200020;", "#PT300030;"};
        for (int i = 0; i < buttons.length; i++) {
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_DOWN);
            assertEquals(held[i], device.next());
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_UP);
            assertEquals(held[i] + " released", "#PT000000;", device.next());
        }
    }

    @Test
    public void resetStopsEveryArm() throws Exception {
        touch(arm(1, R.id.buttonUpMax), MotionEvent.ACTION_DOWN);
        assertEquals("#PT010000;", device.next());
        // Reset sends all-stop and ends the repeat started by a hold that is never released.
        device.tap(R.id.buttonReset);
        assertEquals("#PT000000;", device.next());
        assertEquals(Collections.emptyList(), device.drain(1200));
    }

    @Test
    public void speedPickerSendsChosenIndexOnOk() throws Exception {
        device.tap(R.id.buttonSpeed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 goes out as its index.
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("#PS3;", device.next());
        device.tap(R.id.buttonSpeed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel sends nothing", Collections.emptyList(), device.drain(300));
    }

    @Test
    public void stateAndTofRepliesShowPerArm() throws Exception {
        // Per arm, 11 is Close, 00 Init, 02 Move, E2 TIMEOUT, FF I2C ERR and 10 Open.
        device.show("@PS110002E2FF10;");
        assertEquals(Arrays.asList("Close", "Init", "Move", "TIMEOUT", "I2C ERR", "Open"), Arrays.asList(
                text(0, R.id.textViewState), text(1, R.id.textViewState), text(2, R.id.textViewState),
                text(3, R.id.textViewState), text(4, R.id.textViewState), text(5, R.id.textViewState)));
        // A Close state ticks the box.
        assertTrue("closed arm checked", this.<CheckBox>arm(0, R.id.checkBoxClose).isChecked());
        assertFalse(this.<CheckBox>arm(5, R.id.checkBoxClose).isChecked());
        // A repeated state keeps what the user set; a changed state sets the box again.
        arm(0, R.id.checkBoxClose).performClick();
        device.show("@PS110002E2FF10;");
        assertFalse(this.<CheckBox>arm(0, R.id.checkBoxClose).isChecked());
        // Arm 0 changes to Open and stays unticked; arm 5 changes to Close and gets ticked.
        device.show("@PS100000000011;");
        assertFalse(this.<CheckBox>arm(0, R.id.checkBoxClose).isChecked());
        assertTrue(this.<CheckBox>arm(5, R.id.checkBoxClose).isChecked());

        // Arm 0's 80 shows as the text "80" and puts its bar at 50; arm 1's FF puts its bar at
        // 100.
        device.show("@PT80FF00000000;");
        assertEquals("80", text(0, R.id.textViewTof));
        assertEquals(50, this.<SeekBar>arm(0, R.id.seekBarTof).getProgress());
        assertEquals(100, this.<SeekBar>arm(1, R.id.seekBarTof).getProgress());
    }

}
