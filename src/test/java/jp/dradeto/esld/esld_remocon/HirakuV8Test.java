/*
 * Covers the HIRAKUV8 screens of the DHIRAKU8/1 MQTT device, reached by 0, 1 or 2 screen changes:
 * the AWS panel with its message log, the auto panel and the manual panel. It also covers the v2
 * manual fragment, started in an activity of its own. Most checks feed an @S frame built by
 * status, then read labels, background colors, enabled flags and whether the box 5-8 rows are
 * visible. The other checks compare the # frames read back after taps.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** HIRAKUV8 (宅配ボックスES5) over MQTT: HirakuV8Aws, then HirakuV8Auto, then HirakuV8. */
@RunWith(RobolectricTestRunner.class)
public class HirakuV8Test {
    Device.Mqtt box;

    void open(int changes) throws Exception {
        box = new Device.Mqtt("DHIRAKU8/1");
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

    View view(int id) {
        return box.screen.get().findViewById(id);
    }

    /**
     * Throws ClassCastException if the view's background is not a ColorDrawable.
     */
    int color(int id) {
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    /** The status frame: main doors 1-8, sub doors 1/2/5/6, box switches, tana, L/R pairs, F/B pairs, columns. */
    static String status(String main, String sub, String sw, String tana, String lr, String fb, char col) {
        // The tests pass fields of 8, 4, 8, 8, 16, 8 and 1 characters, 53 in all, joined with no
        // separator, so a wrong width shifts every later field.
        return "@S" + main + sub + sw + tana + lr + fb + col + ";";
    }

    @Test
    public void awsRestartPwSwitchAndMessageLog() throws Exception {
        open(0);
        box.tap(R.id.buttonRestart);
        // The switch starts off, so the tap sends #PW1.
        box.tap(R.id.switchAws);
        assertEquals(Arrays.asList("#PR;", "#PW1;"), box.drain(500));
        // The device's first digit 0 turns the switch back off.
        box.show("@PW01A;");
        assertFalse(((Switch) view(R.id.switchAws)).isChecked());
        assertEquals("Arrived(A)", box.text(R.id.textViewState));
        // Error and message frames are appended to the log as numbered lines; the A after @E is
        // shown as ErrCode:10.
        box.show("@EA:door jammed;");
        box.show("@Mdelivered;");
        assertEquals("1 : (ErrCode:10) door jammed\n2 : delivered\n", box.text(R.id.msg_textView));
        assertEquals(Arrays.asList(), box.drain(300));
    }

    @Test
    public void manualV2ScreenIsBuiltOnceOnItsFirstLayout() throws Exception {
        open(0);
        // Starts a second activity from a copy of the current screen's intent, with the fragment
        // list replaced by the v2 fragment alone.
        Intent intent = new Intent(box.screen.get().getIntent())
                .putExtra(DeviceListActivity.EXTRAS_FRAGMENTS, new Class[] {HirakuV8_v2_Fragment.class});
        ActivityController<MultiControlActivity> v2 = Robolectric.buildActivity(MultiControlActivity.class, intent).setup();
        // Lets the first layout pass run before the children are counted; a count of 2 shows the
        // rows were added once.
        Phone.waitFor(() -> false, 300);
        // The INIT/STOP row and the column of box rows.
        assertEquals(2, ((ViewGroup) v2.get().findViewById(R.id.hiraku8_v2_top_layout)).getChildCount());
        // This extra activity is not box's screen, so the test ends it itself.
        v2.pause().stop().destroy();
    }

    @Test
    public void autoButtonsSendTheirCommands() throws Exception {
        open(1);
        // A status frame goes first because it decides which auto buttons are enabled.
        box.show(status("00000000", "0000", "00000000", "22222222", "1111111111111111", "11111111", '0'));
        int[] ids = {R.id.hiraku8_auto_init_button, R.id.hiraku8_auto_stop_button,
                R.id.hiraku8_auto_box1_auto_close_button, R.id.hiraku8_auto_box1_auto_open_button,
                R.id.hiraku8_auto_box8_qr_open_button, R.id.hiraku8_auto_box1_unlock_button,
                R.id.hiraku8_auto_box5_unlock_button};
        for (int id : ids) box.tap(id);
        // Box buttons send zero-based two-digit indexes: box 1 is 00 and box 5's unlock is #MDS04.
        // Box 8's QR open sends #PN7 followed by 9999.
        assertEquals(Arrays.asList("#I;", "#SA;", "#AC00;", "#AO00;", "#PN79999;", "#MDS00;", "#MDS04;"),
                box.drain(500));
    }

    @Test
    public void autoStatusEnablesButtonsAndShowsStates() throws Exception {
        open(1);
        // Tana codes 1 and 3 leave auto close enabled for boxes 1 and 3, while 2 and 4 disable it
        // for boxes 2 and 4; box 1 being open also disables its auto open. Tana 1 reads OPEN, 4
        // CLOSING and 7 undefined; box switch 1 shows ● and 0 shows ○.
        box.show(status("00000000", "0100", "10000000", "12347222", "1111111111111111", "11111111", '1'));
        assertTrue(view(R.id.hiraku8_auto_box1_auto_close_button).isEnabled());
        assertFalse(view(R.id.hiraku8_auto_box2_auto_close_button).isEnabled());
        assertTrue(view(R.id.hiraku8_auto_box3_auto_close_button).isEnabled());
        assertFalse(view(R.id.hiraku8_auto_box4_auto_close_button).isEnabled());
        assertFalse(view(R.id.hiraku8_auto_box1_auto_open_button).isEnabled());
        assertEquals("OPEN", box.text(R.id.hiraku8_auto_box1_tana_status_textView));
        assertEquals("CLOSING", box.text(R.id.hiraku8_auto_box4_tana_status_textView));
        assertEquals("undefined", box.text(R.id.hiraku8_auto_box5_tana_status_textView));
        assertEquals("●", box.text(R.id.hiraku8_auto_box1_boxsw_textview));
        assertEquals("○", box.text(R.id.hiraku8_auto_box2_boxsw_textview));
        // Sub door 0 of box 1 shows green and sub door 1 of box 2 shows red.
        assertEquals(Color.GREEN, color(R.id.hiraku8_auto_box1_unlock_button));
        assertEquals(Color.RED, color(R.id.hiraku8_auto_box2_unlock_button));
        assertEquals("UNLOCK(S)", box.text(R.id.hiraku8_auto_box1_unlock_button));
        // One column: opening needs only boxes 1-4 closed, and boxes 5-8 stay hidden.
        box.show(status("00000000", "0000", "00000000", "22221111", "1111111111111111", "11111111", '0'));
        assertTrue(view(R.id.hiraku8_auto_box1_auto_open_button).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.hiraku8_auto_box5_layout).getVisibility());
    }

    @Test
    public void boxes5to8ShownWhenTheDeviceReportsTwoColumns() throws Exception {
        open(1);
        assertEquals(View.INVISIBLE, view(R.id.hiraku8_auto_box8_layout).getVisibility());
        box.show(status("00000000", "0000", "00000000", "22221111", "1111111111111111", "11111111", '0'));
        assertEquals(View.VISIBLE, view(R.id.hiraku8_auto_box8_layout).getVisibility());
        // Two columns: all eight boxes must be closed to open one.
        assertFalse(view(R.id.hiraku8_auto_box1_auto_open_button).isEnabled());
        // One more change moves to the manual screen, whose box 5 row starts hidden as well.
        box.change(1);
        assertEquals(View.INVISIBLE, view(R.id.hiraku8_box5_layout).getVisibility());
        box.show(status("00000000", "0000", "00000000", "22222222", "1111111111111111", "11111111", '0'));
        assertEquals(View.VISIBLE, view(R.id.hiraku8_box5_layout).getVisibility());
    }

    @Test
    public void manualButtonsSendTheirCommands() throws Exception {
        open(2);
        int[] ids = {R.id.hiraku8_init_button, R.id.hiraku8_stop_button, R.id.hiraku8_box1_tana_open_button,
                R.id.hiraku8_box1_tana_close_button, R.id.hiraku8_box1_tana_stop_button,
                R.id.hiraku8_box1_LR_hold_button, R.id.hiraku8_box1_LR_free_button,
                R.id.hiraku8_box1_door_main_button, R.id.hiraku8_box5_door_sub_button,
                R.id.hiraku8_fb2_hold_button, R.id.hiraku8_fb2_free_button};
        for (int id : ids) box.tap(id);
        // Manual buttons use the same zero-based indexes, so fb2 sends 01 in #MHF01 and #MFF01.
        assertEquals(Arrays.asList("#I;", "#SA;", "#MO00;", "#MC00;", "#MS00;", "#MHL00;", "#MFL00;", "#MDM00;",
                "#MDS04;", "#MHF01;", "#MFF01;"), box.drain(500));
    }

    @Test
    public void manualStatusShowsDoorsSwitchesTanaAndHolds() throws Exception {
        open(2);
        // Door digit 0 shows green and 1 red. Sub digits cover boxes 1, 2, 5 and 6, so the third
        // digit, 1, turns box 5's sub door red.
        box.show(status("01000000", "0010", "01000000", "31222222", "2134111111111111", "12111111", '1'));
        assertEquals(Color.GREEN, color(R.id.hiraku8_box1_door_main_button));
        assertEquals("UNLOCK", box.text(R.id.hiraku8_box1_door_main_button));
        assertEquals(Color.RED, color(R.id.hiraku8_box2_door_main_button));
        assertEquals(Color.RED, color(R.id.hiraku8_box5_door_sub_button));
        assertEquals("UNLOCK(S)", box.text(R.id.hiraku8_box5_door_sub_button));
        assertEquals("○", box.text(R.id.hiraku8_box1_door_boxsw_textview));
        assertEquals("●", box.text(R.id.hiraku8_box2_door_boxsw_textview));
        assertEquals("OPENING", box.text(R.id.hiraku8_box1_tana_status_textView));
        assertEquals("OPEN", box.text(R.id.hiraku8_box2_tana_status_textView));
        // LR digits give L then R for each box: 21 is (L)HOLD and (R)FREE, and 34 is (L)FREEING
        // and (R)HOLDING. FB 12 is (F)FREE and (B)HOLD.
        assertEquals("(L)HOLD", box.text(R.id.hiraku8_box1_LR_state_L_textview));
        assertEquals("(R)FREE", box.text(R.id.hiraku8_box1_LR_state_R_textview));
        assertEquals("(L)FREEING", box.text(R.id.hiraku8_box2_LR_state_L_textview));
        assertEquals("(R)HOLDING", box.text(R.id.hiraku8_box2_LR_state_R_textview));
        assertEquals("(F)FREE", box.text(R.id.hiraku8_fb1_F_textview));
        assertEquals("(B)HOLD", box.text(R.id.hiraku8_fb1_B_textview));
        assertEquals(View.INVISIBLE, view(R.id.hiraku8_box5_layout).getVisibility());
    }
}
