/*
 * Shows a live, timestamped log of device MQTT traffic. onResume connects with the broker settings
 * from preferences and subscribes to every topic, and onPause disconnects, so the log grows only
 * while the screen is in front. Each non-retained message whose whole topic matches the pattern
 * chosen in start is formatted on the client thread. It is then appended to the text view on the
 * UI thread, and the view scrolls to the end. The show_develop preference decides which topics are
 * shown.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMonitorActivity extends AppCompatActivity {
    private Context mContext = null;

    private MqttClient mMqttClient;
    private Pattern mTopicPattern;
    private ScrollView mScrollView;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqtt_monitor);
        mContext = this;
        mTextView = findViewById(R.id.mqtttext);
        mScrollView = findViewById(R.id.mqtttextscroll);
        setTitle(R.string.mqttmonitor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new client with a freshly generated id, since stop discards the
        // previous one.
        start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }

    void start() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String Broker_URL = "tcp://" + sharedPref.getString("broker_url", "") + ":1883";
        String Broker_ID = sharedPref.getString("broker_id", "");
        String Broker_PW = sharedPref.getString("broker_pw", "");
        boolean showDevelop = sharedPref.getBoolean("show_develop", false);
        // With show_develop, the middle segment must start with a letter ("DX/ab/DN" matches);
        // otherwise it must be digits only, possibly none ("DX/12/UP" matches, "DX/ab/UP" does
        // not).
        if (showDevelop) {
            mTopicPattern = Pattern.compile("D(.*)\\/([A-Za-z].*)\\/(DN|UP)");
        } else {
            mTopicPattern = Pattern.compile("D(.*)\\/[0-9]*\\/(DN|UP)");
        }

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(Broker_ID);
            options.setPassword(Broker_PW.toCharArray());
            // The connect blocks the UI thread, so it gives up after 3 s as the scanner's does.
            options.setConnectionTimeout(3);

            mMqttClient = new MqttClient(Broker_URL, MqttClient.generateClientId(), null);

            mMqttClient.setCallback(mMqttCallback);
            mMqttClient.connect(options);
            // "#" subscribes to every topic at QoS 0; filtering is done by mTopicPattern in the
            // callback.
            mMqttClient.subscribe("#", 0);
        } catch (MqttException e) {
            // A failed connect or subscribe just releases the client; nothing is shown to the
            // user.
            stop();
        }
    }

    void stop() {
        if (mMqttClient != null) {
            try {
                mMqttClient.disconnect();
            } catch (MqttException e) {
            }
            mMqttClient = null;
        }
    }

    MqttCallback mMqttCallback = new MqttCallback() {
        // A lost connection is not reported; the client is released only by the next stop.
        public void connectionLost(Throwable cause) {
        }

        public void messageArrived(final String topic, MqttMessage message) throws Exception {
            // Retained messages are skipped, so the broker's stored last values delivered on
            // subscribe do not show up as new traffic.
            if (message.isRetained()) return;
            Matcher m = mTopicPattern.matcher(topic);

            // matches() requires the whole topic to fit the pattern, not just a part of it.
            if (m.matches()) {
                // A local formatter per message, so no SimpleDateFormat instance is shared between
                // callback invocations.
                DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
                final String line = df.format(new Date(System.currentTimeMillis()))
                        + " " + topic + " " + message.toString().trim() + "\n";

                // The callback runs on the Paho client thread, and views may be touched only on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextView.append(line);
                        // Scrolls to the text view's bottom edge so the newest line stays in
                        // sight.
                        mScrollView.smoothScrollTo(0, mTextView.getBottom());
                    }
                });
            }
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };
}
