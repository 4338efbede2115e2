/*
 * Runs the HIRAKUV3 box over BLE through its Auto, elevator and Slide screens and DFPlayer,
 * checking the frames written and what incoming @P, @S, @L and @B frames show. The Auto screen
 * runs timed sequences: a catch pulls and then sends the elevator to stage 1, and a door button
 * delivers to a stage, pushes, waits and pulls. So many checks wait on the state text with until
 * and then read the frames sent meanwhile. Box makes each BLE write complete a few milliseconds
 * later, and holding a move button repeats its frame until release sends a stop.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 詰まらない宅配BOX (HIRAKUV3): HirakuV3Auto, HirakuV3, HirakuV3Slide and DFPlayer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HirakuV3Test {
    /**
     * Each test gets its own Box, since JUnit builds a new instance for each test method.
     */
    Box box = new Box("Tsumaranai_A");

    /**
     * Device.Ble whose radio reports a write done a moment after the write, as a phone's does
     * (the shadow reports it inside the write, so BleConnection waited its full 200 ms per frame
     * and the 500 ms sequences ran slow).
     */
    static class Box extends Device.Ble {
        Box(String name) {
            super(name);
        }

        /**
         * Once the connection is up, swaps in a callback that passes connection changes to the
         * replaced callback and handles writes itself.
         */
        @Override
        void accept() {
            super.accept();
            BluetoothGattCallback recorder = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    recorder.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The replaced callback no longer sees writes, so this records the frame that
                    // drain and next read.
                    received.add(new String(c.getValue(), StandardCharsets.UTF_8));
                    // The app hears of the write only after 5 ms, on another thread, so its own
                    // write call has returned by then.
                    new Thread(() -> {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        app.onCharacteristicWrite(g, c, status);
                    }).start();
                }
            });
        }
    }

    /**
     * Opens the box on its first screen and then switches to the given one.
     */
    MultiControlActivity open(int screen) throws Exception {
        MultiControlActivity activity = box.open();
        box.change(screen);
        return activity;
    }

    /**
     * Sends one touch event with the given action, so a test can hold a button between ACTION_DOWN
     * and ACTION_UP.
     */
    void touch(int id, int action) {
        box.screen.get().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Phone.waitFor(() -> false, 0);
    }

    /** Waits for the text, then returns the frames sent so far. */
    List<String> until(int id, String text, long millis) throws Exception {
        // Fails, with the expected text as message, if the text doesn't show in time. The returned
        // frames are those written while waiting plus any written within 100 ms more.
        assertTrue(text, Phone.waitFor(() -> text.equals(box.text(id)), millis));
        return box.drain(100);
    }

    int color(int id) {
        return ((TextView) box.screen.get().findViewById(id)).getCurrentTextColor();
    }

    /**
     * Writes target/<name>.png only when the shots property is set.
     */
    void shot(String name) throws Exception {
        if (System.getProperty("shots") != null) Phone.screenshot(box.screen.get(), new File("target/" + name + ".png"));
    }

    @Test
    public void autoSendsPowerDoorAndSound() throws Exception {
        open(0);
        // Auto stops the box when it resumes, so each test waits for Stop before its own taps.
        until(R.id.textViewState, "Stop", 1500);
        box.tap(R.id.buttonOn);
        box.tap(R.id.buttonOff);
        box.tap(R.id.buttonOpen2);
        box.tap(R.id.buttonClose);
        ((SeekBar) box.screen.get().findViewById(R.id.seekbarVolume)).setProgress(20);
        box.tap(R.id.buttonSingleTrack03);
        // Volume 20 is hex 14, and track 03 is sent as 02, so #SP takes the zero-based track and
        // then the volume.
        assertEquals("[#PS1;, #PE1;, #PS0;, #PE0;, #PD2;, #PD0;, #SP0214;]", box.drain(300).toString());
        shot("hiraku_v3_auto");
    }

    @Test
    public void catchPullsGoesToStageOneEnablesManualSlideAndOpens() throws Exception {
        open(0);
        until(R.id.textViewState, "Stop", 1500);
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        touch(R.id.buttonLeft, MotionEvent.ACTION_UP);
        // Before a catch, Left sends no move, only the stop on release.
        assertEquals("[#PS2;]", box.drain(100).toString());
        box.tap(R.id.buttonCatch);
        // The catch first sends one pull and shows Pull.
        assertEquals("[#PP1;]", until(R.id.textViewState, "Pull", 1000).toString());
        List<String> frames = until(R.id.textViewState, "Go to Stage1", 3500);
        // The pull repeats four more times, then the elevator goes to stage 1 (#PE50) and one more
        // pull follows.
        assertEquals(Collections.nCopies(4, "#PP1;"), frames.subList(0, 4));
        assertEquals("[#PE50;, #PP1;]", frames.subList(4, 6).toString());
        touch(R.id.buttonRight, MotionEvent.ACTION_DOWN);
        touch(R.id.buttonRight, MotionEvent.ACTION_UP);
        // After the catch, Right does move (#PS4), and releasing it stops.
        assertEquals("[#PS4;, #PS2;]", box.drain(50).toString());
        box.show("@P40;");
        assertEquals("□□-", box.text(R.id.textViewState2));
        // While the elevator reports 4, the door is not opened.
        assertFalse(box.drain(600).contains("#PD1;"));
        box.show("@P10;");
        assertEquals("□□0", box.text(R.id.textViewState2));
        // Once @P10 arrives, the door open frame is the first written as the state turns OPEN.
        assertEquals("#PD1;", until(R.id.textViewState, "OPEN", 1000).get(0));
    }

    @Test
    public void doorButtonDeliversToItsStageThenPushesWaitsAndPullsUntilStop() throws Exception {
        open(0);
        until(R.id.textViewState, "Stop", 1500);
        box.tap(R.id.door6Button);
        List<String> frames = until(R.id.textViewState, "Go to 6", 4000);
        // Door 6 closes the door, pulls five times, slides right, sends the elevator with code 1
        // and pulls again.
        assertEquals("[#PD0;, #PP1;, #PP1;, #PP1;, #PP1;, #PP1;, #PS4;, #PE51;, #PP1;]", frames.toString());
        box.show("@S0000000001;");
        box.show("@P12;");
        assertEquals("□■1", box.text(R.id.textViewState2));
        until(R.id.textViewState, "PUSH", 1000);
        // While pushing, only #PP2 is sent, at least 20 times before COMPLETE? shows.
        frames = until(R.id.textViewState, "COMPLETE?", 12500);
        assertEquals(Collections.nCopies(frames.size(), "#PP2;"), frames);
        assertTrue(frames.size() >= 20);
        frames = until(R.id.textViewState, "Pull", 5000);
        assertEquals("#PP1;", frames.get(frames.size() - 1));
        box.tap(R.id.buttonStop);
        frames = until(R.id.textViewState, "Stop", 1000);
        // Stop sends the elevator, slide and pull stops last, and nothing more follows for over a
        // second.
        assertEquals("[#PE2;, #PS2;, #PP0;]", frames.subList(frames.size() - 3, frames.size()).toString());
        assertEquals("[]", box.drain(1100).toString());
    }

    @Test
    public void autoShowsDoorLampsDoorMarksAndAnswersOpenedDoorsAndBarcodes() throws Exception {
        open(0);
        until(R.id.textViewState, "Stop", 1500);
        ((SeekBar) box.screen.get().findViewById(R.id.seekbarVolume)).setProgress(10);
        box.show("@L10000001;");
        // In @L each digit is a door by position, first door 1 and last door 8: 1 shows red and 0
        // green.
        assertEquals(Color.RED, color(R.id.door1Status));
        assertEquals(Color.GREEN, color(R.id.door2Status));
        assertEquals(Color.RED, color(R.id.door8Status));
        box.show("@S1100000000;");
        assertEquals("[]", box.drain(0).toString());
        box.show("@S0100000000;");
        assertEquals("■", box.text(R.id.door1Status));
        assertEquals("□", box.text(R.id.door2Status));
        // With door 1 opened, its status turns ■, track 04 plays at volume 0A (10), and #PL00 is
        // sent.
        assertEquals("[#SP040A;, #PL00;]", box.drain(0).toString());
        // Kind 1 carries door 5; kind 2 needs a Set button first; kind 3 and non-digits do nothing.
        box.show("@B40705110;");
        assertEquals("[#SP000A;, #PL42;]", box.drain(0).toString());
        box.show("@B40697400;");
        box.show("@B40697410;");
        box.show("@B4069x400;");
        assertEquals("[]", box.drain(0).toString());
        box.tap(R.id.door3Set);
        box.show("@B40697400;");
        // After Set on door 3, the kind-2 code that did nothing before plays track 02 and sends
        // #PL22.
        assertEquals("[#SP020A;, #PL22;]", box.drain(0).toString());
    }

    @Test
    public void elevatorSendsOnOffStagesDoorAndRepeatsHolds() throws Exception {
        MultiControlActivity activity = open(0);
        until(R.id.textViewState, "Stop", 1500);
        box.change(1);
        // Leaving Auto stops the elevator, slide and pull, followed by DFPlayer's #ST01.
        assertEquals("[#PE2;, #PS2;, #PP0;, #ST01;]", box.drain(100).toString());
        box.tap(R.id.buttonElevOn);
        box.tap(R.id.buttonElevOff);
        box.tap(R.id.buttonElevStage3);
        box.tap(R.id.buttonDoorOpen);
        assertEquals("[#PE1;, #PE0;, #PE52;, #PD1;]", box.drain(100).toString());
        touch(R.id.buttonElevUp, MotionEvent.ACTION_DOWN);
        // While Up is held, #PE3 repeats, at least three times in 1.2 s.
        List<String> frames = box.drain(1200);
        touch(R.id.buttonElevUp, MotionEvent.ACTION_UP);
        assertTrue(frames.toString(), frames.size() >= 3);
        assertEquals(Collections.nCopies(frames.size(), "#PE3;"), frames);
        // Release sends one #PE2, and the repeats stop.
        assertEquals("[#PE2;]", box.drain(600).toString());
        touch(R.id.buttonPushPull, MotionEvent.ACTION_DOWN);
        touch(R.id.buttonPushPull, MotionEvent.ACTION_UP);
        assertEquals("[#PP2;, #PP0;]", box.drain(600).toString());
        shot("hiraku_v3");
    }

    @Test
    public void elevatorShowsStateAndStageMark() throws Exception {
        open(1);
        box.show("@P14;");
        // @P14 reads STAGE3 and moves the ■ from stage 1 to stage 3.
        assertEquals("STAGE3", box.text(R.id.textViewElevState));
        assertEquals("■", box.text(R.id.textViewNowStage3));
        assertEquals("□", box.text(R.id.textViewNowStage1));
        box.show("@P13;");
        assertEquals("STAGE2-3", box.text(R.id.textViewElevState));
        assertEquals("■", box.text(R.id.textViewNowStage2_3));
        assertEquals("□", box.text(R.id.textViewNowStage3));
        box.show("@P1F;");
        // An unknown code reads Unknown and clears every stage mark.
        assertEquals("Unknown", box.text(R.id.textViewElevState));
        assertEquals("□", box.text(R.id.textViewNowStage2_3));
        box.show("@P00;");
        assertEquals("OFF", box.text(R.id.textViewElevState));
        // OFF is blue and Error(BLE) red.
        assertEquals(Color.BLUE, color(R.id.textViewElevState));
        box.show("@P52;");
        assertEquals("Error(BLE)", box.text(R.id.textViewElevState));
        assertEquals(Color.RED, color(R.id.textViewElevState));
    }

    @Test
    public void slideSendsMovesRepeatsHoldsAndShowsDoorsAndIndicators() throws Exception {
        open(2);
        // Drops the frames sent on opening so the asserts see only the taps.
        box.drain(100);
        box.tap(R.id.buttonOn);
        box.tap(R.id.buttonStop);
        box.tap(R.id.buttonRight);
        assertEquals("[#PS1;, #PS2;, #PS4;]", box.drain(100).toString());
        touch(R.id.buttonLeftC, MotionEvent.ACTION_DOWN);
        List<String> frames = box.drain(1200);
        touch(R.id.buttonLeftC, MotionEvent.ACTION_UP);
        assertTrue(frames.toString(), frames.size() >= 3);
        assertEquals(Collections.nCopies(frames.size(), "#PS3;"), frames);
        assertEquals("[#PS2;]", box.drain(600).toString());
        // Each of the first eight digits is a door, 1 for OPEN and 0 for CLOSE. The ninth and
        // tenth digits drive the left and right indicators, ● for 1 and ○ for 0.
        box.show("@S1000000110;");
        assertEquals("OPEN", box.text(R.id.door1Status));
        assertEquals("CLOSE", box.text(R.id.door2Status));
        assertEquals("OPEN", box.text(R.id.door8Status));
        assertEquals("●", box.text(R.id.leftIndicator));
        assertEquals("○", box.text(R.id.rightIndicator));
        shot("hiraku_v3_slide");
    }

    @Test
    public void slideLampTogglesSendAndLoadOncePerResumeAndAutoStopsOnResume() throws Exception {
        MultiControlActivity activity = open(2);
        box.drain(100);
        box.tap(R.id.door3Toggle);
        // Each toggle writes #PL, its zero-based door index and then 1 or 0, so door 3 sends
        // #PL21.
        assertEquals("[#PL21;]", box.drain(100).toString());
        box.show("@L10000000;");
        // The first @L after a resume sets each toggle from its digit, and toggles that change
        // send their frames: door 1 on, door 3 back off.
        assertEquals("[#PL01;, #PL20;]", box.drain(0).toString());
        box.show("@L00000001;");
        assertTrue(((ToggleButton) activity.findViewById(R.id.door1Toggle)).isChecked());
        // A second @L in the same resume is ignored: door 1 stays checked and nothing is sent.
        assertEquals("[]", box.drain(0).toString());
        box.change(1);
        assertTrue(activity.mCurrentFragment instanceof DFPlayerFragment);
        box.tap(R.id.buttonStop);
        assertEquals("[#ST01;]", box.drain(100).toString());
        box.change(1);
        // Returning to Auto stops the box again on resume.
        assertEquals("[#PE2;, #PS2;, #PP0;]", until(R.id.textViewState, "Stop", 1500).toString());
        box.change(2);
        box.drain(100);
        box.show("@L00000001;");
        assertTrue(((ToggleButton) activity.findViewById(R.id.door8Toggle)).isChecked());
        // After coming back to Slide, the next @L is loaded again, turning door 1 off and door 8
        // on.
        assertEquals("[#PL00;, #PL71;]", box.drain(0).toString());
    }
}
