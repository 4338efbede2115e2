/*
 * Taps and drags on the HAKOBU control screen over BLE and checks the frames written to the
 * device, in order. Single-digit frames carry a setting directly, and colour frames carry two hex
 * digits per channel. The corner-light on/off toggle decides whether rainbow changes are sent at
 * all. drain collects the frames written within the given time, next takes one, and change
 * switches to the DFPlayer screen.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HakobuFragment, the first HAKOBU screen (DFPlayer is the second). */
@RunWith(RobolectricTestRunner.class)
public class HakobuFragmentTest {
    @Test
    public void doorEyesTailAndModeButtons() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        hakobu.open();
        int[] buttons = {R.id.buttonOpen, R.id.buttonClose, R.id.buttonEyeOpen, R.id.buttonEyeMoney, R.id.buttonEyeBlink,
                R.id.buttonTailOn, R.id.buttonTailStop, R.id.buttonModeWinkerR};
        // The eight taps must yield eight frames in tap order.
        for (int id : buttons) hakobu.tap(id);
        assertEquals(Arrays.asList("#PD1;", "#PD0;", "#PE00;", "#PE0A;", "#PE0D;", "#PT1;", "#PT2;", "#PM3;"), hakobu.drain(2000));
    }

    @Test
    public void eyeColourBarsSendAllThreeChannelsOnRelease() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        hakobu.open();
        // Bar step 16 shows FF: each step is worth 16 (0x10), and 16 × 16 = 256 is held at FF. The
        // frame then carries all three eye channels, not just red.
        hakobu.drag(R.id.seekbarEyeR, 16);
        assertEquals("FF", hakobu.text(R.id.textViewEyeR));
        assertEquals("#PEFFF0000;", hakobu.next());
        // Step 4 is 4 × 16 = 64, shown as 40, and red keeps its FF in the frame.
        hakobu.drag(R.id.seekbarEyeB, 4);
        assertEquals("40", hakobu.text(R.id.textViewEyeB));
        assertEquals("#PEFFF0040;", hakobu.next());
    }

    @Test
    public void cornerColoursToggleRainbowBarAndSpinner() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        hakobu.open();
        // 15 × 16 = 240 shows as F0, and both corner colour frames are written, the second still
        // all zero.
        hakobu.drag(R.id.seekbarCornerR1, 15);
        assertEquals("F0", hakobu.text(R.id.textViewCornerR1));
        assertEquals(Arrays.asList("#PL1F00000;", "#PL2000000;"), hakobu.drain(600));
        hakobu.drag(R.id.seekbarRainbow, 3);
        assertEquals("rainbow is not sent while the corner light is off", Arrays.asList(), hakobu.drain(300));

        hakobu.tap(R.id.toggleButtonCornerOnOff);
        // Turning the corner light on sends the on frame and then resends both corner colours.
        assertEquals(Arrays.asList("#PL01;", "#PL1F00000;", "#PL2000000;"), hakobu.drain(800));
        hakobu.drag(R.id.seekbarRainbow, 3);
        // With the light on, the rainbow bar's frame is sent, ending with the spinner's choice, 0
        // here, as its last digit.
        assertEquals("#PL02600;", hakobu.next());
        Spinner spinner = hakobu.screen.get().findViewById(R.id.spinnerRainbow);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        assertEquals("Seven colors", spinner.getSelectedItem());
        // Robolectric's spinner shadow reports setSelection at once and the framework again after
        // layout, so the same frame may come twice here.
        assertEquals(Collections.singleton("#PL02602;"), new HashSet<>(hakobu.drain(800)));

        // Turning the light off sends only the off frame and puts both the spinner and the rainbow
        // bar back to 0.
        hakobu.tap(R.id.toggleButtonCornerOnOff);
        assertEquals(Arrays.asList("#PL00;"), hakobu.drain(600));
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(0, hakobu.progress(R.id.seekbarRainbow));
    }

    @Test
    public void speedStarBandBarsSendOneDigit() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        hakobu.open();
        // The speed bar shows its step as two digits but sends one digit after #PL3; star uses
        // #PL4 and band #PL5.
        hakobu.drag(R.id.seekbarCornerSpeed, 9);
        assertEquals("09", hakobu.text(R.id.textViewCornerSpeed));
        assertEquals("#PL39;", hakobu.next());
        hakobu.drag(R.id.seekbarCornerStar, 4);
        assertEquals("#PL44;", hakobu.next());
        hakobu.drag(R.id.seekbarCornerBand, 8);
        assertEquals("#PL58;", hakobu.next());
    }

    @Test
    public void presetsAndSecondScreen() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        Activity activity = hakobu.open();
        hakobu.tap(R.id.buttonCornerRed);
        // The red preset sets speed 0 and band 0, then colour FF0000 on corner 1, then turns the
        // light on, in that order.
        assertEquals(Arrays.asList("#PL30;", "#PL50;", "#PL1FF0000;", "#PL01;"), hakobu.drain(1000));
        hakobu.tap(R.id.buttonCornerRainbow);
        // The rainbow and seven-colour presets differ only in the speed digit and the final
        // spinner digit.
        assertEquals(Arrays.asList("#PL31;", "#PL58;", "#PL02FF1;"), hakobu.drain(800));
        hakobu.tap(R.id.buttonCornerSeven);
        assertEquals(Arrays.asList("#PL32;", "#PL58;", "#PL02FF2;"), hakobu.drain(800));
        hakobu.tap(R.id.buttonCornerOff);
        assertEquals("#PL00;", hakobu.next());
        // change(1) moves to the second screen, whose views are then found through the same
        // activity.
        hakobu.change(1);
        assertNotNull("DFPlayer is the second screen", activity.findViewById(R.id.seekbarVolume));
    }
}
