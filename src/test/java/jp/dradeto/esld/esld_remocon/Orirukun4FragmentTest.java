/*
 * Robolectric tests for the first ORIRUKUN4 screen, each on a fresh BLE device. Taps on hold,
 * forced release, colour, power-save, Go, Stop and reset buttons are checked against the frames
 * sent and the LED panel's visibility, a held pairing button against its repeats, and bar drags
 * against what they send and show. A status frame is checked against yaw, speed, throttle, switch
 * marks, the highlighted mode and the enabled hold buttons, and that mode decides whether the ±5°
 * buttons send at once.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orirukun4Fragment, the first ORIRUKUN4 screen. */
@RunWith(RobolectricTestRunner.class)
public class Orirukun4FragmentTest {
    /**
     * Looks the view up on whatever screen the device currently shows, so it follows screen
     * changes.
     */
    static View view(Device device, int id) {
        return device.screen.get().findViewById(id);
    }

    @Test
    public void holdReleaseForcedReleaseColoursAndPowerSave() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun4_A");
        ori.open();
        ori.tap(R.id.buttonHold);
        ori.tap(R.id.buttonRelease);
        assertEquals(Arrays.asList("#CH;", "#CR;"), ori.drain(500));
        // The LED panel is fetched once and its visibility is checked after each step of the
        // forced release.
        View panel = view(ori, R.id.containerLed);
        // Forced release sends CFA1 and shows the panel; a colour tap answers with CFB2 and hides
        // it, and Cancel answers with CFA0.
        ori.tap(R.id.buttonForceRelease);
        assertEquals("#CFA1;", ori.next());
        assertEquals(View.VISIBLE, panel.getVisibility());
        ori.tap(R.id.buttonPurple);
        assertEquals("#CFB2;", ori.next());
        assertEquals(View.GONE, panel.getVisibility());
        ori.tap(R.id.buttonForceRelease);
        ori.tap(R.id.buttonCancel);
        assertEquals(Arrays.asList("#CFA1;", "#CFA0;"), ori.drain(500));
        assertEquals(View.GONE, panel.getVisibility());
        ori.tap(R.id.buttonPowerSave0);
        ori.tap(R.id.buttonPowerSave7);
        assertEquals(Arrays.asList("#PS0;", "#PS7;"), ori.drain(500));
    }

    @Test
    public void pairingRepeatsWhileHeldAndStopsOnReleaseOrSwipe() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun4_A");
        ori.open();
        View pairing = view(ori, R.id.buttonPairingCheck);
        // The touch lands at (5, 5), inside the button, and is never moved, so the button stays
        // held for the whole drain.
        pairing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        List<String> held = ori.drain(1600);
        // At least three copies in the 1600 window show the frame repeating rather than being sent
        // once.
        assertTrue(held.toString(), held.size() >= 3);
        assertEquals(Collections.nCopies(held.size(), "#PC1;"), held);
        pairing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        List<String> after = ori.drain(1200);
        assertEquals("#PC0;", after.get(after.size() - 1));
        // After release at most two frames arrive, so one repeat may still slip in before the
        // final PC0.
        assertTrue(after.toString(), after.size() <= 2);
        ori.swipe(pairing, -80);
        after = ori.drain(1200);
        assertEquals("a swipe from the button ends it too", "#PC0;", after.get(after.size() - 1));
        assertTrue(after.toString(), after.size() <= 3);
    }

    @Test
    public void manualVelocityAndPositionBarsGoStopAndZero() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun4_A");
        ori.open();
        // Progress 7500 of the 0 to 10000 bar sends its manual value, and letting go returns the
        // bar to neutral, sent as 080.
        ori.drag(R.id.seekbarSliderManual, 7500);
        assertEquals("manual returns to neutral on release", Arrays.asList("#RM0C0;", "#RM080;"), ori.drain(600));
        assertEquals("+0", ori.text(R.id.textViewSliderManual));
        ori.drag(R.id.seekbarSliderVelocity, 7500);
        assertEquals(Arrays.asList("#RV087;"), ori.drain(400));
        assertEquals("+45°/s", ori.text(R.id.textViewSliderVelocity));
        // Progress 10000 is +180°, the bar's top end.
        ori.drag(R.id.seekbarSliderPosition, 10000);
        assertEquals("position waits for Go", Arrays.asList(), ori.drain(300));
        assertEquals("+180°", ori.text(R.id.textViewSliderPosition));
        ori.tap(R.id.buttonGo);
        // The target goes out as degrees plus 180 in hex: +180° is 360, 0x168.
        assertEquals("#RP168;", ori.next());
        assertEquals("Go centres velocity", 5000, ((SeekBar) view(ori, R.id.seekbarSliderVelocity)).getProgress());
        ori.tap(R.id.buttonPosPlus);
        assertEquals("+5° wraps and sends nothing outside position mode", Arrays.asList(), ori.drain(300));
        // +180° plus 5 wraps to -175°.
        assertEquals("-175°", ori.text(R.id.textViewSliderPosition));
        ori.tap(R.id.buttonStop);
        assertEquals("#RM080;", ori.next());
        ori.tap(R.id.buttonZeroReset);
        assertEquals("#RR;", ori.next());
        assertEquals("+0°", ori.text(R.id.textViewSliderPosition));
    }

    @Test
    public void statusFrameShowsYawSwitchesModeAndHoldState() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun4_A");
        ori.open();
        // The yaw field 10E is 270, shown as +90° with the same 180 offset the sent targets use;
        // the current-position bar shows it as 7500.
        ori.show("@S10E00649C10000121;");
        assertEquals("+90°", ori.text(R.id.textViewYaw));
        assertEquals("+90°", ori.text(R.id.textViewSliderPositionCur));
        assertEquals(7500, ((SeekBar) view(ori, R.id.seekbarSliderPositionCur)).getProgress());
        assertEquals("+1°/s", ori.text(R.id.textViewVyaw));
        assertEquals("-100%", ori.text(R.id.textViewThrottle));
        assertEquals(0xFFFF0000, ((TextView) view(ori, R.id.textViewThrottle)).getCurrentTextColor());
        assertEquals("●○○○○●", ori.text(R.id.textViewLandSw1) + ori.text(R.id.textViewLandSw2) + ori.text(R.id.textViewLandSw3)
                + ori.text(R.id.textViewLandSw4) + ori.text(R.id.textViewBoxSw1) + ori.text(R.id.textViewBoxSw2));
        // The position label gets a yellow background and the manual label a transparent one,
        // marking position mode.
        assertEquals(0xFFFFFF00, ((ColorDrawable) view(ori, R.id.text_position).getBackground()).getColor());
        assertEquals(0x00FFFFFF, ((ColorDrawable) view(ori, R.id.text_manual).getBackground()).getColor());
        assertFalse(view(ori, R.id.buttonHold).isEnabled());
        assertTrue(view(ori, R.id.buttonRelease).isEnabled() && view(ori, R.id.buttonForceRelease).isEnabled());
        // In position mode the ±5° buttons send the new target at once.
        ori.tap(R.id.buttonPosMinus);
        assertEquals("#RP0B0;", ori.next());
        // An all-zero status after yaw 0B4 leaves position mode and re-enables Hold.
        ori.show("@S0B400000000000000;");
        assertTrue(view(ori, R.id.buttonHold).isEnabled());
        assertFalse(view(ori, R.id.buttonRelease).isEnabled());
        ori.tap(R.id.buttonPosMinus);
        assertEquals("outside position mode nothing is sent", Arrays.asList(), ori.drain(300));
    }
}
