/*
 * Robolectric tests for the second ORIRUKUN2 screen on a fresh BLE device opened by open(). Each
 * control mode (manual, velocity, position and raw position) is checked for the mode frame it
 * sends, which bar it sends as '#RT' values and when, and how bars and angle texts follow replies
 * and resets.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrirukunCatcherFragment, the second ORIRUKUN2 screen: control modes and their bars. */
@RunWith(RobolectricTestRunner.class)
public class OrirukunCatcherFragmentTest {
    static Device.Ble open() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        ori.open();
        ori.change(1);
        return ori;
    }

    @Test
    public void manualModeBarsSendTheTargetAndManualResetCentresThem() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.buttonHold);
        assertEquals("#CH;", ori.next());
        ori.tap(R.id.buttonRelease);
        assertEquals("#CR;", ori.next());
        // Progress 200 is sent as lower-case hex c8 and shown as +72, its distance from the
        // neutral 128.
        ori.drag(R.id.seekbarSliderManual1, 200);
        assertEquals(Arrays.asList("#RT0c8;"), ori.drain(400));
        assertEquals("+72", ori.text(R.id.textViewSliderManual1));
        assertEquals("Manual2 follows Manual1", 200, ori.progress(R.id.seekbarSliderManual2));
        ori.drag(R.id.seekbarSliderManual2, 20);
        // Manual2 sends its own value 20, then returns to Manual1's 200 and sends that.
        assertEquals("Manual2 springs back to Manual1", Arrays.asList("#RT014;", "#RT0c8;"), ori.drain(600));
        assertEquals(200, ori.progress(R.id.seekbarSliderManual2));
        ori.tap(R.id.buttonManualReset);
        // Reset sends the neutral 128, 0x80.
        assertEquals(Arrays.asList("#RT080;"), ori.drain(400));
        assertEquals("+0", ori.text(R.id.textViewSliderManual1));
        ori.drag(R.id.seekbarSliderVelocity, 150);
        assertEquals("velocity bar is not sent in manual mode", Arrays.asList(), ori.drain(300));
    }

    @Test
    public void velocityModeSendsTheBarAndStopsOnRelease() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.radioButtonVelocity);
        // Velocity mode sends RM1 and its neutral 90, 0x5a.
        assertEquals(Arrays.asList("#RM1;", "#RT05a;"), ori.drain(600));
        ori.drag(R.id.seekbarSliderVelocity, 150);
        // A drag to 150 sends 0x96, and the bar then springs back to the neutral 90, shown as +0.
        assertEquals(Arrays.asList("#RT096;", "#RT05a;"), ori.drain(600));
        assertEquals("+0\n[deg/s]", ori.text(R.id.textViewSliderVelocity));
        ori.tap(R.id.buttonControlReset);
        assertEquals("#RR;", ori.next());
    }

    @Test
    public void positionModesStartFromTheReceivedYawAndGoSendsTheBar() throws Exception {
        Device.Ble ori = open();
        // FF9C is -100 as a signed 16-bit value, shown divided by 100.
        ori.show("@PGFF9C;");
        assertEquals("-1.00[deg/s]", ori.text(R.id.textViewSpeed));
        ori.show("@P1C2;");
        assertEquals("+90[deg]", ori.text(R.id.textViewAngle));
        ori.tap(R.id.buttonPositionOn);
        assertEquals("Go is ignored in manual mode", Arrays.asList(), ori.drain(300));
        ori.tap(R.id.radioButtonPosition);
        // Position mode starts from the received yaw: +90° is sent as 270, 0x10e, degrees plus
        // 180.
        assertEquals(Arrays.asList("#RM2;", "#RT10e;"), ori.drain(600));
        assertEquals("+90\n[deg]", ori.text(R.id.textViewSliderPosition));
        ori.drag(R.id.seekbarSliderPosition, 0);
        assertEquals("position bar waits for Go", Arrays.asList(), ori.drain(300));
        ori.tap(R.id.buttonPositionOn);
        // Bar 0 is -180°, sent as 0.
        assertEquals("#RT000;", ori.next());
        ori.tap(R.id.buttonPositionZero);
        ori.tap(R.id.radioButtonPositionRaw);
        assertEquals(Arrays.asList("#RM3;", "#RT10e;"), ori.drain(600));
        ori.tap(R.id.buttonPositionZero);
        ori.tap(R.id.buttonPositionOn);
        // After Zero in raw position mode Go sends 180, 0xb4, which is 0°.
        assertEquals("#RT0b4;", ori.next());
        ori.tap(R.id.buttonInit);
        // Init sends RI and clears the angle text.
        assertEquals("#RI;", ori.next());
        assertEquals("", ori.text(R.id.textViewAngle));
    }
}
