/*
 * Robolectric tests for the first ORIRUKUN2 screen, each on a fresh BLE device. They check hold
 * and release frames, an LED button that sends one frame on press and another on release or swipe,
 * and a forced release that sends CF only when the colour button matching the randomly announced
 * colour is tapped. They also check the angle bar, ±5° buttons and dial with Go and Off, and the
 * texts shown for speed, motor, angle, switch and error replies.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrirukunCatcher_2Fragment, the first ORIRUKUN2 screen. */
@RunWith(RobolectricTestRunner.class)
public class OrirukunCatcher_2FragmentTest {
    /**
     * Indexed by the colour digit in the '#L2' frame; 0 marks digits 0, 1 and 5, which have no
     * button and which the forced-release test rejects.
     */
    static final int[] COLOUR_BUTTONS = {0, 0, R.id.buttonRed, R.id.buttonPurple, R.id.buttonGreen, 0, R.id.buttonYellow, R.id.buttonWhite};

    /**
     * Sends one touch at (x, y) straight to the view, then calls waitFor with a condition that
     * never holds and no wait time.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Phone.waitFor(() -> false, 0);
    }

    @Test
    public void holdReleaseAndLedHold() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        ori.tap(R.id.buttonHold);
        assertEquals("#CH;", ori.next());
        ori.tap(R.id.buttonRelease);
        assertEquals("#CR;", ori.next());
        View led = ori.screen.get().findViewById(R.id.buttonLed);
        // Press sends L12 and release sends L11.
        touch(led, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("#L12;", ori.next());
        touch(led, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("#L11;", ori.next());
        // The swipe yields both frames, press then release.
        ori.swipe(led, -80);
        assertEquals("a swipe from the LED button ends its hold", Arrays.asList("#L12;", "#L11;"), ori.drain(500));
    }

    @Test
    public void forcedReleaseAsksForTheRandomColourAndOnlyTheMatchingOneSendsCF() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        View panel = ori.screen.get().findViewById(R.id.containerLed);
        // The colour panel starts invisible.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        ori.tap(R.id.buttonRed);
        assertEquals("a colour with no check pending sends nothing", Arrays.asList(), ori.drain(300));

        // Forced release first sends L11, then L2 with a colour digit and L3 with the same digit.
        ori.tap(R.id.buttonForceRelease);
        assertEquals("#L11;", ori.next());
        String l2 = ori.next();
        // In '#L2x;' the digit sits at index 3; subtracting '0' turns it into the array index.
        int colour = l2.charAt(3) - '0';
        assertEquals("#L3" + colour + ";", ori.next());
        // The announced digit must map to a real button.
        assertTrue(l2, COLOUR_BUTTONS[colour] != 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ori.tap(COLOUR_BUTTONS[colour]);
        // The matching colour sends CF and then restores the LEDs with L11, L21 and L30.
        assertEquals(Arrays.asList("#CF;", "#L11;", "#L21;", "#L30;"), ori.drain(1200));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        ori.tap(R.id.buttonForceRelease);
        // Skips L11, reads the colour from the L2 frame, then skips L3.
        ori.next();
        colour = ori.next().charAt(3) - '0';
        ori.next();
        // Picking 3 when the colour is 2 and 2 otherwise gives a button that differs from the
        // colour and has a real id.
        ori.tap(COLOUR_BUTTONS[colour == 2 ? 3 : 2]);
        assertEquals("a wrong colour only restores the LEDs", Arrays.asList("#L11;", "#L21;", "#L30;"), ori.drain(1000));

        ori.tap(R.id.buttonForceRelease);
        // The forced-release frames are drained so that only Cancel's frames are checked.
        ori.drain(800);
        ori.tap(R.id.buttonCancel);
        assertEquals(Arrays.asList("#L11;", "#L21;", "#L30;"), ori.drain(1000));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void angleBarPlusMinusDialAndGoThenOff() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        ori.tap(R.id.buttonPlus);
        assertEquals("+5\n[deg]", ori.text(R.id.textViewSeekBarAngle));
        ori.tap(R.id.buttonGo);
        // +5° goes out as 185, 0xb9, degrees plus 180, after the RI, RM2 and RR set-up frames that
        // the first Go sends.
        assertEquals("first Go initialises", Arrays.asList("#RI;", "#RM2;", "#RR;", "#RT0b9;"), ori.drain(1200));
        ori.tap(R.id.buttonMinus);
        ori.tap(R.id.buttonMinus);
        ori.tap(R.id.buttonGo);
        // Two Minus taps from +5° give -5°, sent as 175, 0xaf.
        assertEquals(Arrays.asList("#RT0af;"), ori.drain(500));

        // Dragging the dial to its right edge turns the arrow a quarter and sets the bar to -90.
        View dial = ori.screen.get().findViewById(R.id.imageViewAngle);
        // The press is at the dial's top centre and the move ends at the middle of its right edge,
        // a quarter turn clockwise.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0);
        touch(dial, MotionEvent.ACTION_MOVE, dial.getWidth(), dial.getHeight() / 2f);
        assertEquals(90f, dial.getRotation(), 0.01f);
        assertEquals("-90\n[deg]", ori.text(R.id.textViewSeekBarAngle));
        ori.tap(R.id.buttonGo);
        // -90° is sent as 90, 0x5a.
        assertEquals(Arrays.asList("#RT05a;"), ori.drain(500));

        ori.tap(R.id.buttonOff);
        // Off sends RM0 and the neutral RT080 and resets the bar to 0, so the next Go sends the
        // set-up frames again and then 180, 0xb4.
        assertEquals(Arrays.asList("#RM0;", "#RT080;"), ori.drain(700));
        assertEquals("+0\n[deg]", ori.text(R.id.textViewSeekBarAngle));
        ori.tap(R.id.buttonGo);
        assertEquals("Go after Off initialises again", Arrays.asList("#RI;", "#RM2;", "#RR;", "#RT0b4;"), ori.drain(1200));
    }

    @Test
    public void speedMotorAngleErrorAndSwitchReplies() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        // FF9C is -100 as a signed 16-bit value, shown divided by 100.
        ori.show("@PGFF9C;");
        assertEquals("-1.00[deg/s]", ori.text(R.id.textViewSpeed));
        // F6 is -10 as a signed byte.
        ori.show("@PMF6;");
        assertEquals("-10[%]", ori.text(R.id.textViewMotor));
        ori.show("@P1C2;");
        assertEquals("+90[deg]", ori.text(R.id.textViewAngle));
        // One digit per landing switch: 1 lights the mark, and a lit mark is red.
        ori.show("@PL1001;");
        assertEquals("●○○●", ori.text(R.id.textViewLandSw1) + ori.text(R.id.textViewLandSw2)
                + ori.text(R.id.textViewLandSw3) + ori.text(R.id.textViewLandSw4));
        assertEquals(Color.RED, ((TextView) ori.screen.get().findViewById(R.id.textViewLandSw1)).getCurrentTextColor());
        ori.show("@PB01;");
        assertEquals("○●", ori.text(R.id.textViewBoxSw1) + ori.text(R.id.textViewBoxSw2));
        assertEquals("a box-switch reply leaves the angle alone", "+90[deg]", ori.text(R.id.textViewAngle));
        ori.show("@PR04;");
        // The 04 error reply replaces the angle text with fifo overflow.
        assertEquals("fifo overflow", ori.text(R.id.textViewAngle));
    }
}
