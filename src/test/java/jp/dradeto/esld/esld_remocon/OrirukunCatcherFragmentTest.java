package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrirukunCatcherFragment, the second ORIRUKUN2 screen: control modes and their bars. */
@RunWith(RobolectricTestRunner.class)
public class OrirukunCatcherFragmentTest {
    static Device.Ble open() throws Exception {
        Device.Ble ori = new Device.Ble("Orirukun_A");
        Activity activity = ori.open();
        shadowOf(activity).clickMenuItem(R.id.menuitem_Change);
        Phone.waitFor(() -> false, 100);
        return ori;
    }

    /** Puts a finger on the bar where progress lies and lifts it. */
    static void drag(Device device, int id, int progress) {
        SeekBar bar = device.screen.get().findViewById(id);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) progress / bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        Phone.waitFor(() -> false, 0);
    }

    static int progress(Device device, int id) {
        return ((SeekBar) device.screen.get().findViewById(id)).getProgress();
    }

    @Test
    public void manualModeBarsSendTheTargetAndManualResetCentresThem() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.buttonHold);
        assertEquals("#CH;", ori.next());
        ori.tap(R.id.buttonRelease);
        assertEquals("#CR;", ori.next());
        drag(ori, R.id.seekbarSliderManual1, 200);
        assertEquals(Arrays.asList("#RT0c8;"), ori.drain(400));
        assertEquals("+72", ori.text(R.id.textViewSliderManual1));
        assertEquals("Manual2 follows Manual1", 200, progress(ori, R.id.seekbarSliderManual2));
        drag(ori, R.id.seekbarSliderManual2, 20);
        assertEquals("Manual2 springs back to Manual1", Arrays.asList("#RT014;", "#RT0c8;"), ori.drain(600));
        assertEquals(200, progress(ori, R.id.seekbarSliderManual2));
        ori.tap(R.id.buttonManualReset);
        assertEquals(Arrays.asList("#RT080;"), ori.drain(400));
        assertEquals("+0", ori.text(R.id.textViewSliderManual1));
        drag(ori, R.id.seekbarSliderVelocity, 150);
        assertEquals("velocity bar is not sent in manual mode", Arrays.asList(), ori.drain(300));
    }

    @Test
    public void velocityModeSendsTheBarAndStopsOnRelease() throws Exception {
        Device.Ble ori = open();
        ori.tap(R.id.radioButtonVelocity);
        assertEquals(Arrays.asList("#RM1;", "#RT05a;"), ori.drain(600));
        drag(ori, R.id.seekbarSliderVelocity, 150);
        assertEquals(Arrays.asList("#RT096;", "#RT05a;"), ori.drain(600));
        assertEquals("+0\n[deg/s]", ori.text(R.id.textViewSliderVelocity));
        ori.tap(R.id.buttonControlReset);
        assertEquals("#RR;", ori.next());
    }

    @Test
    public void positionModesStartFromTheReceivedYawAndGoSendsTheBar() throws Exception {
        Device.Ble ori = open();
        ori.show("@PGFF9C;");
        assertEquals("-1.00[deg/s]", ori.text(R.id.textViewSpeed));
        ori.show("@P1C2;");
        assertEquals("+90[deg]", ori.text(R.id.textViewAngle));
        ori.tap(R.id.buttonPositionOn);
        assertEquals("Go is ignored in manual mode", Arrays.asList(), ori.drain(300));
        ori.tap(R.id.radioButtonPosition);
        assertEquals(Arrays.asList("#RM2;", "#RT10e;"), ori.drain(600));
        assertEquals("+90\n[deg]", ori.text(R.id.textViewSliderPosition));
        drag(ori, R.id.seekbarSliderPosition, 0);
        assertEquals("position bar waits for Go", Arrays.asList(), ori.drain(300));
        ori.tap(R.id.buttonPositionOn);
        assertEquals("#RT000;", ori.next());
        ori.tap(R.id.buttonPositionZero);
        ori.tap(R.id.radioButtonPositionRaw);
        assertEquals(Arrays.asList("#RM3;", "#RT10e;"), ori.drain(600));
        ori.tap(R.id.buttonPositionZero);
        ori.tap(R.id.buttonPositionOn);
        assertEquals("#RT0b4;", ori.next());
        ori.tap(R.id.buttonInit);
        assertEquals("#RI;", ori.next());
        assertEquals("", ori.text(R.id.textViewAngle));
    }
}
