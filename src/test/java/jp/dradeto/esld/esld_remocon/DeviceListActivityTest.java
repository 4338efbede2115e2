/*
 * Tests the device list: how BLE scan results and MQTT messages become rows, what happens when
 * BLE, location or permission is missing, rescanning, and the Change menu on an opened screen. row
 * renders the adapter's view for one id and transport into one comparable string, while count and
 * listed query the rows. listOn builds the list after changing the Robolectric phone, and menu and
 * shown read the toolbar menu and the fragment tagged "fragment". The other tests share N, so each
 * run uses its own broker topics.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * 100000 plus a value below 800000 gives 100000 to 899999, always six digits.
     */
    static final String N = String.valueOf(100000 + new Random().nextInt(800000));

    /** The row listing id as the user sees it: label | transport | id | transport colour; null if none. */
    static String row(DeviceListActivity activity, String id, ConnectionType type) {
        Phone.waitFor(() -> false, 0);
        ListView list = activity.findViewById(R.id.devicelist);
        for (int i = 0; i < list.getCount(); i++) {
            TargetDevice d = (TargetDevice) list.getItemAtPosition(i);
            // The same id may be listed under more than one transport, so both id and transport
            // must match.
            if (!id.equals(d.id) || d.connectionType != type) continue;
            // A null convertView makes the adapter build a fresh row, so the text and colour are
            // exactly what it sets now.
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.textViewDeviceType);
            // The type view's background must be a ColorDrawable; its colour is printed as ARGB
            // hex, e.g. ff7fffff for BLE rows.
            return text(v, R.id.textViewDeviceName) + " | " + t.getText() + " | " + text(v, R.id.textViewDeviceId)
                    + " | " + Integer.toHexString(((ColorDrawable) t.getBackground()).getColor());
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(DeviceListActivity activity, Predicate<TargetDevice> which) {
        ListView list = activity.findViewById(R.id.devicelist);
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) if (which.test((TargetDevice) list.getItemAtPosition(i))) rows++;
        return rows;
    }

    /**
     * Polls the row until it appears or millis pass.
     */
    static boolean listed(DeviceListActivity activity, String id, ConnectionType type, long millis) {
        return Phone.waitFor(() -> row(activity, id, type) != null, millis);
    }

    @Test
    public void appStartsWithItsListAndMenu() {
        Phone.setUp();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertNotNull(((ListView) activity.findViewById(R.id.devicelist)).getAdapter());
        Menu menu = menu(activity);
        assertEquals("XBee", menu.findItem(R.id.menuitem_xbee).getTitle().toString());
        assertNotNull(menu.findItem(R.id.menuitem_rescan));
        assertNotNull(menu.findItem(R.id.menuitem_setting));
        assertNotNull(menu.findItem(R.id.menuitem_mqttmonitor));
    }

    /**
     * Hiraku_A is advertised twice but listed once, and Speaker_1 is not listed, so three BLE rows
     * are expected.
     */
    @Test
    public void bleDevicesWithAKnownNameAreListed() {
        Device.Ble hiraku = new Device.Ble("Hiraku_A");
        DeviceListActivity activity = hiraku.startList();
        hiraku.advertise();
        Device.Ble dan = new Device.Ble("4dan_3");
        dan.advertise();
        Device.Ble v65 = new Device.Ble("OchinaiV6_5_B");
        v65.advertise();
        new Device.Ble("Speaker_1").advertise();
        hiraku.advertise();
        // The label is the model name plus the end of the device name in parentheses: "Hiraku_A"
        // gives "(_A)", "4dan_3" gives "(3)" and "OchinaiV6_5_B" gives "(B)".
        assertEquals("宅配BOX (_A) | BLE | " + hiraku.id() + " | ff7fffff", row(activity, hiraku.id(), ConnectionType.BLE));
        assertEquals("4段宅配BOX (3) | BLE | " + dan.id() + " | ff7fffff", row(activity, dan.id(), ConnectionType.BLE));
        assertEquals("落ちない君V6.5 (B) | BLE | " + v65.id() + " | ff7fffff", row(activity, v65.id(), ConnectionType.BLE));
        assertEquals(3, count(activity, d -> d.connectionType == ConnectionType.BLE));
    }

    /** Builds the list on a phone set up by Phone.setUp and then changed by change. */
    static Activity listOn(Runnable change) {
        // Runs change after setUp, so the change overrides the phone's defaults before the list
        // starts.
        Phone.setUp();
        change.run();
        return Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    @Test
    public void bleChecksReportWhatIsMissing() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each listOn builds a new list; each check reads the latest toast.
        listOn(() -> shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false));
        assertEquals("BLE is not supported", ShadowToast.getTextOfLatestToast());
        listOn(() -> shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(false));
        assertEquals("Location is off", ShadowToast.getTextOfLatestToast());

        // With the permission denied and no rationale, the list asks for it at once, and a refusal
        // finishes it.
        Activity noPermission = listOn(() -> shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(noPermission).getLastRequestedPermission().requestedPermissions[0]);
        noPermission.onRequestPermissionsResult(DeviceListActivity.REQUEST_CODE_LOCATE_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(noPermission.isFinishing());
        // With a rationale wanted, the explanation dialog comes first and the permission is
        // requested only after OK.
        Activity explained = listOn(() -> {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        });
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("このアプリを使うには位置情報の許可が必要です", shadowOf(why).getMessage().toString());
        assertNull(shadowOf(explained).getLastRequestedPermission());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> false, 100);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(explained).getLastRequestedPermission().requestedPermissions[0]);

        // With Bluetooth off, the list asks to enable it; cancelling shows a toast and finishes
        // the list.
        Activity btOff = listOn(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false));
        Intent ask = shadowOf(btOff).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(btOff).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth is not working", ShadowToast.getTextOfLatestToast());
        assertTrue(btOff.isFinishing());
    }

    @Test
    public void mqttDevicesAreListedOnceByTopicAndDronesAnswerTheScan() throws Exception {
        Device.Mqtt retained = new Device.Mqtt("DHIRAKU/" + N);
        // A retained message published before the list starts must not produce a row.
        retained.client.publish(retained.topic + "/DN", "@H2;".getBytes(), 0, true);
        Device.Mqtt box = new Device.Mqtt("DHIRAKU8/" + N);
        LinkedBlockingQueue<String> scans = new LinkedBlockingQueue<>();
        // Listens on DSCAN0 to see the scan request the list sends to drones.
        box.client.subscribe("DSCAN0", (t, m) -> scans.add(t));
        DeviceListActivity activity = box.startList();
        // A frame on the box's DN topic lists it.
        box.reply("@S;");
        // A message on its UP topic must not add a second row, as the count of 1 below checks.
        box.client.publish(box.topic + "/UP", "#I;".getBytes(), 0, false);
        // A topic whose second part starts with dev, and a topic with an unknown prefix, both stay
        // unlisted.
        box.client.publish("DHIRAKU8/dev" + N + "/DN", "@S;".getBytes(), 0, false);
        box.client.publish("DNOSUCH/" + N + "/DN", "@S;".getBytes(), 0, false);
        assertNotNull("the scan asks drones", scans.poll(3, TimeUnit.SECONDS));
        // Non-JSON on DSCAN1 is ignored, and a drone with develop true is not listed.
        box.client.publish("DSCAN1", "hello".getBytes(), 0, false);
        box.client.publish("DSCAN1", ("{\"model\":\"DRONE01\",\"name\":\"Sky\",\"topic\":\"DDRONE/" + N + "\",\"develop\":false}").getBytes(), 0, false);
        box.client.publish("DSCAN1", ("{\"model\":\"DRONE01\",\"name\":\"Dev\",\"topic\":\"DDRONE/dev" + N + "\",\"develop\":true}").getBytes(), 0, false);
        assertTrue(listed(activity, "DDRONE/" + N, ConnectionType.MQTT, 3000));
        // MQTT rows are coloured ffff0000; the box's label comes from its topic prefix, with the
        // suffix N in parentheses.
        assertEquals("宅配ボックスES5 (" + N + ") | MQTT | DHIRAKU8/" + N + " | ffff0000", row(activity, box.topic, ConnectionType.MQTT));
        assertEquals("ドローン (Sky) | MQTT | DDRONE/" + N + " | ffff0000", row(activity, "DDRONE/" + N, ConnectionType.MQTT));
        assertNull(row(activity, "DHIRAKU8/dev" + N, ConnectionType.MQTT));
        assertNull(row(activity, "DNOSUCH/" + N, ConnectionType.MQTT));
        assertNull(row(activity, "DDRONE/dev" + N, ConnectionType.MQTT));
        assertNull("retained messages are old news", row(activity, retained.topic, ConnectionType.MQTT));
        assertEquals(1, count(activity, d -> box.topic.equals(d.id)));
        // An empty retained payload removes the retained message from the broker, so later runs do
        // not see it.
        retained.client.publish(retained.topic + "/DN", new byte[0], 0, true);
        retained.close();
        box.close();
    }

    @Test
    public void rescanClearsTheListAndScansAgain() throws Exception {
        Device.Ble ble = new Device.Ble("Hiraku_R");
        Device.Mqtt mqtt = new Device.Mqtt("D4DAN/" + N);
        DeviceListActivity activity = ble.startList();
        ble.advertise();
        mqtt.reply("@H22;");
        assertTrue(listed(activity, mqtt.topic, ConnectionType.MQTT, 3000));
        assertNotNull(row(activity, ble.id(), ConnectionType.BLE));
        // Rescan removes both BLE and MQTT rows.
        shadowOf(activity).clickMenuItem(R.id.menuitem_rescan);
        assertNull(row(activity, ble.id(), ConnectionType.BLE));
        assertNull(row(activity, mqtt.topic, ConnectionType.MQTT));
        // The devices announce themselves again, and the rows come back.
        ble.advertise();
        mqtt.reply("@H22;");
        assertTrue(listed(activity, mqtt.topic, ConnectionType.MQTT, 3000));
        assertEquals("宅配BOX (_R) | BLE | " + ble.id() + " | ff7fffff", row(activity, ble.id(), ConnectionType.BLE));
        mqtt.close();
    }

    static Menu menu(Activity activity) {
        Phone.waitFor(() -> false, 100);
        // Waits 100 ms, then reads the menu from the toolbar with the action_bar id.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static Class<?> shown(Activity activity) {
        // Reads the fragment tagged "fragment"; if there is none, the call throws.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment").getClass();
    }

    @Test
    public void changeSwitchesFragmentsOnlyWhenThereAreSeveral() throws Exception {
        Device.Mqtt es5 = new Device.Mqtt("DHIRAKU8/" + N);
        Activity screen = es5.open();
        assertEquals("MQTT (" + N + ")", screen.getTitle().toString());
        assertTrue(menu(screen).findItem(R.id.menuitem_Change).isVisible());
        // A DHIRAKU8 topic opens on HirakuV8AwsFragment, and Change cycles Auto, plain and Aws,
        // back to the start.
        assertEquals(HirakuV8AwsFragment.class, shown(screen));
        Class<?>[] order = {HirakuV8AutoFragment.class, HirakuV8Fragment.class, HirakuV8AwsFragment.class};
        for (Class<?> next : order) {
            es5.change(1);
            assertEquals(next, shown(screen));
        }
        es5.close();

        Device.Ble logger = new Device.Ble("VibLogger_1");
        Activity one = logger.open();
        assertEquals(VibLoggerFragment.class, shown(one));
        // A screen with a single fragment hides Change.
        assertFalse(menu(one).findItem(R.id.menuitem_Change).isVisible());
    }
}
