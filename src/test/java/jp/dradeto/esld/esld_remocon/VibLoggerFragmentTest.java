/*
 * Tests the VibLogger screen of a BLE device: the start button following B replies and a timeout,
 * sample traces drawn on two surfaces, message parts joined into numbered lines, and a development
 * phone's second screen. PixelSurfaceView gives every SurfaceView a bitmap-backed canvas, which
 * the tests read back pixel by pixel.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VibLoggerFragmentTest.PixelSurfaceView.class)
public class VibLoggerFragmentTest {
    /** A shown SurfaceView's surface, as wide as the sample buffer (Robolectric's gives no canvas). */
    @Implements(SurfaceView.class)
    public static class PixelSurfaceView extends ShadowSurfaceView {
        final Bitmap pixels = Bitmap.createBitmap(1440, 200, Bitmap.Config.ARGB_8888);

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // A new holder is made on each call, but every lockCanvas draws over the same bitmap.
            // What the app draws therefore builds up in pixels.
            return new FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    return new Canvas(pixels);
                }
            };
        }
    }

    static Bitmap surface(Device device, int id) {
        return ((PixelSurfaceView) Shadow.extract(device.screen.get().findViewById(id))).pixels;
    }

    /** Whether a line of the (pure red, green or blue) colour passes within two pixels of (x, y). */
    static boolean traced(Bitmap surface, int x, int y, int color) {
        for (int row = y - 2; row <= y + 2; row++) {
            // on is the colour's own channel in the pixel, and off is the brightest of the other
            // channels. A pure blue pixel gives on 255 and off 0, which passes the margin of 60. A
            // white pixel gives 255 and 255, so it never counts.
            int p = surface.getPixel(x, row), on = 0, off = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                if (((color >> shift) & 0xFF) != 0) on = (p >> shift) & 0xFF;
                else off = Math.max(off, (p >> shift) & 0xFF);
            }
            if (on - off > 60) return true;
        }
        return false;
    }

    static boolean looksEnabled(View view) {
        // Reads the drawable state rather than isEnabled, so it also checks that the button is
        // drawn as enabled.
        for (int state : view.getDrawableState()) if (state == android.R.attr.state_enabled) return true;
        return false;
    }

    static Menu menu(Device device) {
        // Runs the looper at least once so the toolbar menu is current before it is read.
        Phone.waitFor(() -> false, 0);
        return ((Toolbar) device.screen.get().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void startStopFollowsBRepliesAndDrawsTheSampleTraces() throws Exception {
        // mDevEnv is a static field that can outlive a test, so it is cleared before the screen
        // opens.
        DeviceListActivity.mDevEnv = false;
        Device.Ble logger = new Device.Ble("VibLogger_A");
        logger.open();
        assertFalse(menu(logger).findItem(R.id.menuitem_Change).isVisible());
        Button start = logger.screen.get().findViewById(R.id.viblogger_start_button);
        assertFalse(start.isEnabled());
        logger.show("@B0;");
        assertTrue(start.isEnabled());
        assertEquals("計測開始", start.getText().toString());
        logger.tap(R.id.viblogger_start_button);
        // The tap sends #B; and disables the button until the device answers.
        assertEquals("#B;", logger.next());
        assertFalse(start.isEnabled());

        for (int i = 0; i < 20; i++) {
            logger.reply("@GX1000;");
            logger.reply("@AY-8.0;");
        }
        logger.show("@B1;");
        assertTrue(start.isEnabled());
        assertEquals("計測終了", start.getText().toString());
        // Half of full scale: gyro 1000 of 2000 plots below the middle, acc -8 of 16 above it.
        Bitmap g = surface(logger, R.id.viblogger_surfaceView_g);
        Bitmap a = surface(logger, R.id.viblogger_surfaceView_a);
        // x=1430 lies near the right end of the 1440-wide surface. Gyro samples of 1000 trace blue
        // 50 pixels below the middle row there, and a green trace runs through the middle row at
        // x=100.
        assertTrue(traced(g, 1430, 150, Color.BLUE));
        assertTrue(traced(g, 100, 100, Color.GREEN));
        assertTrue(traced(a, 1430, 50, Color.RED));
        assertFalse(traced(a, 100, 50, Color.RED));
        assertEquals(Color.WHITE, a.getPixel(700, 20));
    }

    @Test
    public void startIsGivenBackAfterFiveSecondsWithoutReply() throws Exception {
        Device.Ble logger = new Device.Ble("VibLogger_A");
        logger.open();
        logger.show("@B0;");
        logger.tap(R.id.viblogger_start_button);
        Button start = logger.screen.get().findViewById(R.id.viblogger_start_button);
        assertFalse(start.isEnabled());
        // Nothing answers the tap, so the button must come back within 7 s, both as a flag and as
        // drawn.
        assertTrue(Phone.waitFor(() -> start.isEnabled() && looksEnabled(start), 7000));
    }

    @Test
    public void messagePartsAreJoinedIntoNumberedLines() throws Exception {
        Device.Ble logger = new Device.Ble("VibLogger_A");
        logger.open();
        logger.show("@M12ab;");
        assertEquals("", logger.text(R.id.viblogger_msg_textView));
        logger.show("@M22cd;");
        logger.show("@M01bad;");
        logger.show("@MG1bad;");
        logger.show("@M11xyz;");
        assertEquals("1 : abcd\n2 : xyz\n", logger.text(R.id.viblogger_msg_textView));
    }

    @Test
    public void developmentPhoneGetsTheTestScreenSecond() throws Exception {
        // With this ANDROID_ID the Change menu item appears. Each change then swaps the fragment
        // tagged fragment between VibLoggerTestFragment and VibLoggerFragment.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a2fc2cf270da10ca");
        try {
            Device.Ble logger = new Device.Ble("VibLogger_A");
            logger.open();
            assertTrue(menu(logger).findItem(R.id.menuitem_Change).isVisible());
            logger.change(1);
            FragmentActivity screen = (FragmentActivity) logger.screen.get();
            assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fragment") instanceof VibLoggerTestFragment);
            logger.change(1);
            assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fragment") instanceof VibLoggerFragment);
        } finally {
            // Clears the static flag so the development setting does not carry into other tests.
            DeviceListActivity.mDevEnv = false;
        }
    }
}
