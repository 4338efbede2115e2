/*
 * Tests each way the app reaches a device: BLE, MQTT, and the XBee radio on a local socket whose
 * port is given in the ftdi.port property. Each test plays the device through Device, opens its
 * screen, and checks the frames a tap sends and the text a reply puts on screen. It then cuts the
 * link and expects linkLostClosesScreen to find the 通信切断 dialog and see the screen finish after
 * OK. Recorder drives an MqttConnection directly, with no screen, and keeps its callbacks in one
 * queue.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    static final String N = DeviceListActivityTest.N;

    /** Waits for the 通信切断 dialog, checks it and presses its OK. */
    static void linkLostClosesScreen(Activity screen) {
        // Checks the dialog's type and title, not just that some dialog is latest, and allows up
        // to 5 s for it.
        assertTrue("通信切断 shown", Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "通信切断".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("通信が切断されました", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK must finish the screen within one second.
        assertTrue(Phone.waitFor(screen::isFinishing, 1000));
    }

    @Test
    public void bleLinkFramesCommandsAndRepliesAndReportsADrop() throws Exception {
        Device.Ble box = new Device.Ble("Hiraku_C");
        Activity screen = box.open();
        assertEquals("BLE (Hiraku_C)", screen.getTitle().toString());
        // The app must have enabled notifications on RX by writing ENABLE_NOTIFICATION_VALUE to
        // its CCC descriptor, or replies would never reach it.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, box.rx.getDescriptor(Device.Ble.CCC).getValue());
        box.tap(R.id.buttonOpen);
        box.tap(R.id.buttonReset);
        // Frames arrive in tap order, one per tap.
        assertEquals("#HO;", box.next());
        assertEquals("#HI;", box.next());
        // A reply split over two notifications with junk in front: the app must join "@H" with
        // "2;" and ignore the leading "xx" to show Open.
        box.reply("xx@H");
        box.show("2;");
        assertEquals("Open", box.text(R.id.textViewState));
        // An empty frame, a frame cut off by the next '@', and one ended by a carriage return all
        // come in one notification. The last complete frame decides the text, here Closing.
        box.show("@;@H9@H5\r");
        assertEquals("Closing", box.text(R.id.textViewState));
        // The device side ends the link without the app asking, which must raise the link-lost
        // dialog.
        box.drop();
        linkLostClosesScreen(screen);
    }

    @Test
    public void bleReconnectsAfterAGattErrorUpToNineTimes() throws Exception {
        Device.Ble box = new Device.Ble("Hiraku_E");
        Activity screen = box.open();
        // Nine GATT errors in a row, each with status 0x85, make the app close the failed client
        // and open exactly one new one. accept then plays the device again on that new client.
        for (int retry = 1; retry <= 9; retry++) {
            int gatts = shadowOf(box.device).getBluetoothGatts().size();
            box.app.onConnectionStateChange(box.gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);
            assertTrue("the failed client is closed", shadowOf(box.gatt).isClosed());
            assertEquals(gatts + 1, shadowOf(box.device).getBluetoothGatts().size());
            box.accept();
        }
        // No dialog has appeared during the nine retries.
        assertEquals(null, ShadowDialog.getLatestDialog());
        box.tap(R.id.buttonOpen);
        assertEquals("#HO;", box.next());
        // The next error is reported as a lost link instead of being retried.
        box.app.onConnectionStateChange(box.gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);
        linkLostClosesScreen(screen);
    }

    @Test
    public void mqttLinkCarriesJsonToADroneAndReportsADrop() throws Exception {
        // Answers the scan as a drone does, with JSON on DSCAN1 that names its topic; develop
        // false keeps it in the list.
        Device.Mqtt drone = new Device.Mqtt("DDRONE/" + N) {
            @Override
            void advertise() throws Exception {
                client.publish("DSCAN1", ("{\"model\":\"DRONE01\",\"name\":\"Sky\",\"topic\":\"" + topic + "\",\"develop\":false}").getBytes(), 0, false);
            }
        };
        Activity screen = drone.open();
        assertEquals("MQTT (Sky)", screen.getTitle().toString());
        drone.tap(R.id.markbutton);
        // Drone frames are JSON objects with a command field, not '#' text.
        assertEquals("{\"command\":\"log.setmark\",\"mark\":0}", drone.next());
        drone.show("{\"counter\":7,\"state\":2}");
        // The drone's JSON state is shown as text starting with the counter, then the state.
        assertTrue(drone.text(R.id.text01).startsWith("#7\n\nstate= 2\n"));
        // A screen's sendJson(json, true) names the topic the answer is to come back on.
        ((RemoconActivity) screen).mConnection.sendJson(new JSONObject().put("command", "state.get"), true);
        String responseTopic = new JSONObject(drone.next()).getString("response_topic");
        // The response topic is the drone topic, then "/DN/", then an id.
        assertTrue(responseTopic, responseTopic.startsWith(drone.topic + "/DN/"));
        // Another client taking the app's client id drops the app's link.
        MqttClient usurper = new MqttClient("tcp://localhost:1883", responseTopic.substring(drone.topic.length() + 4), new MemoryPersistence());
        usurper.connect();
        linkLostClosesScreen(screen);
        usurper.disconnect();
        drone.close();
    }

    /** A listener that records what a Connection reports. */
    static class Recorder implements IConnectionCallbackListener {
        /**
         * Each event is stored as text with a kind prefix, so one queue keeps their order across
         * callback kinds.
         */
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        public void onConnect() { events.add("connect"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void onReceive(String s) { events.add("text " + s); }
        public void onReceiveJson(JSONObject j) { events.add("json " + j); }
        public void onReceiveJsonResponse(JSONObject j) { events.add("response " + j); }
        /**
         * Returns null if nothing arrives within three seconds.
         */
        String next() throws InterruptedException { return events.poll(3, TimeUnit.SECONDS); }
    }

    @Test
    public void mqttConnectionSendsRawAndJsonAndTakesTextJsonAndResponses() throws Exception {
        Device.Mqtt device = new Device.Mqtt("DTEST/" + N);
        Recorder app = new Recorder();
        MqttConnection connection = new MqttConnection(device.topic, N);
        // Writes the preference defaults before the connection is given the application context.
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.root_preferences, false);
        connection.setContext(RuntimeEnvironment.getApplication());
        connection.setCallback(app);
        connection.connect();
        assertEquals("connect", app.next());
        // sendRaw passes the text through unchanged.
        connection.sendRaw(":set upper_light_pat 0;");
        assertEquals(":set upper_light_pat 0;", device.next());
        // Without a response request, sendJson sends the bare object with no response_topic.
        connection.sendJson(new JSONObject().put("command", "sound.stop"), false);
        assertEquals("{\"command\":\"sound.stop\"}", device.next());
        connection.sendJson(new JSONObject().put("command", "state.get"), true);
        String responseTopic = new JSONObject(device.next()).getString("response_topic");
        // Two frames in one message, ended by ';' and by a newline, become two text events with
        // the '@' and the terminators removed.
        device.reply("@A1;@B2\n");
        // Text without a leading '@' gives no event, as the events that follow show.
        device.reply("plain text;");
        device.reply("{\"state\":1}");
        // A message on the response topic reaches onReceiveJsonResponse, not onReceiveJson.
        device.client.publish(responseTopic, "{\"ok\":true}".getBytes(), 0, false);
        assertEquals("text A1", app.next());
        assertEquals("text B2", app.next());
        assertEquals("json {\"state\":1}", app.next());
        assertEquals("response {\"ok\":true}", app.next());
        connection.disconnect();
        device.reply("@C3;");
        // After disconnect, a device message gives no event within half a second.
        assertEquals(null, app.events.poll(500, TimeUnit.MILLISECONDS));
        device.close();
    }

    @Test
    public void xbeeMenuOpensTheChosenOchinaiOverTheRadio() throws Exception {
        // Type 0 picks the first entry of the XBee menu.
        Device.Xbee radio = new Device.Xbee(0);
        DeviceListActivity list = radio.startList();
        shadowOf(list).clickMenuItem(R.id.menuitem_xbee);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The seven menu entries, in order.
        String[] labels = {"軽量版落ちない君", "ウォームギア版落ちない君", "サーボ落ちない君", "落ちない君V4", "落ちない君V5", "落ちない君V6", "落ちない君V6.5"};
        assertEquals(labels.length, items.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], items.getAdapter().getItem(i).toString());
        // Picking the first entry opens OchinaikunActivity, with the entry's name in the title.
        shadowOf(menu).clickOnItem(0);
        Activity screen = radio.launch(list);
        assertEquals(OchinaikunActivity.class, screen.getClass());
        assertEquals("XBee(軽量版落ちない君)", screen.getTitle().toString());
        radio.tap(R.id.buttonReset);
        assertEquals("#OI;", radio.next());
        // A frame split across two writes 200 ms apart must still be joined, giving Open on the
        // left and Close on the right.
        radio.reply("@x2");
        Thread.sleep(200);
        radio.show("3;");
        assertEquals("Open", radio.text(R.id.textViewLeftState));
        assertEquals("Close", radio.text(R.id.textViewRightState));
        ((RemoconActivity) screen).mConnection.sendRaw(":calibration;");
        assertEquals(":calibration;", radio.next());
        // Closing the socket from the device side ends the link.
        radio.socket.close();
        linkLostClosesScreen(screen);
        radio.close();
    }

    @Test
    public void xbeeWithoutARadioReportsTheLinkLost() {
        // With no port property set there is no radio to reach. Entry 6 (落ちない君V6.5) still opens
        // MultiControlActivity, which stays up until the link-lost dialog is confirmed.
        System.clearProperty("ftdi.port");
        Phone.setUp();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menuitem_xbee);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);
        Activity screen = Robolectric.buildActivity(MultiControlActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("XBee(落ちない君V6.5)", screen.getTitle().toString());
        assertFalse(screen.isFinishing());
        linkLostClosesScreen(screen);
    }
}
