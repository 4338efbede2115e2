package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A screen of six arm panels (component1..6), opened over BLE under the given name. */
abstract class SixArms {
    static final int[] ARMS = {R.id.component1, R.id.component2, R.id.component3,
            R.id.component4, R.id.component5, R.id.component6};
    Device.Ble device;
    Activity activity;

    abstract String name();

    @Before
    public void open() throws Exception {
        device = new Device.Ble(name());
        activity = device.open();
        device.drain(0);
    }

    /** A view of arm a's panel. */
    <T extends View> T arm(int a, int id) {
        return activity.findViewById(ARMS[a]).findViewById(id);
    }

    String text(int a, int id) {
        return this.<TextView>arm(a, id).getText().toString();
    }

    /** Close, Open and Init on the given arms send their frames with each arm's number. */
    void armButtonsSendCloseOpenInitWithArmNumber(int close, int open, int init) throws Exception {
        arm(close, R.id.buttonClose).performClick();
        assertEquals("#PC" + close + ";", device.next());
        arm(open, R.id.buttonOpen).performClick();
        assertEquals("#PO" + open + ";", device.next());
        arm(init, R.id.buttonInit).performClick();
        assertEquals("#PI" + init + ";", device.next());
    }

    /** Holds arm a's step-up button (held is its frame), then All Stop inits every arm and stops stepping. */
    void allStopInitsEveryArmAndStopsStepping(int a, String held) throws Exception {
        touch(arm(a, R.id.buttonStepUp), MotionEvent.ACTION_DOWN);
        assertEquals(held, device.next());
        device.tap(R.id.buttonAllStop);
        List<String> frames = device.drain(1200);
        frames.removeAll(Collections.singleton(held));
        // The stepping thread sends the stop whenever it wakes, so it may come between the inits.
        assertTrue(frames.remove("#PT000000;"));
        assertEquals(Arrays.asList("#PI0;", "#PI1;", "#PI2;", "#PI3;", "#PI4;", "#PI5;"), frames);
    }

    /** The speed dialog sends the picked item on OK, keeps it for the next OK, and Cancel sends nothing. */
    void speedPickerSendsOnOkAndKeepsTheChoice(int item) throws Exception {
        device.tap(R.id.buttonSpeed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("#PS" + item + ";", device.next());
        device.tap(R.id.buttonSpeed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("#PS" + item + ";", device.next());
        device.tap(R.id.buttonSpeed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Collections.emptyList(), device.drain(300));
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Phone.waitFor(() -> false, 0);
    }
}
