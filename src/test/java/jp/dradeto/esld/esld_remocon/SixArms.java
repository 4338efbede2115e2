package jp.dradeto.esld.esld_remocon;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;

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

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Phone.waitFor(() -> false, 0);
    }
}
