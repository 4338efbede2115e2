/*
 * Checks that a BLE device named Syadan2_A gets #CP; from Power and #CC; from Cutoff, while the
 * state text stays as it was. Only the @CP; and @CC; replies turn the state ON and OFF, and an
 * unknown @CX; leaves it unchanged.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Syadan2FragmentTest {
    @Test
    public void powerAndCutoffSendTheirCodesAndTheStateFollowsOnlyReplies() throws Exception {
        Device.Ble syadan = new Device.Ble("Syadan2_A");
        syadan.open();
        syadan.tap(R.id.buttonPower);
        assertEquals("#CP;", syadan.next());
        assertEquals("---", syadan.text(R.id.textViewState));
        syadan.show("@CP;");
        assertEquals("ON", syadan.text(R.id.textViewState));
        syadan.tap(R.id.buttonCutoff);
        assertEquals("#CC;", syadan.next());
        assertEquals("ON", syadan.text(R.id.textViewState));
        syadan.show("@CC;");
        assertEquals("OFF", syadan.text(R.id.textViewState));
        syadan.show("@CX;");
        assertEquals("OFF", syadan.text(R.id.textViewState));
    }
}
