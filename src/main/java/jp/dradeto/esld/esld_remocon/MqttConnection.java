/*
 * Carries the app's Connection over MQTT. connect reads the broker host, user and password from
 * the default shared preferences and opens a Paho client on port 1883. It then subscribes to the
 * device's down topic and to a response topic private to this client. Incoming messages are routed
 * to the onReceive, onReceiveJson or onReceiveJsonResponse hooks, and _send publishes to the
 * device's up topic. A failed connect and a lost link both end in callOnDisconnect followed by
 * disconnect, which clears mMqttClient so later sends are dropped.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttConnection extends Connection {
    private String mClientId, mTopic, mName;
    private String mDownTopic, mResponseTopic;
    private MqttClient mMqttClient;

    public MqttConnection(String topic, String name) {
        mTopic = topic;
        mName = name;
        // The id is generated once per instance, so the response topic stays the same across
        // reconnects of this object.
        mClientId = MqttClient.generateClientId();
        mDownTopic = mTopic + "/DN";
        // For a topic "DX/1", down is "DX/1/DN" and the response topic is "DX/1/DN/" plus the
        // client id.
        mResponseTopic = mDownTopic + "/" + mClientId;
    }

    private final MqttCallback mMqttCallback = new MqttCallback() {
        public void connectionLost(Throwable cause) {
            // disconnect nulls the client, so a loss reported after an explicit disconnect does
            // not notify a second time.
            if (mMqttClient != null) {
                callOnDisconnect();
                disconnect();
            }
        }

        public void messageArrived(String topic, MqttMessage message) {
            if (topic.equals(mDownTopic)) {
                byte[] payload = message.getPayload();
                // The length guard keeps payload[0] from throwing on an empty message; the '@' and
                // '{' checks are separate, and other first bytes are ignored.
                if (payload.length >= 1) {
                    if (payload[0] == '@') onReceive(payload);
                    if (payload[0] == '{') {
                        try {
                            JSONObject json = new JSONObject(new String(payload));
                            onReceiveJson(json);
                        } catch (JSONException ex) {

                        }
                    }
                }
            }
            // Response payloads have no first-byte check: anything that is not a JSON object is
            // dropped silently.
            if (topic.equals(mResponseTopic)) {
                byte[] payload = message.getPayload();
                try {
                    JSONObject json = new JSONObject(new String(payload));
                    onReceiveJsonResponse(json);
                } catch (JSONException e) {
                }
            }

        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    @Override
    public void connect() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String Broker_URL = "tcp://" + sharedPref.getString("broker_url", "") + ":1883";
        String Broker_ID = sharedPref.getString("broker_id", "");
        String Broker_PW = sharedPref.getString("broker_pw", "");

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(Broker_ID);
            options.setPassword(Broker_PW.toCharArray());

            mMqttClient = new MqttClient(Broker_URL, mClientId, null);
            // The callback is set before connect and subscribe so that no message arriving right
            // after subscribing is lost.
            mMqttClient.setCallback(mMqttCallback);
            mMqttClient.connect(options);
            mMqttClient.subscribe(mDownTopic, 2);
            mMqttClient.subscribe(mResponseTopic, 2);
            callOnConnect();
        } catch (MqttException e) {
            callOnDisconnect();
            disconnect();
        }
    }

    @Override
    public void disconnect() {
        if (mMqttClient != null) {
            try {
                mMqttClient.disconnect();
            } catch (MqttException e) {
            }
            // The field is cleared even when the disconnect call throws.
            mMqttClient = null;
        }
    }

    protected String responseTopic() {
        return mResponseTopic;
    }

    @Override
    public void _send(byte[] bytes) {
        // Sends made before connect completes, or after the link drops, are discarded without
        // error.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            try {
                // Published with QoS 0 and not retained, so a send has no delivery guarantee.
                mMqttClient.publish(mTopic + "/UP", bytes, 0, false);
            } catch (MqttException e) {
            }
        }
    }

    @Override
    public String toString() {
        return "MQTT (" + mName + ")";
    }
}
