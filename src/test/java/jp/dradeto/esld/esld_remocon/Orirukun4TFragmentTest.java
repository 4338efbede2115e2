/*
 * Robolectric tests for the second ORIRUKUN4 screen, reached through open() by change(1) on a
 * fresh BLE device. Angle presets, forced steps and light buttons are checked against the frames
 * they send, and a last test checks that the bench screen is reached only while the development
 * flag is set.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orirukun4TFragment, the second ORIRUKUN4 screen, and the development-only bench test after it. */
@RunWith(RobolectricTestRunner.class)
public class Orirukun4TFragmentTest {
    /**
     * Opens the first screen and calls change(1) to move to the second, where each test starts.
     */
    static Device.Ble open() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun4_A");
        ori.open();
        ori.change(1);
        return ori;
    }

    @Test
    public void anglePresetsSetTheTargetThatGoSends() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.buttonPosM80);
        assertEquals("-80°", ori.text(R.id.textViewSliderPosition));
        // A preset only sets the target; nothing goes out until Go.
        assertEquals(Arrays.asList(), ori.drain(300));
        ori.tap(R.id.buttonGo);
        // Targets go out as degrees plus 180 in hex: -80° is 100, 0x064, +100° is 280, 0x118, and
        // -180° is 0.
        assertEquals("#RP064;", ori.next());
        ori.tap(R.id.buttonPosP100);
        ori.tap(R.id.buttonGo);
        assertEquals("#RP118;", ori.next());
        ori.tap(R.id.buttonPosM180);
        ori.tap(R.id.buttonGo);
        assertEquals("#RP000;", ori.next());
    }

    @Test
    public void forceStepsFromTheMeasuredYawAndSendsAtOnce() throws Exception {
        Device.Ble ori = open();
        // Yaw 0B4 is 180, shown as +0°; the force buttons step from this measured value.
        ori.show("@S0B400000000000000;");
        assertEquals("+0°", ori.text(R.id.textViewSliderPositionCur));
        ori.tap(R.id.buttonForcePlus);
        // +4° from a yaw of 0 is 184, 0xB8.
        assertEquals("#RP0B8;", ori.next());
        assertEquals("+4°", ori.text(R.id.textViewSliderPosition));
        ori.tap(R.id.buttonForcePlus);
        assertEquals("still from the measured yaw, not the target", "#RP0B8;", ori.next());
        ori.show("@S00000000000000000;");
        ori.tap(R.id.buttonForceMinus);
        assertEquals("below -180° wraps to the top end", "#RP163;", ori.next());
    }

    @Test
    public void lightsSendU0U1AndUnframedSetStrings() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.buttonLightOff);
        ori.tap(R.id.buttonLightOn);
        assertEquals(Arrays.asList("#U0;", "#U1;"), ori.drain(500));
        ori.tap(R.id.buttonLightWhite3);
        // The light colour buttons send two lines that start with ':' instead of the '#' framing.
        assertEquals(Arrays.asList(":set upper_light_col AAAAAA;", ":set upper_light_pat 0;"), ori.drain(500));
    }

    @Test
    public void benchTestJoinsOnlyInTheDevelopmentEnvironment() throws Exception {
        Device.Ble ori = open();
        // Without the flag, changing again from the second screen returns to the first instead of
        // a bench screen.
        ori.change(1);
        assertNotNull("back to Orirukun4", ori.screen.get().findViewById(R.id.buttonPowerSave0));
        assertNull(ori.screen.get().findViewById(R.id.buttonCalibration));

        // mDevEnv is static, so it is reset in finally to keep it from leaking into other tests.
        DeviceListActivity.mDevEnv = true;
        try {
            Device.Ble dev = new Device.Ble("Orirukun4_B");
            dev.open();
            dev.change(2);
            dev.tap(R.id.buttonCalibration);
            assertEquals(":calibration;", dev.next());
            dev.tap(R.id.buttonLightRainbow);
            assertEquals(":set upper_light_pat 2;", dev.next());
        } finally {
            DeviceListActivity.mDevEnv = false;
        }
    }
}
