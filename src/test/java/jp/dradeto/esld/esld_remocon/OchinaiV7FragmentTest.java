/*
 * Robolectric tests for the OchinaiV7 screen, driven over an MQTT device that is opened before
 * each test and closed after it. Holds on arm, all-arm, auto and rotation buttons must send their
 * motion frame, repeat it while held, and send a stop frame on release, on a swipe off the button
 * or when the screen pauses. Taps are checked against arm, slide and rotation frames, and status
 * frames against positions, error and switch marks and the slide state text.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OchinaiV7FragmentTest {
    /**
     * Set in open() before each test; activity is the screen the device opened.
     */
    Device.Mqtt device;
    Activity activity;

    @Before
    public void open() throws Exception {
        device = new Device.Mqtt("DO7/1");
        activity = device.open();
        // Taking whatever frames opening produced keeps them out of each test's next() and drain()
        // results.
        device.drain(0);
    }

    @After
    public void close() throws Exception {
        device.close();
    }

    /**
     * Sends one touch event at the view's origin straight to the view, then calls waitFor with a
     * condition that never holds and no wait time.
     */
    void touch(int id, int action) {
        View v = activity.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Phone.waitFor(() -> false, 0);
    }

    @Test
    public void holdsRepeatTheirMotionUntilReleaseOrSwipeThenStop() throws Exception {
        // holds, down and up are parallel arrays: the all-arm buttons send both arms' frames, arm
        // 1 frames start PV00 and arm 3 frames PV01, and rotation stops with PR80 whichever way it
        // turned.
        int[] holds = {R.id.buttonArm1Up, R.id.buttonArm1Down, R.id.buttonArm3Up, R.id.buttonArm3Down,
                R.id.buttonArmAllUp, R.id.buttonArmAllDown, R.id.buttonArmAuto, R.id.buttonRotCcw, R.id.buttonRotCw};
        String[][] down = {{"#PV0001;"}, {"#PV0002;"}, {"#PV0101;"}, {"#PV0102;"}, {"#PV0001;", "#PV0101;"},
                {"#PV0002;", "#PV0102;"}, {"#PA01;"}, {"#PR00;"}, {"#PRFF;"}};
        String[][] up = {{"#PV0000;"}, {"#PV0000;"}, {"#PV0100;"}, {"#PV0100;"}, {"#PV0000;", "#PV0100;"},
                {"#PV0000;", "#PV0100;"}, {"#PA00;"}, {"#PR80;"}, {"#PR80;"}};
        for (int i = 0; i < holds.length; i++) {
            touch(holds[i], MotionEvent.ACTION_DOWN);
            for (String frame : down[i]) assertEquals(frame, device.next());
            // Reading each frame a second time shows the hold repeats it before release.
            for (String frame : down[i]) assertEquals("repeated while held", frame, device.next());
            touch(holds[i], MotionEvent.ACTION_UP);
            for (String frame : up[i]) assertEquals(frame, device.next());
        }
        // Checked once after the whole loop, so a repeat left running by any of the buttons would
        // show up here.
        assertEquals("nothing repeats after release", Collections.emptyList(), device.drain(700));
        // A swipe starting on Arm1 Up first sends its up frame; only the first and last frames are
        // checked, since repeats may come between them.
        device.swipe(activity.findViewById(R.id.buttonArm1Up), -80);
        List<String> frames = device.drain(1200);
        assertEquals("a swipe from a hold ends it as a release does", Arrays.asList("#PV0001;", "#PV0000;"),
                Arrays.asList(frames.get(0), frames.get(frames.size() - 1)));
    }

    @Test
    public void leavingTheScreenWhileHoldingStopsTheMotion() throws Exception {
        // Arm 3 down starts repeating; pausing the screen while it is held must end with arm 3's
        // stop frame as the last one sent.
        touch(R.id.buttonArm3Down, MotionEvent.ACTION_DOWN);
        assertEquals("#PV0102;", device.next());
        device.screen.pause();
        List<String> frames = device.drain(300);
        assertEquals("#PV0100;", frames.get(frames.size() - 1));
    }

    @Test
    public void buttonsSendArmSlideAndRotationCommands() throws Exception {
        // Fifteen buttons produce nineteen frames: Arm Stop sends three (both arms stopped, then
        // PA00), and Slide AL and AR send two each, the LL and RL frames or the LR and RR frames.
        int[] buttons = {R.id.buttonArm1Origin, R.id.buttonArm3Origin, R.id.buttonArmStop,
                R.id.buttonSlideFree, R.id.buttonSlideLeft, R.id.buttonSlideCenter, R.id.buttonSlideRight,
                R.id.buttonSlideInit, R.id.buttonSlideLL, R.id.buttonSlideLR, R.id.buttonSlideRL,
                R.id.buttonSlideRR, R.id.buttonSlideAL, R.id.buttonSlideAR, R.id.buttonRotStop};
        for (int id : buttons) device.tap(id);
        assertEquals(Arrays.asList("#PV0080;", "#PV0180;", "#PV0000;", "#PV0100;", "#PA00;",
                "#PL00;", "#PL20;", "#PL80;", "#PL21;", "#PLFF;", "#PT0000;", "#PT0001;", "#PT0100;",
                "#PT0101;", "#PT0000;", "#PT0100;", "#PT0001;", "#PT0101;", "#PR80;"), device.drain(500));
    }

    @Test
    public void statusFrameShowsArmsSlidesAndSlideState() throws Exception {
        // Fields in order: arm 1 position 0123 shown as 291, arm 3 position FFFF shown as dashes
        // in red, an error pair 21, slide left 0010 shown as 16, slide right FFFF shown as dashes,
        // a switch pair 12 and the slide state 85 shown as ERROR(5).
        device.show("@PR0123FFFF210010FFFF1285;");
        assertEquals("291", device.text(R.id.textArm1Position));
        assertEquals("-----", device.text(R.id.textArm3Position));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.textArm3Position)).getCurrentTextColor());
        assertEquals("○●●○", device.text(R.id.textArm1Error1) + device.text(R.id.textArm1Error2)
                + device.text(R.id.textArm3Error1) + device.text(R.id.textArm3Error2));
        assertEquals("16", device.text(R.id.textSlideLeftPosition));
        assertEquals("---", device.text(R.id.textSlideRightPosition));
        assertEquals("●○○●", device.text(R.id.textSlideLeftSwOpen) + device.text(R.id.textSlideLeftSwCenter)
                + device.text(R.id.textSlideRightSwOpen) + device.text(R.id.textSlideRightSwCenter));
        assertEquals("ERROR(5)", device.text(R.id.textSlideState));
        // State bytes 81 and 82 have names, while 7F has none and is shown as its hex text.
        String[] states = {"00", "01", "81", "82", "7F"};
        String[] shown = {"STOP", "MOVE", "Error(Timeout)", "Error(Lock)", "7F"};
        for (int i = 0; i < states.length; i++) {
            // Every other field is zero here, so only the state text changes between rounds.
            device.show("@PR00000000000000000000" + states[i] + ";");
            assertEquals(shown[i], device.text(R.id.textSlideState));
        }
    }
}
