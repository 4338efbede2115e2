/*
 * Runs two simulated MQTT devices against an app that holds a client certificate and key, then
 * checks that both appear as AWS rows. It then opens one device's screen and exchanges a command
 * and a state reply with it. clientCertKey turns the certificate and key files written by the
 * local broker into the JSON the client_cert_key setting holds. The test stores that JSON before
 * the list starts, so the app has it when it connects over TLS.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AWS IoT through the real AWS SDK, against its local stand-in (stubs/aws-iot/start.sh): the
 * devices publish on the plain listener, the app hears them over TLS with its client certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class AwsIotTest {
    /**
     * The random per-run suffix from DeviceListActivityTest, so each run uses its own topics.
     */
    static final String N = DeviceListActivityTest.N;

    /** The client_cert_key setting: the stand-in's client certificate and RSA key. */
    static String clientCertKey() throws Exception {
        Path run = Paths.get("stubs/aws-iot/run");
        // Fails with a hint to start the broker, not with a file error, when the certificate is
        // missing.
        assertTrue("the AWS IoT stand-in runs (stubs/aws-iot/start.sh)", Files.exists(run.resolve("client.crt")));
        // A one-element array holding id "t" plus the suffix and the certificate and key text as
        // read.
        return new JSONArray().put(new JSONObject().put("id", "t" + N)
                .put("cert", new String(Files.readAllBytes(run.resolve("client.crt")), StandardCharsets.UTF_8))
                .put("key", new String(Files.readAllBytes(run.resolve("client.key")), StandardCharsets.UTF_8))).toString();
    }

    @Test
    public void awsDevicesAreListedAndTheirScreenTalksOverAws() throws Exception {
        Phone.setUp();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("client_cert_key", clientCertKey()).commit();
        Device.Mqtt ochinai = new Device.Mqtt("DO7/" + N);
        Device.Mqtt drone = new Device.Mqtt("DD1/" + N);
        DeviceListActivity list = ochinai.startList();
        // Up to 30 rounds of half a second each, about 15 s in all. Both devices re-announce with
        // "@;" until the drone's AWS row shows, so an announcement sent before the app's link was
        // up is followed by later ones.
        for (int i = 0; i < 30 && DeviceListActivityTest.row(list, drone.topic, ConnectionType.AWS) == null; i++) {
            ochinai.reply("@;");
            drone.reply("@;");
            Phone.waitFor(() -> false, 500);
        }
        // Expected row format: label | transport | id | ARGB colour in hex, where ffff9900 is the
        // colour of AWS rows.
        assertEquals("g落ちない君V7 (" + N + ") | AWS | DO7/" + N + " | ffff9900", DeviceListActivityTest.row(list, ochinai.topic, ConnectionType.AWS));
        assertEquals("デザインドローン１号 (" + N + ") | AWS | DD1/" + N + " | ffff9900", DeviceListActivityTest.row(list, drone.topic, ConnectionType.AWS));

        ListView rows = list.findViewById(R.id.devicelist);
        for (int i = 0; i < rows.getCount(); i++) {
            TargetDevice d = (TargetDevice) rows.getItemAtPosition(i);
            // Matches the transport as well as the id, so only the AWS row for the topic is
            // tapped.
            if (d.connectionType == ConnectionType.AWS && ochinai.topic.equals(d.id)) Device.tapRow(list, i);
        }
        // Pauses and stops the list as Android would when a new screen covers it, before that
        // screen is launched.
        ochinai.list.pause().stop();
        Activity screen = ochinai.launch(list);
        assertEquals("AWS (DO7/" + N + ")", screen.getTitle().toString());
        ochinai.tap(R.id.buttonArm1Origin);
        // Allows up to 10 s for the tapped command to reach the device over AWS.
        assertTrue(Phone.waitFor(() -> !ochinai.received.isEmpty(), 10000));
        assertEquals("#PV0080;", ochinai.next());
        // Resends the state frame up to 20 times until the arm position reads 100, so a frame that
        // arrives before the screen listens is made up for.
        for (int i = 0; i < 20 && !ochinai.text(R.id.textArm1Position).equals("100"); i++) ochinai.show("@xR0064FFFF00FFFFFFFF0000;");
        assertEquals("100", ochinai.text(R.id.textArm1Position));
        assertEquals("STOP", ochinai.text(R.id.textSlideState));
        // Pauses the screen before the device clients disconnect.
        ochinai.screen.pause();
        ochinai.close();
        drone.close();
    }
}
