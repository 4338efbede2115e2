/*
 * Tests of the second OCHINAIV3 screen, reached with change(1). Slide buttons send "#PS" arm
 * frames only when dragged to an end, and init buttons send "#PR". Free boxes hand the turntable
 * and head over to reported positions, and "@x" replies set the state texts and colours. Opening
 * is allowed only while the neighbouring arms are reported closed, so most tests first send an
 * "@xA" position report. Frames use six hex slots, with unit 1 left first and FF meaning
 * unchanged.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OCHINAIV3 (サーボ落ちない君): OchinaiV3M2Fragment, the second screen (Change), over BLE. */
@RunWith(RobolectricTestRunner.class)
public class OchinaiV3M2Test {
    static Device.Ble open() throws Exception {
        Device.Ble device = new Device.Ble("OchinaiV3_A");
        device.open();
        device.change(1);
        return device;
    }

    static void touch(View view, int action, float x, float y) {
        // Each event gets down time and event time 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Drags a SlideBtnView's bar as a finger does: grabs the thumb by the centre, slides it to the
     * left end (0) or the right end (max) and lets go; returns the frames the device got.
     */
    static List<String> slide(Device device, int slideBtn, boolean toRight) throws Exception {
        SeekBar bar = device.screen.get().findViewById(slideBtn).findViewById(R.id.SeekBar);
        // end is the x of the chosen end, either w or 0; y is the bar's middle, so every touch
        // lands on the bar.
        float w = bar.getWidth(), y = bar.getHeight() / 2f, end = toRight ? w : 0;
        touch(bar, MotionEvent.ACTION_DOWN, w / 2 - 10, y);
        touch(bar, MotionEvent.ACTION_MOVE, w / 2 + 10, y);
        touch(bar, MotionEvent.ACTION_MOVE, end, y);
        touch(bar, MotionEvent.ACTION_UP, end, y);
        // Frames sent because of the drag are collected for 300 ms.
        return device.drain(300);
    }

    static void assertState(Device device, int id, String text, int colour) {
        TextView view = device.screen.get().findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals(text, colour, view.getCurrentTextColor());
    }

    @Test
    public void slideButtonsSendAtTheirEndsAndInitsSend() throws Exception {
        Device.Ble device = open();
        // 01 in every slot means all arms are closed.
        device.show("@xA010101010101;");   // all arms closed: nothing is locked
        assertEquals(Arrays.asList("#PS0000FFFFFFFF;"), slide(device, R.id.buttonOchinai3_2SlideBtn1, true));
        // Sliding a whole unit to the left end closes it, putting 0101 in unit 2's slots.
        assertEquals(Arrays.asList("#PSFFFF0101FFFF;"), slide(device, R.id.buttonOchinai3_2SlideBtn2, false));
        assertEquals(Arrays.asList("#PSFFFFFFFF0000;"), slide(device, R.id.buttonOchinai3_2SlideBtn3, true));
        // The left arm's bar is mirrored: its left end opens.
        assertEquals(Arrays.asList("#PSFFFF00FFFFFF;"), slide(device, R.id.buttonOchinai3_2LeftSlideBtn2, false));
        assertEquals(Arrays.asList("#PSFFFF01FFFFFF;"), slide(device, R.id.buttonOchinai3_2LeftSlideBtn2, true));
        // The right arm's bar is not mirrored: its right end opens.
        assertEquals(Arrays.asList("#PSFFFFFF00FFFF;"), slide(device, R.id.buttonOchinai3_2RightSlideBtn2, true));
        assertEquals(Arrays.asList("#PSFFFFFF01FFFF;"), slide(device, R.id.buttonOchinai3_2RightSlideBtn2, false));

        // Init sends the arm index plus F: unit 1 left is 0 and unit 3 right is 5.
        device.tap(R.id.buttonOchinai3_2LeftInit1);
        assertEquals("#PR0F;", device.next());
        device.tap(R.id.buttonOchinai3_2RightInit3);
        assertEquals("#PR5F;", device.next());
    }

    @Test
    public void openingNeedsTheNeighbouringArmsClosed() throws Exception {
        Device.Ble device = open();
        // Before any report every opening side is locked; closing is not.
        assertTrue(slide(device, R.id.buttonOchinai3_2SlideBtn1, true).isEmpty());
        assertTrue(slide(device, R.id.buttonOchinai3_2LeftSlideBtn2, false).isEmpty());
        // Closing needs no report.
        assertEquals(Arrays.asList("#PS0101FFFFFFFF;"), slide(device, R.id.buttonOchinai3_2SlideBtn1, false));

        device.show("@xA0101FFFF0101;");   // units 1 and 3 closed: unit 2 may open, 1 and 3 not
        assertEquals(Arrays.asList("#PSFFFF0000FFFF;"), slide(device, R.id.buttonOchinai3_2SlideBtn2, true));
        assertEquals(Arrays.asList("#PSFFFF00FFFFFF;"), slide(device, R.id.buttonOchinai3_2LeftSlideBtn2, false));
        // Unit 3's only neighbour, unit 2, is FF, so opening unit 3 sends nothing.
        assertTrue(slide(device, R.id.buttonOchinai3_2SlideBtn3, true).isEmpty());

        device.show("@xAFFFF0101FF01;");   // unit 2 closed, unit 3 half open
        // Unit 3 may open now that unit 2 is closed, but unit 2's right arm, beside unit 3, stays
        // locked.
        assertEquals(Arrays.asList("#PSFFFFFFFF0000;"), slide(device, R.id.buttonOchinai3_2SlideBtn3, true));
        assertTrue(slide(device, R.id.buttonOchinai3_2RightSlideBtn2, true).isEmpty());
    }

    @Test
    public void freeBoxUntickRestoresSpeedOneThenPosition() throws Exception {
        Device.Ble device = open();
        SeekBar tt = device.screen.get().findViewById(R.id.seekBarTTPos);
        tt.setProgress(130);
        // Progress 130 is 30°, sent as 0x1E.
        assertEquals("#PTR1E;", device.next());
        assertEquals("30°", device.text(R.id.textViewTTPos));
        device.tap(R.id.checkBoxTTFree);
        assertEquals("#PDR00;", device.next());
        // F6 is −10°, so the bar follows to 90 and no frame is sent.
        device.show("@xR00F6;");
        assertEquals(90, tt.getProgress());
        assertEquals("-10°", device.text(R.id.textViewTTPos));
        assertTrue(device.drain(300).isEmpty());
        device.tap(R.id.checkBoxTTFree);
        assertEquals("#PDR01;", device.next());
        // Unticking restores speed 01, then sends the position the bar followed to.
        assertEquals("#PTRF6;", device.next());

        device.tap(R.id.checkBoxHeadFree);
        assertEquals("#PDH00;", device.next());
        device.tap(R.id.checkBoxHeadFree);
        assertEquals("#PDH01;", device.next());
        // The head bar was never moved, so its centre goes out as 00.
        assertEquals("#PTH00;", device.next());
    }

    @Test
    public void statesShowStopPositionsAndErrorsInTheirColours() throws Exception {
        Device.Ble device = open();
        // The state report is read together with the earlier position report: a state of 01 shows
        // the arm's position.
        device.show("@xA0100FF010107;");
        device.show("@xS010101028101;");
        // With state 01, position 01 gives Close, 00 gives Open, FF gives Other and 07 gives
        // Unknown Position.
        assertState(device, R.id.textViewOchinai3_2LeftState1, "Close", Color.BLUE);
        assertState(device, R.id.textViewOchinai3_2RightState1, "Open", Color.BLUE);
        assertState(device, R.id.textViewOchinai3_2LeftState2, "Other", Color.RED);
        // State 02 is Strain in cyan, and 81 is ICS Error.
        assertState(device, R.id.textViewOchinai3_2RightState2, "Strain", Color.CYAN);
        assertState(device, R.id.textViewOchinai3_2LeftState3, "ICS Error", Color.RED);
        assertState(device, R.id.textViewOchinai3_2RightState3, "Unknown Position", Color.RED);
        // State 07 shows "---" in black; 00 is Initialize, 80 is Unknown Error and FF is I2C
        // Error, all in red.
        device.show("@xS0700800101FF;");
        assertState(device, R.id.textViewOchinai3_2LeftState1, "---", Color.BLACK);
        assertState(device, R.id.textViewOchinai3_2RightState1, "Initialize", Color.RED);
        assertState(device, R.id.textViewOchinai3_2LeftState2, "Unknown Error", Color.RED);
        assertState(device, R.id.textViewOchinai3_2RightState3, "I2C Error", Color.RED);
    }
}
