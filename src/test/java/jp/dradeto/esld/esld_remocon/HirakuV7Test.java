/*
 * Exercises the three HIRAKUV7 screens of the DHIRAKU7/1 MQTT device, reached by 0, 1 or 2 screen
 * changes: the kitchen panel, the main panel with item switches and auto moves, and the pick-up
 * panel with holders, slides and doors. Tests tap views and compare the # frames read back, or
 * feed @ frames with show and then check labels, colors, switch states and which buttons are
 * enabled. The auto-move test depends on elapsed time, since move reports count only after the
 * first second.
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

/** HIRAKUV7 (移動棚宅配BOX(集荷)) over MQTT: HirakuV7Kitchen, then HirakuV7, then HirakuV7PickUp. */
@RunWith(RobolectricTestRunner.class)
public class HirakuV7Test {
    Device.Mqtt box;

    void open(int changes) throws Exception {
        box = new Device.Mqtt("DHIRAKU7/1");
        box.open();
        box.change(changes);
    }

    @After
    public void close() throws Exception {
        // The screen and list of this test leave the broker, so later tests' frames reach only theirs.
        box.screen.pause();
        box.list.pause();
        box.close();
    }

    <T extends android.view.View> T view(int id) {
        return box.screen.get().findViewById(id);
    }

    @Test
    public void kitchenUnlocksAndShowsItemAndDoorMarks() throws Exception {
        open(0);
        // On this screen buttonUnlock2 sends door index 05.
        box.tap(R.id.buttonUnlock2);
        assertEquals("#PMD05;", box.next());
        // After the first digit of @PT010, the next gives item 1 and the one after item 2; 1 shows
        // ■ and 0 shows □.
        box.show("@PT010;");
        assertEquals("■", box.text(R.id.textViewItemState1));
        assertEquals("□", box.text(R.id.textViewItemState2));
        // The only 1 in this frame lands on door 1, drawn as a red ●; door 2's 0 is a black ○.
        box.show("@PS00000000010;");
        TextView door1 = view(R.id.textViewDoorState1), door2 = view(R.id.textViewDoorState2);
        assertEquals("●", door1.getText().toString());
        assertEquals(Color.RED, door1.getCurrentTextColor());
        assertEquals("○", door2.getText().toString());
        assertEquals(Color.BLACK, door2.getCurrentTextColor());
    }

    @Test
    public void initRestartAndPwSwitch() throws Exception {
        open(1);
        box.tap(R.id.buttonInit);
        box.tap(R.id.buttonRestart);
        box.tap(R.id.switchAws);
        assertEquals(Arrays.asList("#PI;", "#PR;", "#PW1;"), box.drain(500));
        Switch aws = view(R.id.switchAws);
        // Here the first @PW digit is 0, so the switch turns off; F reads as Unknown, and @PW11B
        // turns the switch back on with Arrived(B).
        box.show("@PW0F;");
        assertFalse(aws.isChecked());
        assertEquals("Unknown", box.text(R.id.textViewState));
        box.show("@PW11B;");
        assertTrue(aws.isChecked());
        assertEquals("Arrived(B)", box.text(R.id.textViewState));
        assertEquals(Arrays.asList(), box.drain(300));
    }

    @Test
    public void itemSwitchesSendAndFollowPi() throws Exception {
        open(1);
        box.tap(R.id.switchItem3);
        // Item switches send the zero-based item index and the new state, so item 3 turned on
        // gives #PF21.
        assertEquals("#PF21;", box.next());
        // Each @PI digit sets one item switch, so item 1 turns on and item 3 turns off again, with
        // nothing sent.
        box.show("@PI1000;");
        assertTrue(((Switch) view(R.id.switchItem1)).isChecked());
        assertFalse(((Switch) view(R.id.switchItem3)).isChecked());
        assertEquals(Arrays.asList(), box.drain(300));
    }

    @Test
    public void autoMovesShowMovingUntilHolderAndSlideReachTheTarget() throws Exception {
        open(1);
        box.tap(R.id.buttonAutoOpen1);
        box.tap(R.id.buttonAutoClose2);
        box.tap(R.id.buttonSafetyClose3);
        // Auto buttons send zero-based cell indexes: open cell 1 is #PAO00, close cell 2 #PAC01
        // and safety close cell 3 #PAD02.
        assertEquals(Arrays.asList("#PAO00;", "#PAC01;", "#PAD02;"), box.drain(300));
        // Reports within the first second are not taken as the end of the move.
        box.show("@PT0000055D55555;");
        box.show("@PS0122000000000;");
        assertEquals("Moving", box.text(R.id.textViewAutoMoveState1));
        // The condition is never true, so this is a 1200 ms pause that takes the moves past their
        // first second.
        Phone.waitFor(() -> false, 1200);
        // Open ends at holder (5,5) with the slide open; cells 1-2 close at (D,5), cells 3-4 at (5,5).
        box.show("@PT000005555D555;");
        assertEquals("move complete", box.text(R.id.textViewAutoMoveState1));
        assertEquals("Moving", box.text(R.id.textViewAutoMoveState2));
        assertEquals("Moving", box.text(R.id.textViewAutoMoveState3));
        box.show("@PT0000055D55555;");
        assertEquals("move complete", box.text(R.id.textViewAutoMoveState2));
        assertEquals("move complete", box.text(R.id.textViewAutoMoveState3));
        // Stop clears the moves, so later reports leave the Stop labels.
        box.tap(R.id.buttonAutoOpen4);
        // Lets the cell 4 move pass its first second before Stop is tapped.
        Phone.waitFor(() -> false, 1200);
        box.tap(R.id.buttonAutoStop);
        assertEquals(Arrays.asList("#PAO03;", "#PAS;"), box.drain(300));
        box.show("@PS0122100000000;");
        assertEquals("Stop", box.text(R.id.textViewAutoMoveState1));
        assertEquals("Stop", box.text(R.id.textViewAutoMoveState4));
    }

    @Test
    public void pickUpButtonsSendTheirCommands() throws Exception {
        open(2);
        int[] ids = {R.id.buttonInit, R.id.buttonStop, R.id.buttonClear, R.id.buttonUnlock5, R.id.buttonUnlock2,
                R.id.buttonSlide2Open, R.id.buttonSlide2Close, R.id.buttonSlide2Stop, R.id.buttonDoor2Set,
                R.id.buttonHoldLR2, R.id.buttonHoldFB2, R.id.buttonFreeLR2, R.id.buttonFreeFB2, R.id.switchItem2};
        // Each id is tapped once in array order, and the expected frames follow that order.
        for (int id : ids) box.tap(id);
        // In each #PML frame the row index 1 is followed by an LR code and an FB code: 5 to hold,
        // 0 to free, and F in the slot the button does not touch.
        assertEquals(Arrays.asList("#PI;", "#PAS;", "#PNF0000;", "#PMD04;", "#PMD01;", "#PMO01;", "#PMC01;",
                "#PMS01;", "#PN19999;", "#PML15F;", "#PML1F5;", "#PML10F;", "#PML1F0;", "#PF11;"), box.drain(500));
    }

    @Test
    public void pickUpShowsItemHoldSlideAndDoorStates() throws Exception {
        open(2);
        box.show("@PT01000F5AF0A5X;");
        assertEquals("■", box.text(R.id.textViewSw1));
        assertEquals("□", box.text(R.id.textViewSw2));
        assertEquals("HOLD", box.text(R.id.textViewLockStateLR1));
        assertEquals("FREE", box.text(R.id.textViewLockStateFB1));
        assertEquals("HOLDING", box.text(R.id.textViewLockStateLR2));
        assertEquals("HOLD", box.text(R.id.textViewLockStateFB2));
        assertEquals("FREEING", box.text(R.id.textViewLockStateLR3));
        assertEquals("HOLDING", box.text(R.id.textViewLockStateFB3));
        assertEquals("FREE", box.text(R.id.textViewLockStateLR4));
        assertEquals("UNKNOWN", box.text(R.id.textViewLockStateFB4));
        // Slides move only while their FB holder is free.
        assertTrue(box.screen.get().findViewById(R.id.buttonSlide1Open).isEnabled());
        assertFalse(box.screen.get().findViewById(R.id.buttonSlide2Open).isEnabled());
        assertFalse(box.screen.get().findViewById(R.id.buttonSlide4Close).isEnabled());
        // Six door digits follow the four slide codes here, so door 6 takes the last 1 and shows a
        // red ●.
        box.show("@PS01234100001;");
        assertEquals("OPEN", box.text(R.id.textViewSlide1State));
        assertEquals("CLOSING", box.text(R.id.textViewSlide4State));
        assertEquals("●", box.text(R.id.textViewDoor1State));
        assertEquals("○", box.text(R.id.textViewDoor2State));
        assertEquals("○", box.text(R.id.textViewDoor5State));
        TextView door6 = view(R.id.textViewDoor6State);
        assertEquals("●", door6.getText().toString());
        assertEquals(Color.RED, door6.getCurrentTextColor());
        // @PI0100 turns item 2 on and item 1 off.
        box.show("@PI0100;");
        assertFalse(((Switch) view(R.id.switchItem1)).isChecked());
        assertTrue(((Switch) view(R.id.switchItem2)).isChecked());
    }
}
