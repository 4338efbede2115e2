/*
 * Robolectric tests for the six-arm OchinaiV6 screen, built on the SixArms base with its device,
 * helpers and shared test bodies, which take this screen's arm indexes and frames. Touches on
 * per-arm and group buttons are checked against the '#PT' frames the device receives, one digit
 * per arm in arm order, including which frames repeat while a button is held. Replies fed through
 * device.show are checked against the per-arm state texts, check boxes, ToF readings, bars, switch
 * marks and colours.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OchinaiV6FragmentTest extends SixArms {
    /**
     * Device name the shared SixArms tests open; the V6.5 test notes that this name is matched
     * against each screen's pattern.
     */
    @Override
    String name() {
        return "OchinaiV6_A";
    }

    @Test
    public void armButtonsSendCloseOpenInitWithArmNumber() throws Exception {
        // Arm indexes 1, 2 and 4 go to the shared arm-button test, where the V6.5 screen passes 0,
        // 5 and 3.
        armButtonsSendCloseOpenInitWithArmNumber(1, 2, 4);
    }

    @Test
    public void armStepHoldsRepeatWhileAnyArmMovesAndReleaseStopsThatArm() throws Exception {
        // Step up on arm 0 writes 1 into the first of the six digits.
        touch(arm(0, R.id.buttonStepUp), MotionEvent.ACTION_DOWN);
        assertEquals("#PT100000;", device.next());
        // Step down on arm 3 writes 2 into the fourth digit while arm 0's 1 stays, so one frame
        // carries every held arm.
        touch(arm(3, R.id.buttonStepDown), MotionEvent.ACTION_DOWN);
        assertEquals("#PT100200;", device.next());
        // Releasing arm 0 clears only its digit; arm 3 is still held, so the frame keeps coming.
        touch(arm(0, R.id.buttonStepUp), MotionEvent.ACTION_UP);
        assertEquals("#PT000200;", device.next());
        assertEquals("repeated while held", "#PT000200;", device.next());
        touch(arm(3, R.id.buttonStepDown), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        // Once the last held arm is released the all-zero frame goes out, and nothing more arrives
        // in the 1200 drain window.
        assertEquals(Collections.emptyList(), device.drain(1200));
    }

    @Test
    public void groupHoldsDriveCheckedArmsAndReleaseStopsAll() throws Exception {
        // Checking arms 1 and 2 makes them the targets of the group buttons below.
        arm(1, R.id.checkBoxClose).performClick();
        arm(2, R.id.checkBoxClose).performClick();
        // Arm 5 is held by its own step-down button and is never released in this test.
        touch(arm(5, R.id.buttonStepDown), MotionEvent.ACTION_DOWN);
        assertEquals("#PT000002;", device.next());
        touch(activity.findViewById(R.id.buttonUpMaxAll), MotionEvent.ACTION_DOWN);
        // Up-max-all puts 1 into the checked arms' digits; arm 5's 2 comes from its own hold.
        assertEquals("unchecked arm keeps its mode", "#PT011002;", device.next());
        touch(activity.findViewById(R.id.buttonUpMaxAll), MotionEvent.ACTION_UP);
        // The group release zeroes arm 5 too, though its own button is still down, and its 2 does
        // not come back in the later group frames.
        assertEquals("release stops every arm", "#PT000000;", device.next());
        touch(activity.findViewById(R.id.buttonDownMaxAll), MotionEvent.ACTION_DOWN);
        // Down-max-all uses code 2 and auto-upside code 3, again only in the checked arms' digits.
        assertEquals("#PT022000;", device.next());
        touch(activity.findViewById(R.id.buttonDownMaxAll), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        touch(activity.findViewById(R.id.buttonAutoUpside), MotionEvent.ACTION_DOWN);
        assertEquals("#PT033000;", device.next());
        touch(activity.findViewById(R.id.buttonAutoUpside), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
    }

    @Test
    public void allStopInitsEveryArmAndStopsStepping() throws Exception {
        // Arm 2 and the frame with only its digit set to 1 go to the shared all-stop test.
        allStopInitsEveryArmAndStopsStepping(2, "#PT001000;");
    }

    @Test
    public void speedPickerSendsOnOkAndKeepsTheChoice() throws Exception {
        // Arm 2 goes to the shared speed-picker test.
        speedPickerSendsOnOkAndKeepsTheChoice(2);
    }

    @Test
    public void stateTofAndSwitchRepliesShowPerArm() throws Exception {
        // The reply carries two hex characters per arm: 11 Close, E2 TIMEOUT, 00 Init, 10 Open, 00
        // Init and FF CAN ERR.
        device.show("@PS11E2001000FF;");
        assertEquals(Arrays.asList("Close", "TIMEOUT", "Init", "Open", "Init", "CAN ERR"), Arrays.asList(
                text(0, R.id.textViewState), text(1, R.id.textViewState), text(2, R.id.textViewState),
                text(3, R.id.textViewState), text(4, R.id.textViewState), text(5, R.id.textViewState)));
        // The Close state on arm 0 ticks its close check box.
        assertTrue(this.<CheckBox>arm(0, R.id.checkBoxClose).isChecked());
        assertEquals(Color.RED, this.<TextView>arm(1, R.id.textViewState).getCurrentTextColor());

        // ToF pairs: arm 0's 80 is 128 in decimal and sets its bar to 50, and arm 1's FF sets its
        // bar to 100.
        device.show("@PT80FF00000000;");
        assertEquals("128", text(0, R.id.textViewTofUp));
        assertEquals(50, this.<SeekBar>arm(0, R.id.seekBarTofUp).getProgress());
        assertEquals(100, this.<SeekBar>arm(1, R.id.seekBarTofUp).getProgress());

        // Switch pairs: arm 0's 23 lights all three marks with a magenta error, arm 1's 00 lights
        // none, arm 2's 10 and arm 3's F0 colour the error mark 0xFFFFA500 and red, and arm 5's 01
        // lights only the down switch.
        device.show("@PW230010F00001;");
        assertEquals("●●●", text(0, R.id.viewUpSw) + text(0, R.id.viewDownSw) + text(0, R.id.viewMotorError));
        assertEquals(Color.MAGENTA, this.<TextView>arm(0, R.id.viewMotorError).getCurrentTextColor());
        assertEquals("○○○", text(1, R.id.viewUpSw) + text(1, R.id.viewDownSw) + text(1, R.id.viewMotorError));
        assertEquals(0xFFFFA500, this.<TextView>arm(2, R.id.viewMotorError).getCurrentTextColor());
        assertEquals(Color.RED, this.<TextView>arm(3, R.id.viewMotorError).getCurrentTextColor());
        assertEquals("○●○", text(5, R.id.viewUpSw) + text(5, R.id.viewDownSw) + text(5, R.id.viewMotorError));
    }
}
