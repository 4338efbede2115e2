/*
 * Robolectric tests for the six-arm OchinaiV6.5 screen on the same SixArms base as the V6 tests.
 * Holds on per-arm and group buttons are checked against the '#PT' frames, one digit per arm,
 * where this screen adds wave, ToF and step modes. Replies are checked against per-arm states, ToF
 * text, five switch and error marks, and step positions, which arrive as two frames that each fill
 * three arms.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OchinaiV6_5FragmentTest extends SixArms {
    @Override
    String name() {
        // "OchinaiV6.5_A" matches only the V6.5 pattern; "OchinaiV6_5_A" would match V6 too.
        return "OchinaiV6.5_A";
    }

    @Test
    public void armButtonsSendCloseOpenInitWithArmNumber() throws Exception {
        // Arm indexes 0, 5 and 3, against 1, 2 and 4 in the V6 test.
        armButtonsSendCloseOpenInitWithArmNumber(0, 5, 3);
    }

    @Test
    public void armHoldsRepeatStepAndWaveModesUntilRelease() throws Exception {
        // Auto-wave on arm 0 writes mode 4 into its digit.
        touch(arm(0, R.id.buttonAutoWave), MotionEvent.ACTION_DOWN);
        assertEquals("#PT400000;", device.next());
        // Step down on arm 4 adds 2 in the fifth digit while arm 0's 4 stays.
        touch(arm(4, R.id.buttonStepDown), MotionEvent.ACTION_DOWN);
        assertEquals("#PT400020;", device.next());
        // Releasing arm 0 leaves only arm 4's digit, which repeats while arm 4 is held.
        touch(arm(0, R.id.buttonAutoWave), MotionEvent.ACTION_UP);
        assertEquals("#PT000020;", device.next());
        assertEquals("repeated while held", "#PT000020;", device.next());
        touch(arm(4, R.id.buttonStepDown), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        // A single hold on its own: step up on arm 1 is 1, and its release sends the all-zero
        // frame.
        touch(arm(1, R.id.buttonStepUp), MotionEvent.ACTION_DOWN);
        assertEquals("#PT010000;", device.next());
        touch(arm(1, R.id.buttonStepUp), MotionEvent.ACTION_UP);
        assertEquals("#PT000000;", device.next());
        // No frame follows the final release within the 1200 window.
        assertEquals(Collections.emptyList(), device.drain(1200));
    }

    @Test
    public void groupHoldsDriveCheckedArmsAndReleaseStopsAll() throws Exception {
        // Arms 2 and 3 are the checked targets of the group buttons.
        arm(2, R.id.checkBoxClose).performClick();
        arm(3, R.id.checkBoxClose).performClick();
        // Arm 0 is held by its own button, so the first group frame still shows its 1.
        touch(arm(0, R.id.buttonStepUp), MotionEvent.ACTION_DOWN);
        assertEquals("#PT100000;", device.next());
        // Buttons and expected held frames pair by index: the group codes run 1 to 5 in the
        // checked arms' digits.
        int[] buttons = {R.id.buttonUpMaxAll, R.id.buttonDownMaxAll, R.id.buttonAutoTof,
                R.id.buttonAutoWaveAll, R.id.buttonAutoStep};
        String[] held = {"#PT101100;", "#PT002200;", "#PT003300;", "#PT004400;", "#PT005500;"};
        for (int i = 0; i < buttons.length; i++) {
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_DOWN);
            assertEquals(held[i], device.next());
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_UP);
            // Each group release zeroes every arm, arm 0 included, so from the second button on
            // arm 0's digit stays 0.
            assertEquals(held[i] + " released stops every arm", "#PT000000;", device.next());
        }
    }

    @Test
    public void allStopInitsEveryArmAndStopsStepping() throws Exception {
        // Arm 5 and the frame with only its last digit set to 1 go to the shared all-stop test.
        allStopInitsEveryArmAndStopsStepping(5, "#PT000001;");
    }

    @Test
    public void speedPickerSendsOnOkAndKeepsTheChoice() throws Exception {
        speedPickerSendsOnOkAndKeepsTheChoice(5);
    }

    @Test
    public void stateTofSwitchAndStepPositionRepliesShowPerArm() throws Exception {
        // Two characters per arm: 11 Close, 02 Move, E3 LOCK, 00 Init, 1F has no name and shows
        // unknown, and 10 Open.
        device.show("@PS1102E3001F10;");
        assertEquals(Arrays.asList("Close", "Move", "LOCK", "Init", "unknown", "Open"), Arrays.asList(
                text(0, R.id.textViewState), text(1, R.id.textViewState), text(2, R.id.textViewState),
                text(3, R.id.textViewState), text(4, R.id.textViewState), text(5, R.id.textViewState)));
        assertTrue(this.<CheckBox>arm(0, R.id.checkBoxClose).isChecked());

        // Arm 0's ToF pair 1A is shown as 26, its decimal value.
        device.show("@PT1A0000000000;");
        assertEquals("26", text(0, R.id.textViewTofUp));

        // Switch pairs: arm 0's 3C lights up, down and wave marks but no motor error, arm 1's 03
        // lights only the two motor errors, and arm 2's 02 lights only the first; arm 1's step
        // position is then red and arm 0's black.
        device.show("@PW3C0302000000;");
        assertEquals("●●●○○", text(0, R.id.viewUpSw) + text(0, R.id.viewDownSw) + text(0, R.id.viewWaveDetect)
                + text(0, R.id.viewMotorError1) + text(0, R.id.viewMotorError2));
        assertEquals("○○○●●", text(1, R.id.viewUpSw) + text(1, R.id.viewDownSw) + text(1, R.id.viewWaveDetect)
                + text(1, R.id.viewMotorError1) + text(1, R.id.viewMotorError2));
        assertEquals("●○", text(2, R.id.viewMotorError1) + text(2, R.id.viewMotorError2));
        assertEquals(Color.BLACK, this.<TextView>arm(0, R.id.textViewStepPos).getCurrentTextColor());
        assertEquals(Color.RED, this.<TextView>arm(1, R.id.textViewStepPos).getCurrentTextColor());

        // The leading digit picks arms 0 to 2 or 3 to 5, and four hex digits follow per arm, shown
        // multiplied by 8: 0010 is 128, 0200 is 4096, and 0001 to 0003 give 8, 16 and 24, while
        // 1FFF is shown as its hex text.
        device.show("@PP0001002001FFF;");
        device.show("@PP1000100020003;");
        assertEquals(Arrays.asList("128", "4096", "1FFF", "8", "16", "24"), Arrays.asList(
                text(0, R.id.textViewStepPos), text(1, R.id.textViewStepPos), text(2, R.id.textViewStepPos),
                text(3, R.id.textViewStepPos), text(4, R.id.textViewStepPos), text(5, R.id.textViewStepPos)));
    }
}
