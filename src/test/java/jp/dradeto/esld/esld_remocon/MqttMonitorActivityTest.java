/*
 * Tests of the MQTT monitor opened from the device list menu. Messages published on the broker
 * through box.client appear as lines of time, topic and payload. Only the device's own topics are
 * shown, retained messages are skipped, and nothing is added once the activity is stopped. With
 * the show_develop preference set, a new monitor shows the dev topic and leaves out the device's
 * own reply.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MqttMonitorActivityTest {
    /**
     * Shared with the list test so the topics match the device the list shows.
     */
    static final String N = DeviceListActivityTest.N;

    /**
     * Clicks the menu item, takes the intent the list started and builds the monitor from it
     * through setup, so it is resumed and subscribed.
     */
    static ActivityController<MqttMonitorActivity> openMonitor(DeviceListActivity list) {
        shadowOf(list).clickMenuItem(R.id.menuitem_mqttmonitor);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MqttMonitorActivity.class, intent).setup();
    }

    static String shown(ActivityController<MqttMonitorActivity> monitor) {
        return ((TextView) monitor.get().findViewById(R.id.mqtttext)).getText().toString();
    }

    @Test
    public void monitorShowsDeviceMessagesWithTimeTopicAndTextUntilLeft() throws Exception {
        Device.Mqtt box = new Device.Mqtt("DHIRAKU/" + N);
        // This message is retained before the monitor exists, so it must never show; an empty
        // retained payload clears it again further down.
        box.client.publish("DHIRAKU/" + N + "1/DN", "@old;".getBytes(), 0, true);
        DeviceListActivity list = box.startList();
        ActivityController<MqttMonitorActivity> monitor = openMonitor(list);
        assertEquals("MQTT Monitor", monitor.get().getTitle().toString());
        // Shown: the box's UP and DN topics. Skipped: the dev topic and the topic with an X
        // prefix.
        box.client.publish(box.topic + "/UP", "#HO;".getBytes(), 0, false);
        box.reply("@H2;\n");
        box.client.publish("DHIRAKU/dev" + N + "/DN", "@H3;".getBytes(), 0, false);
        box.client.publish("X" + N + "/DN", "@H3;".getBytes(), 0, false);
        box.client.publish(box.topic + "/DN", "@H9;".getBytes(), 0, false);
        // @H9 is published last, so waiting for it gives the earlier messages time to arrive.
        assertTrue(Phone.waitFor(() -> shown(monitor).contains(box.topic + "/DN @H9;"), 3000));
        String text = shown(monitor);
        // (?s) lets .* cross lines; the prefix skips any earlier lines and then matches an
        // HH:mm:ss.SSS time followed by a space.
        String time = "(?s)(.*\n)?\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d ";
        assertTrue(text, text.matches(time + "DHIRAKU/" + N + "/UP #HO;\n.*"));
        assertTrue(text, text.matches(time + "DHIRAKU/" + N + "/DN @H2;\n.*"));
        assertFalse(text, text.contains("dev" + N));
        assertFalse(text, text.contains("X" + N));
        assertFalse("retained messages are old news", text.contains("@old;"));
        monitor.pause().stop();
        box.reply("@H5;");
        // A wait on a condition that is never true simply lets 500 ms pass for a line that must
        // not come.
        Phone.waitFor(() -> false, 500);
        assertFalse(shown(monitor).contains(box.topic + "/DN @H5;"));
        box.client.publish("DHIRAKU/" + N + "1/DN", new byte[0], 0, true);

        // commit writes synchronously, so the next monitor reads the flag.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("show_develop", true).commit();
        ActivityController<MqttMonitorActivity> develop = openMonitor(list);
        box.client.publish("DHIRAKU/dev" + N + "/DN", "@H3;".getBytes(), 0, false);
        box.reply("@H4;");
        assertTrue(Phone.waitFor(() -> shown(develop).contains("DHIRAKU/dev" + N + "/DN @H3;"), 3000));
        Phone.waitFor(() -> false, 300);
        assertFalse(shown(develop).contains(box.topic + "/DN @H4;"));
        develop.pause();
        box.close();
    }
}
