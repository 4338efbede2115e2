/*
 * Finds devices over MQTT for the device list and reports each one to the listener's onDetect.
 * startScan connects with the broker settings from preferences, subscribes to all topics and
 * publishes an empty DSCAN0 message. Devices are then detected two ways: JSON replies on DSCAN1
 * whose model is recognised and whose develop flag equals the show_develop setting, and any
 * traffic whose topic fits D<code>/<num>/(DN|UP) with a code listed in map. The same device is
 * reported again for every matching message. stopScan, also run on a lost connection, releases the
 * client so that startScan can connect again.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttScanner {
    private MqttClient mMqttClient;
    private Pattern mTopicPattern;
    private Context mContext;
    /**
     * Boxed; both sides of the == test below come from Boolean.valueOf autoboxing, which returns
     * the shared TRUE and FALSE instances, so the test compares values.
     */
    private Boolean mShowDevelop;
    private DeviceListActivity.IScanCallbackListener mCallbackListener;

    /**
     * Maps device types to the code segment of topics; the callback looks it up in reverse with a
     * linear scan, so each code must appear only once.
     */
    Map<DeviceType, String> map = new HashMap<DeviceType, String>() {
        {
            put(DeviceType.HIRAKU, "HIRAKU");
            put(DeviceType.HIRAKUV2, "4DAN");
            put(DeviceType.DESIGN01, "D1");
            put(DeviceType.OCHINAIV7, "O7");
            put(DeviceType.HIRAKUV4, "USUGATA");
            put(DeviceType.HIRAKUV6, "HIRAKU6");
            put(DeviceType.HIRAKUV7, "HIRAKU7");
            put(DeviceType.HIRAKUV8, "HIRAKU8");
        }
    };


    MqttScanner(Context context, DeviceListActivity.IScanCallbackListener listener) {
        mContext = context;
        mCallbackListener = listener;
    }

    private MqttCallback mMqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            // Releasing the client here keeps the startScan guard from blocking a later scan.
            stopScan();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            DeviceType type;
            String code;
            Boolean develop;

            // Retained messages are skipped, so only devices active during the scan are reported.
            if (message.isRetained()) return;

            if (topic.equals("DSCAN1")) {
                byte[] data = message.getPayload();
                String model, name, topicid;
                // A reply that is not such JSON is skipped; thrown on, it would end the scan.
                try {
                    JSONObject json = new JSONObject(new String(data));
                    model = json.getString("model");
                    name = json.getString("name");
                    topicid = json.getString("topic");
                    develop = json.getBoolean("develop");
                } catch (JSONException e) {
                    return;
                }
                // Only the model "DRONE01" is recognised; replies naming other models are ignored.
                type = null;

                if (model.equals("DRONE01")) type = DeviceType.DRONE;

                // 開発モードの設定もMQTTの時に使うようにする
                if (type != null && mShowDevelop == develop) {
                    TargetDevice device = new TargetDevice();
                    device.connectionType = ConnectionType.MQTT;
                    device.deviceType = type;
                    device.name = name;
                    device.id = topicid;
                    mCallbackListener.onDetect(device);
                }
            }
            // A DSCAN1 topic has no slash, so it fails this match and the method returns here.
            Matcher m = mTopicPattern.matcher(topic);
            if (!m.matches()) return;

            // For "DHIRAKU6/3/UP", code is "HIRAKU6" and num "3", giving type HIRAKUV6, name "3"
            // and id "DHIRAKU6/3", the form MqttConnection appends "/DN" and "/UP" to.
            code = m.group(1);
            String num = m.group(2);
            type = null;

            for (DeviceType key : map.keySet()) {
                if (code.equals(map.get(key))) {
                    type = key;
                    break;
                }
            }

            // Codes not present in map are ignored.
            if (type == null) return;
            TargetDevice device = new TargetDevice();
            device.connectionType = ConnectionType.MQTT;
            device.deviceType = type;
            device.name = num;
            device.id = "D" + code + "/" + num;

            mCallbackListener.onDetect(device);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    public void startScan() {
        // A second start while a client exists is ignored.
        if (mMqttClient != null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String Broker_URL = "tcp://" + sharedPref.getString("broker_url", "") + ":1883";
        String Broker_ID = sharedPref.getString("broker_id", "");
        String Broker_PW = sharedPref.getString("broker_pw", "");
        // Kept for comparison with the develop flag of DSCAN1 replies.
        mShowDevelop = sharedPref.getBoolean("show_develop", false);
        if (mShowDevelop) {
            mTopicPattern = Pattern.compile("D(.*)\\/([A-Za-z].*)\\/(DN|UP)");
        } else {
            // Unlike the monitor's non-develop pattern, this one captures the number segment as
            // group 2.
            mTopicPattern = Pattern.compile("D(.*)\\/([0-9]*)\\/(DN|UP)");
        }
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(Broker_ID);
            options.setPassword(Broker_PW.toCharArray());
            // Limits the blocking connect to 3 seconds.
            options.setConnectionTimeout(3);

            mMqttClient = new MqttClient(Broker_URL, MqttClient.generateClientId(), null);

            mMqttClient.setCallback(mMqttCallback);
            mMqttClient.connect(options);
            mMqttClient.subscribe("#", 0);
            // The probe is published after subscribing, so DSCAN1 replies that come back quickly
            // are not missed.
            mMqttClient.publish("DSCAN0", new byte[]{}, 0, false);

        } catch (MqttException e) {
        }
    }

    public void stopScan() {
        if (mMqttClient != null) {
            try {
                mMqttClient.disconnect();
            } catch (MqttException e) {
            }
            mMqttClient = null;
        }
    }
}
