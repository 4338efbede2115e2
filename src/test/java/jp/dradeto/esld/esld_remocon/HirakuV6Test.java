/*
 * Checks both HIRAKUV6 screens of the DHIRAKU6/1 MQTT device: open(0) stays on the AWS panel and
 * open(1) moves one screen on to the row screen. Each test either taps views and compares the #
 * frames read back with next or drain, or feeds @ frames with show and reads the labels. The box
 * field ties open to the helpers and to close, which runs after every test.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HIRAKUV6 (移動棚宅配BOX) over MQTT: HirakuV6Aws first, HirakuV6 after one Change. */
@RunWith(RobolectricTestRunner.class)
public class HirakuV6Test {
    Device.Mqtt box;

    /**
     * Returns the same device it stores in box.
     */
    Device.Mqtt open(int changes) throws Exception {
        box = new Device.Mqtt("DHIRAKU6/1");
        box.open();
        box.change(changes);
        return box;
    }

    @After
    public void close() throws Exception {
        // The screen and list of this test leave the broker, so later tests' frames reach only theirs.
        box.screen.pause();
        box.list.pause();
        box.close();
    }

    @Test
    public void awsPanelSendsInitStopRestart() throws Exception {
        open(0);
        box.tap(R.id.buttonInit);
        box.tap(R.id.buttonStop);
        box.tap(R.id.buttonRestart);
        assertEquals(Arrays.asList("#PI;", "#PS;", "#PR;"), box.drain(500));
    }

    @Test
    public void pwSwitchSendsItsNewStateAndFollowsTheDevice() throws Exception {
        open(0);
        Switch aws = box.screen.get().findViewById(R.id.switchAws);
        // The switch starts off, so the first tap sends the new state 1.
        box.tap(R.id.switchAws);
        assertEquals("#PW1;", box.next());
        // The first @PW digit drives the switch, so @PW01A turns it off even though the tap turned
        // it on. The state 1A reads as Arrived(A), F as Unknown and 0 as Empty.
        box.show("@PW01A;");
        assertFalse(aws.isChecked());
        assertEquals("Arrived(A)", box.text(R.id.textViewState));
        box.show("@PW1F;");
        assertTrue(aws.isChecked());
        assertEquals("Unknown", box.text(R.id.textViewState));
        box.show("@PW10;");
        assertEquals("Empty", box.text(R.id.textViewState));
        // An unknown state code shows the frame; the device's own state is not echoed back.
        box.show("@PW1X;");
        assertEquals("PW1X", box.text(R.id.textViewState));
        assertEquals(Arrays.asList(), box.drain(300));
    }

    @Test
    public void rowButtonsSendTheirRowsCommands() throws Exception {
        open(1);
        box.tap(R.id.buttonInit);
        box.tap(R.id.buttonStop);
        box.tap(R.id.buttonClear);
        box.tap(R.id.buttonUnlock2);
        box.tap(R.id.buttonSlide2Open);
        box.tap(R.id.buttonSlide2Close);
        box.tap(R.id.buttonSlide2Stop);
        box.tap(R.id.buttonDoor2Set);
        box.tap(R.id.buttonDoor4Set);
        // Row buttons send zero-based row numbers, so row 2 is 01. The door set buttons send that
        // index followed by 9999, so door 4 gives #PN39999.
        assertEquals(Arrays.asList("#PI;", "#PS;", "#PNF0000;", "#PMD01;", "#PMO01;", "#PMC01;", "#PMS01;",
                "#PN19999;", "#PN39999;"), box.drain(500));
    }

    @Test
    public void psFrameShowsSlideAndDoorStates() throws Exception {
        open(1);
        // After @PS and one leading digit, four digits give slides 1-4 (1 OPEN, 2 CLOSE, 3
        // OPENING, 4 CLOSING). Four more give doors 1-4: 1 is a red ● and 0 a black ○.
        box.show("@PS012341001;");
        assertEquals("OPEN", box.text(R.id.textViewSlide1State));
        assertEquals("CLOSE", box.text(R.id.textViewSlide2State));
        assertEquals("OPENING", box.text(R.id.textViewSlide3State));
        assertEquals("CLOSING", box.text(R.id.textViewSlide4State));
        TextView door1 = box.screen.get().findViewById(R.id.textViewDoor1State);
        TextView door2 = box.screen.get().findViewById(R.id.textViewDoor2State);
        assertEquals("\u25cf", door1.getText().toString());
        assertEquals(Color.RED, door1.getCurrentTextColor());
        assertEquals("\u25cb", door2.getText().toString());
        assertEquals(Color.BLACK, door2.getCurrentTextColor());
        assertEquals("\u25cf", box.text(R.id.textViewDoor4State));
        // An unknown slide code keeps the shown state; other frames and short ones change nothing.
        box.show("@PS079000000;");
        assertEquals("OPEN", box.text(R.id.textViewSlide1State));
        // In this frame slide 2's 9 shows NONE and slide 3's 0 shows UNKNOWN, while slide 1's 7 is
        // the code that keeps OPEN.
        assertEquals("NONE", box.text(R.id.textViewSlide2State));
        assertEquals("UNKNOWN", box.text(R.id.textViewSlide3State));
        assertEquals("\u25cb", box.text(R.id.textViewDoor1State));
        box.show("@PT01111;");
        box.show("@PS0;");
        assertEquals("OPEN", box.text(R.id.textViewSlide1State));
    }
}
