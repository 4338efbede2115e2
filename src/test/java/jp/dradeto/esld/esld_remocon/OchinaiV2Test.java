/*
 * Tests of the three OCHINAIV2 screens: taps must send "#O" frames, and "@x" replies must update
 * state labels and arm-colour views. A frame carries the two-digit unit, a side letter and an
 * action code. A reply carries the left and right state digits, then the unit. Single taps are
 * read with next; group buttons send one frame per unit and are read with drain.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** OCHINAIV2 (ウォームギア版落ちない君): OchinaiV2M1, V2M2, V2M3 in MultiControlActivity over BLE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OchinaiV2Test {
    /** Opens the device's screen and switches to fragment n (0-based) with the Change menu item. */
    static Device.Ble open(int n) throws Exception {
        Device.Ble device = new Device.Ble("ESLD08_A");
        device.open();
        device.change(n);
        return device;
    }

    /** The colour the view shows at its centre. */
    static int colour(Device device, int id) {
        View view = device.screen.get().findViewById(id);
        // The bitmap has the view's laid-out size; createBitmap throws if the width or height is
        // 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void m1UnitHooksSendPerUnitCommandsAndShowStates() throws Exception {
        Device.Ble device = open(0);
        device.tap(R.id.buttonRemocon1LeftOpen2);
        assertEquals("#O02L1;", device.next());
        device.tap(R.id.buttonRemocon1RightClose1);
        assertEquals("#O01R0;", device.next());
        device.tap(R.id.buttonRemocon1OpenAll3);
        assertEquals("#O03B3;", device.next());
        device.tap(R.id.buttonRemocon1CloseAll1);
        assertEquals("#O01B0;", device.next());
        device.tap(R.id.buttonRemocon1Reset2);
        assertEquals("#O02I;", device.next());

        // "@x2302;" updates unit 02: left digit 2 shows Open and right digit 3 shows Close, while
        // units not named keep "---".
        device.show("@x2302;");
        assertEquals("Open", device.text(R.id.textViewRemocon1LeftState2));
        assertEquals("Close", device.text(R.id.textViewRemocon1RightState2));
        assertEquals("---", device.text(R.id.textViewRemocon1LeftState1));
        // Digit 5 shows Closing, and digit 8 shows "---".
        device.show("@x5803;");
        assertEquals("Closing", device.text(R.id.textViewRemocon1LeftState3));
        assertEquals("---", device.text(R.id.textViewRemocon1RightState3));
    }

    @Test
    public void m2GroupMovesSendOneCommandPerUnitAndArmStatesShowColours() throws Exception {
        Device.Ble device = open(1);
        device.tap(R.id.buttonRemocon2FrontOpen);
        // FrontOpen gives unit 1 action 3 and units 2 and 3 action 0, all as B frames, within 300
        // ms.
        assertEquals(Arrays.asList("#O01B3;", "#O02B0;", "#O03B0;"), device.drain(300));
        device.tap(R.id.buttonRemocon2CCW);
        assertEquals(Arrays.asList("#O01B1;", "#O02B0;", "#O03B2;"), device.drain(300));

        // For unit 1, left 2 is blue and right 4 is yellow; below, 3 is white, 7 is black, and 0
        // and 9 are red.
        device.show("@x2401;");
        assertEquals(Color.BLUE, colour(device, R.id.armStateViewLeft1));
        assertEquals(Color.YELLOW, colour(device, R.id.armStateViewRight1));
        device.show("@x3702;");
        assertEquals(Color.WHITE, colour(device, R.id.armStateViewLeft2));
        assertEquals(Color.BLACK, colour(device, R.id.armStateViewRight2));
        device.show("@x0903;");
        assertEquals(Color.RED, colour(device, R.id.armStateViewLeft3));
        assertEquals(Color.RED, colour(device, R.id.armStateViewRight3));
        // 6 and 8 are no state: the views keep their colours.
        device.show("@x6802;");
        assertEquals(Color.WHITE, colour(device, R.id.armStateViewLeft2));
        assertEquals(Color.BLACK, colour(device, R.id.armStateViewRight2));
    }

    @Test
    public void m3ElevatorBrakeAndReCloseSendAndStatesShowAsText() throws Exception {
        Device.Ble device = open(2);
        device.tap(R.id.buttonRemocon3RightElevator1);
        // A one-side button sends one frame; Brake and ReClose send both the L and the R frame of
        // their unit.
        assertEquals(Arrays.asList("#O01R4;"), device.drain(300));
        device.tap(R.id.buttonRemocon3Brake2);
        assertEquals(Arrays.asList("#O02L3;", "#O02R3;"), device.drain(300));
        device.tap(R.id.buttonRemocon3ReClose3);
        assertEquals(Arrays.asList("#O03L2;", "#O03R2;"), device.drain(300));

        // Digit 4 shows Opening and 5 shows Closing, as on the first screen.
        device.show("@x4501;");
        assertEquals("Opening", device.text(R.id.textViewRemocon3LeftState1));
        assertEquals("Closing", device.text(R.id.textViewRemocon3RightState1));
    }
}
