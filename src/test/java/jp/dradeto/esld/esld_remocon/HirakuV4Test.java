/*
 * Drives the HIRAKUV4 screens through a simulated MQTT device. Each test opens
 * MultiControlActivity for DUSUGATA/1, moves to one screen, taps views or feeds @ frames with
 * show, then checks the # commands sent and the labels shown. Sent commands are read back one at a
 * time with next or as a list with drain, so a test that expects nothing sent checks for an empty
 * drain. The box field is set by open and read by the helpers and by close, so open must run first
 * in every test.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 薄型宅配BOX (HIRAKUV4) over MQTT: HirakuV4Auto, HirakuV4Aws and HirakuV4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HirakuV4Test {
    /**
     * Stays null until open runs, so type, shot and close all rely on open having been called.
     */
    Device.Mqtt box;

    /**
     * screen counts changes from the first screen: 0 is the auto screen, 1 the AWS screen and 2
     * the manual screen.
     */
    MultiControlActivity open(int screen) throws Exception {
        box = new Device.Mqtt("DUSUGATA/1");
        MultiControlActivity activity = box.open();
        box.change(screen);
        return activity;
    }

    @After
    public void close() throws Exception {
        // Runs after every test to release the device that open created.
        box.close();
    }

    /**
     * Sets the text of an edit field on the screen that is open now.
     */
    void type(int id, String text) {
        ((EditText) box.screen.get().findViewById(id)).setText(text);
    }

    void shot(String name) throws Exception {
        // Screenshots go under target/ only when the shots system property is set, so plain runs
        // write no files.
        if (System.getProperty("shots") != null) Phone.screenshot(box.screen.get(), new File("target/" + name + ".png"));
    }

    @Test
    public void autoSendsCalibrateFlapInitAndElevatorOff() throws Exception {
        open(0);
        box.tap(R.id.buttonCalib);
        box.tap(R.id.buttonAutoFlapOpen);
        box.tap(R.id.buttonAutoFlapClose);
        box.tap(R.id.buttonAutoMoveInit);
        box.tap(R.id.buttonElevOff);
        // Each tap is expected to send exactly one frame, in tap order.
        assertEquals("[#PC;, #PAO;, #PAC;, #PI;, #PMMF;]", box.drain(500).toString());
        shot("hiraku_v4_auto");
    }

    @Test
    public void autoMoveShowsProgressUntilTheTopFloorAndStops() throws Exception {
        open(0);
        // Buttons map to slots in reverse: buttonAutoMove1 sends slot 3 and buttonAutoMove4 slot
        // 0, and @PI digits follow the same slot order.
        box.tap(R.id.buttonAutoMove1);
        assertEquals("#PAM3;", box.next());
        // Digit 1 of @PI0100 is set, so buttonAutoMove3 gets the (in) mark and the state reads
        // Moving.
        box.show("@PI0100;");
        assertEquals("Moving", box.text(R.id.textViewAutoMoveState));
        assertEquals("3(in)", box.text(R.id.buttonAutoMove3));
        // Digit 3 is now set too, the slot of the tapped buttonAutoMove1, and the expected state
        // becomes Item delivered; buttonAutoMove4, whose digit is 0, has no mark.
        box.show("@PI0101;");
        assertEquals("Item delivered", box.text(R.id.textViewAutoMoveState));
        assertEquals("1(in)", box.text(R.id.buttonAutoMove1));
        assertEquals("4", box.text(R.id.buttonAutoMove4));
        // @PM2301F4 reports floor index 3, which leaves the state as it was; @PM2401F4 reports
        // index 4, the top floor, and that completes the move.
        box.show("@PM2301F4;");
        assertEquals("Item delivered", box.text(R.id.textViewAutoMoveState));
        box.show("@PM2401F4;");
        assertEquals("Move completed", box.text(R.id.textViewAutoMoveState));
        box.tap(R.id.buttonAutoMove4);
        assertEquals("#PAM0;", box.next());
        box.tap(R.id.buttonAutoStop);
        assertEquals("#PAS;", box.next());
        // @PI1000 sets only digit 0, the slot of buttonAutoMove4.
        box.show("@PI1000;");
        assertEquals("Move stop", box.text(R.id.textViewAutoMoveState));
        assertEquals("4(in)", box.text(R.id.buttonAutoMove4));
    }

    @Test
    public void autoSendsReceiptNumbersFromTheEditFields() throws Exception {
        open(0);
        // The number goes out as four hex digits after the field's zero-based index: 300 is
        // 0x012C, giving #PN0012C, and 65535 is 0xFFFF, giving #PN3FFFF.
        type(R.id.editTextReceiptNum1, "300");
        box.tap(R.id.buttonSetReceiptNum1);
        type(R.id.editTextReceiptNum4, "65535");
        box.tap(R.id.buttonSetReceiptNum4);
        // Field 2 is left empty, and the expected list holds no frame for this tap.
        box.tap(R.id.buttonSetReceiptNum2);
        assertEquals("[#PN0012C;, #PN3FFFF;]", box.drain(500).toString());
    }

    @Test
    public void awsSendsCommandsAndFollowsTheDevicesSwitchAndState() throws Exception {
        MultiControlActivity activity = open(1);
        Switch aws = activity.findViewById(R.id.switchAws);
        box.tap(R.id.buttonCalib);
        box.tap(R.id.buttonAutoStart);
        box.tap(R.id.buttonAutoStop);
        // Two taps turn the switch on and then off, sending #PW1 and then #PW0.
        box.tap(R.id.switchAws);
        box.tap(R.id.switchAws);
        assertEquals("[#PC;, #PAMX;, #PAS;, #PW1;, #PW0;]", box.drain(500).toString());
        // The first @PW digit sets the switch and the rest is the state: 1A reads as Arrived(A), 0
        // as Empty and F as Unknown.
        box.show("@PW11A;");
        assertTrue(aws.isChecked());
        assertEquals("Arrived(A)", box.text(R.id.textViewState));
        box.show("@PW00;");
        assertFalse(aws.isChecked());
        assertEquals("Empty", box.text(R.id.textViewState));
        box.show("@PW1F;");
        assertEquals("Unknown", box.text(R.id.textViewState));
        // An unrecognized state shows the frame itself without its @ and ; marks.
        box.show("@PW12;");
        assertEquals("PW12", box.text(R.id.textViewState));
        // None of the reports above leads to a frame being sent back.
        assertEquals("[]", box.drain(300).toString());
        shot("hiraku_v4_aws");
    }

    @Test
    public void manualSendsFlapPushPullUnlockAndElevatorCommands() throws Exception {
        MultiControlActivity activity = open(2);
        SeekBar flap = activity.findViewById(R.id.seekBarFlap);
        box.tap(R.id.buttonCalib);
        box.tap(R.id.buttonFlapOpen);
        // Opening sets the seek bar to 100, sent as #PMF64 (0x64); one left-arrow step gives 99,
        // sent as #PMF63, and closing sends #PMF00.
        assertEquals(100, flap.getProgress());
        flap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        box.tap(R.id.buttonFlapClose);
        assertEquals(0, flap.getProgress());
        box.tap(R.id.buttonRecvPull);
        box.tap(R.id.buttonElevPushPullAuto);
        box.tap(R.id.buttonUnlock3);
        box.tap(R.id.buttonElevMove2);
        box.tap(R.id.buttonElevMoveTop);
        box.tap(R.id.buttonElevStop);
        // Unlock and floor buttons send zero-based indexes: buttonUnlock3 gives #PMD2,
        // buttonElevMove2 #PMM1 and the top floor #PMM4.
        assertEquals("[#PC;, #PMF64;, #PMF63;, #PMF00;, #PMR3;, #PME1;, #PMD2;, #PMM1;, #PMM4;, #PMMS;]",
                box.drain(500).toString());
        shot("hiraku_v4");
    }

    @Test
    public void manualShowsFlapPushPullElevatorFloorAndDoorStates() throws Exception {
        open(2);
        // The expected labels read @PF1 as Open, @PR2 as Push and @PE3 as Move.
        box.show("@PF1;");
        box.show("@PR2;");
        box.show("@PE3;");
        assertEquals("Open", box.text(R.id.textViewFlapState));
        assertEquals("Push", box.text(R.id.textViewRecvPushPullState));
        assertEquals("Move", box.text(R.id.textViewElevPushPullState));
        // In @PM2201F4 the first 2 is the stop state, the second 2 the third floor (index 2), and
        // hex 01F4 is the 500 shown beside the mark.
        box.show("@PM2201F4;");
        assertEquals("Stop", box.text(R.id.textViewElevState));
        assertEquals("■(500)", box.text(R.id.textViewElevFloor3));
        // Here 1 is moving and 4 the top floor, with 0x0010 = 16; the third-floor mark is cleared.
        box.show("@PM140010;");
        assertEquals("Move", box.text(R.id.textViewElevState));
        assertEquals("□", box.text(R.id.textViewElevFloor3));
        assertEquals("■(16)", box.text(R.id.textViewElevFloorTop));
        // Each digit of @PD0110 is one door: 0 shows ■ and 1 shows □.
        box.show("@PD0110;");
        assertEquals("■", box.text(R.id.textViewDoorState1));
        assertEquals("□", box.text(R.id.textViewDoorState2));
        assertEquals("■", box.text(R.id.textViewDoorState4));
    }
}
