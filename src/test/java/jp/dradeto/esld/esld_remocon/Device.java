package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The device side of a link, played by a test: it is found by the app (BLE scan result, MQTT
 * message or the XBee menu), its row is tapped, and then it reads the frames the screen sends and
 * answers with replies. Frames are the raw text on the wire ("#HO;" out, "@H2;" in).
 */
abstract class Device {
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    ActivityController<DeviceListActivity> list;
    ActivityController<? extends Activity> screen;

    /** Sends the device's text to the app. */
    abstract void reply(String text) throws Exception;

    /** Makes the app find this device; the device list is started first when needed. */
    abstract void advertise() throws Exception;

    /** Plays the device's part once the screen starts connecting. */
    void accept() throws Exception {
    }

    DeviceListActivity startList() {
        if (list == null) {
            Phone.setUp();
            list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        }
        return list.get();
    }

    /** Finds the device, taps its row and opens the screen the app starts for it. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open() throws Exception {
        DeviceListActivity activity = startList();
        advertise();
        assertTrue("device listed", Phone.waitFor(() -> row(activity) >= 0, 5000));
        tapRow(activity, row(activity));
        return (T) launch(activity);
    }

    /** The id the app lists this device under. */
    abstract String id();

    /** This device's row in the list, or -1. */
    int row(DeviceListActivity activity) {
        ListView listView = activity.findViewById(R.id.devicelist);
        for (int i = 0; i < listView.getCount(); i++) {
            if (id().equals(((TargetDevice) listView.getItemAtPosition(i)).id)) return i;
        }
        return -1;
    }

    static void tapRow(DeviceListActivity activity, int position) {
        ListView listView = activity.findViewById(R.id.devicelist);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    /** Starts the activity that the list asked for, as Android would, and lets the link come up. */
    Activity launch(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(cls, intent).setup();
        accept();
        Phone.waitFor(() -> false, 300);
        return screen.get();
    }

    /** The next frame the device got, waiting up to two seconds; null if none came. */
    String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        String s;
        while ((s = received.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            Phone.waitFor(() -> false, 0);
        }
        return s;
    }

    /** All frames the device got in the next short while. */
    List<String> drain(long millis) throws InterruptedException {
        Phone.waitFor(() -> false, millis);
        List<String> all = new ArrayList<>();
        received.drainTo(all);
        return all;
    }

    /** Sends a reply and lets the screen show it. */
    void show(String text) throws Exception {
        reply(text);
        Phone.waitFor(() -> false, 300);
    }

    /** Steps the open screen on by that many fragments with its Change menu item. */
    void change(int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(screen.get()).clickMenuItem(R.id.menuitem_Change);
            Phone.waitFor(() -> false, 100);
        }
    }

    /** Taps a view of the open screen (activity or its current fragment). */
    void tap(int id) {
        View v = screen.get().findViewById(id);
        assertNotNull("view on screen", v);
        v.performClick();
        Phone.waitFor(() -> false, 0);
    }

    /** Puts a finger on the bar of the open screen where progress lies and lifts it. */
    void drag(int id, int progress) {
        SeekBar bar = screen.get().findViewById(id);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) progress / bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        Phone.waitFor(() -> false, 0);
    }

    /** A finger put on the view (scrolled into sight), held a moment, moved dy pixels and lifted, given to the window. */
    void swipe(View v, int dy) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = screen.get().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Phone.waitFor(() -> false, 300);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
        Phone.waitFor(() -> false, 0);
    }

    int progress(int id) {
        return ((SeekBar) screen.get().findViewById(id)).getProgress();
    }

    String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** A BLE peripheral with the serial service BleConnection uses. */
    static class Ble extends Device {
        static final UUID SERVICE = UUID.fromString("FEED0001-C497-4476-A7ED-727DE7648AB1");
        static final UUID RX = UUID.fromString("FEEDAA03-C497-4476-A7ED-727DE7648AB1");
        static final UUID TX = UUID.fromString("FEEDAA02-C497-4476-A7ED-727DE7648AB1");
        static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        static int count = 0;
        final BluetoothDevice device;
        BluetoothGatt gatt;
        BluetoothGattCallback app;
        BluetoothGattCharacteristic rx;

        Ble(String name) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    String.format("00:11:22:33:44:%02X", ++count));
            shadowOf(device).setName(name);
        }

        @Override
        String id() {
            return device.getAddress();
        }

        @Override
        void advertise() {
            ScanResult result = new ScanResult(device, null, -50, 0);
            for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                cb.onScanResult(ScanSettingsCallbackType.ALL, result);
            }
        }

        @Override
        void accept() {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            gatt = gatts.get(gatts.size() - 1);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            rx.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            service.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(service);
            // Records what the app writes to TX before the app's callback sees the write complete.
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    if (TX.equals(c.getUuid())) received.add(new String(c.getValue(), StandardCharsets.UTF_8));
                    app.onCharacteristicWrite(g, c, status);
                }
            });
            shadow.notifyConnection(device.getAddress());
        }

        @Override
        void reply(String text) {
            rx.setValue(text.getBytes(StandardCharsets.UTF_8));
            app.onCharacteristicChanged(gatt, rx);
        }

        /** The link drops without the app asking. */
        void drop() {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            Phone.waitFor(() -> false, 100);
        }
    }

    /** A device on the MQTT broker of this machine: it talks on <topic>/DN and listens on <topic>/UP. */
    static class Mqtt extends Device {
        final String topic;
        final MqttClient client;

        Mqtt(String topic) throws Exception {
            this.topic = topic;
            client = new MqttClient("tcp://localhost:1883", MqttClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe(topic + "/UP", (t, m) -> received.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        }

        @Override
        String id() {
            return topic;
        }

        @Override
        void advertise() throws Exception {
            reply("@;");
        }

        @Override
        void reply(String text) throws Exception {
            client.publish(topic + "/DN", text.getBytes(StandardCharsets.UTF_8), 0, false);
        }

        void close() throws Exception {
            client.disconnect();
            client.close();
        }
    }

    /** The XBee radio on the FTDI stand-in's socket. */
    static class Xbee extends Device {
        final ServerSocket server;
        final int type;
        Socket socket;

        /** type: the position of the device in the XBee menu. */
        Xbee(int type) throws Exception {
            this.type = type;
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            server.setSoTimeout(5000);
            System.setProperty("ftdi.port", String.valueOf(server.getLocalPort()));
        }

        @Override
        String id() {
            return null;
        }

        @Override
        void advertise() {
        }

        @Override
        @SuppressWarnings("unchecked")
        <T extends Activity> T open() throws Exception {
            DeviceListActivity activity = startList();
            shadowOf(activity).clickMenuItem(R.id.menuitem_xbee);
            android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shadowOf(dialog).clickOnItem(type);
            return (T) launch(activity);
        }

        @Override
        void accept() throws Exception {
            socket = server.accept();
            InputStream in = socket.getInputStream();
            Thread reader = new Thread(() -> {
                StringBuilder frame = new StringBuilder();
                try {
                    int c;
                    while ((c = in.read()) >= 0) {
                        frame.append((char) c);
                        if (c == ';' || c == '}') {
                            received.add(frame.toString());
                            frame.setLength(0);
                        }
                    }
                } catch (Exception e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        void reply(String text) throws Exception {
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() throws Exception {
            System.clearProperty("ftdi.port");
            if (socket != null) socket.close();
            server.close();
        }
    }

    private static final class ScanSettingsCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
