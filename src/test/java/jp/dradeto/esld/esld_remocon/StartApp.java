/*
 * Runs DeviceListActivity as a manual run that asserts nothing. It pumps the main looper long
 * enough for posted work to run, then writes what the list holds to standard output and the screen
 * to a PNG file.
 */
package jp.dradeto.esld.esld_remocon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the launcher activity under Robolectric, resumed for a few seconds so the
 * scanners run, then prints the rows of the device list and writes target/start.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity activity = controller.get();
        // The run length comes from the system property start.seconds, defaulting to 5 when unset.
        // For example, -Dstart.seconds=10 keeps the loop going for 10000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ListView list = activity.findViewById(R.id.devicelist);
        System.out.println("Devices: " + list.getCount());
        // getCount is the adapter's row count, but this loop prints only rows laid out as child
        // views. A long list can therefore print fewer rows than it counts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textViewDeviceName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.textViewDeviceType)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.textViewDeviceId)).getText());
        }
        Phone.screenshot(activity, new File("target/start.png"));
        System.out.println("Screen: target/start.png");
        controller.pause().stop().destroy();
    }
}
