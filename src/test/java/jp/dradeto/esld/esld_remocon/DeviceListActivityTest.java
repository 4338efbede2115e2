package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    @Test
    public void appStartsWithItsListAndMenu() {
        Phone.setUp();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.devicelist);
        assertNotNull(list.getAdapter());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals("XBee", menu.findItem(R.id.menuitem_xbee).getTitle().toString());
        assertNotNull(menu.findItem(R.id.menuitem_rescan));
        assertNotNull(menu.findItem(R.id.menuitem_setting));
        assertNotNull(menu.findItem(R.id.menuitem_mqttmonitor));
    }
}
