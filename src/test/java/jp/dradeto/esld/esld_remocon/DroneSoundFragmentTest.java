/*
 * Checks that the drone's sound screen publishes sound.play with the seek bar's volume and the
 * tapped track number, and sound.stop for the stop button.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DroneSoundFragmentTest {
    @Test
    public void playsWithTheBarVolumeAndStops() throws Exception {
        Device.Mqtt drone = new DroneStateFragmentTest.Drone();
        drone.open();
        drone.change(1);
        drone.change(1);
        drone.tap(R.id.play1_button);
        // Before the bar is moved the volume is 0.5, and play1 sends no 0, so track numbers are
        // zero-based.
        assertEquals("{\"command\":\"sound.play\",\"volume\":0.5,\"no\":0}", drone.next());
        ((SeekBar) drone.screen.get().findViewById(R.id.volume_seekBar)).setProgress(250);
        // Progress 250 arrives as volume 0.25, so the bar's value is divided by 1000; play4 sends
        // no 3.
        drone.tap(R.id.play4_button);
        assertEquals("{\"command\":\"sound.play\",\"volume\":0.25,\"no\":3}", drone.next());
        drone.tap(R.id.stop_button);
        assertEquals("{\"command\":\"sound.stop\"}", drone.next());
        drone.close();
    }
}
