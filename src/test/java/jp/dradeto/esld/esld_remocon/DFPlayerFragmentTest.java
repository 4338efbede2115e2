/*
 * Opens a simulated BLE device named Hakobu_A, moves one fragment on, and checks the sound
 * player's frames. A stop frame carries a track number, and single and loop play frames carry a
 * track number followed by the seek bar's volume.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DFPlayerFragmentTest {
    @Test
    public void stopsAndPlaysSingleAndLoopTracksAtTheBarVolume() throws Exception {
        Device.Ble hakobu = new Device.Ble("Hakobu_A");
        hakobu.open();
        hakobu.change(1);
        hakobu.tap(R.id.buttonStop);
        // The stop button sends "#ST01;".
        assertEquals("#ST01;", hakobu.next());
        SeekBar volume = hakobu.screen.get().findViewById(R.id.seekbarVolume);
        volume.setProgress(volume.getMax());
        // The volume is shown and sent as two hex digits: the bar's maximum shows "1E", and
        // progress 10 shows "0A".
        assertEquals("1E", hakobu.text(R.id.textViewVolume));
        hakobu.tap(R.id.buttonSingleTrack03);
        // Button 03 sends track "02" with the current volume "1E".
        assertEquals("#SP021E;", hakobu.next());
        volume.setProgress(10);
        assertEquals("0A", hakobu.text(R.id.textViewVolume));
        hakobu.tap(R.id.buttonLoopTrack01);
        // Loop buttons 01 and 10 send "0A" and "13", each nine above the button number in hex,
        // both at volume "0A".
        assertEquals("#LP0A0A;", hakobu.next());
        hakobu.tap(R.id.buttonLoopTrack10);
        assertEquals("#LP130A;", hakobu.next());
    }
}
