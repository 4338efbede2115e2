/*
 * Finds devices by connecting to the same AWS IoT broker with the stored certificate, subscribing
 * to every topic with "#", and turning each topic name that matches a device pattern into a
 * TargetDevice passed to the listener's onDetect. startScan reads id, cert and key from
 * preferences, picks the topic pattern from the show_develop setting and starts the connection;
 * the status callback subscribes once Connected, and the message callback does the matching. The
 * map from DeviceType to a two-letter code decides which topic prefixes count as devices. stopScan
 * closes the connection and clears the manager so startScan can run again.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MqttAWSScanner {
    protected Context mContext;
    protected Pattern mTopicPattern;

    private AWSIotMqttManager mAwsIotMqttManager;
    private DeviceListActivity.IScanCallbackListener mCallbackListener;

    MqttAWSScanner(Context context, DeviceListActivity.IScanCallbackListener listener) {
        mContext = context;
        mCallbackListener = listener;
    }

    /**
     * Codes that must follow the leading D of a topic; e.g. "DD1/123/DN" carries code "D1", which
     * maps to DESIGN01.
     */
    Map<DeviceType, String> map = new HashMap<DeviceType, String>() {{
        put(DeviceType.DESIGN01, "D1");
        put(DeviceType.OCHINAIV7, "O7");
    }};

    public void startScan() {
        if (mAwsIotMqttManager != null) {
            return;
        }
        SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean show_develop = sharedPref.getBoolean("show_develop", false);
        String client_cert_key = sharedPref.getString("client_cert_key", "");
        String id = "";
        String cert = "";
        String key = "";
        try {
            JSONArray jsonAry = new JSONArray(client_cert_key);
            JSONObject jsonObject = jsonAry.getJSONObject(0);
            id = jsonObject.getString("id");
            cert= jsonObject.getString("cert");
            key = jsonObject.getString("key");
        }
        catch (Exception ex) {
        }
        // Unlike MqttAWSConnection, an empty id also stops the scan here.
        if (id.isEmpty() || cert.isEmpty() || key.isEmpty()) {
            return;
        }
        // With show_develop the device name must start with a letter, so numeric names are no
        // longer matched; without it the name must be all digits.
        if (show_develop) {
            mTopicPattern = Pattern.compile("D(.*)\\/([A-Za-z].*)\\/(DN|UP)");
        } else {
            mTopicPattern = Pattern.compile("D(.*)\\/([0-9]*)\\/(DN|UP)");
        }

        try {
            // Uses the same client id and keystore names as MqttAWSConnection, so both share one
            // keystore file per id.
            mAwsIotMqttManager = new AWSIotMqttManager(MqttAWSConnection.mClient_id + id, Region.getRegion(Regions.AP_NORTHEAST_1), MqttAWSConnection.mEndpoint_prefix);
            String keystoreName = id + "_" + MqttAWSConnection.mKeyStoreName;
            String certId = id + "_" + MqttAWSConnection.mCert_id;
            String keyStorePath = mContext.getFilesDir().getAbsolutePath();
            String keyStorePw = MqttAWSConnection.mKeyStorePW;
            if (!AWSIotKeystoreHelper.isKeystorePresent(keyStorePath, keystoreName)) {
                AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certId, cert, key, keyStorePath,
                        keystoreName, keyStorePw);
            }

            KeyStore keyStore = AWSIotKeystoreHelper.getIotKeystore(certId, keyStorePath, keystoreName, keyStorePw);
            mAwsIotMqttManager.connect(keyStore, mAwsStatCallback);
        }
        catch (Exception ex) {

        }
    }

    // Mqtt接続時に呼び出されるコールバックを記述する
    private final AWSIotMqttClientStatusCallback mAwsStatCallback = new AWSIotMqttClientStatusCallback() {
        @Override
        public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
            Log.d("AWS mqtt connect status", status.toString());
            switch (status) {
                case Connected:
                    // "#" delivers every topic the broker lets this client read; device topics are
                    // then filtered by the message callback.
                    mAwsIotMqttManager.subscribeToTopic("#", AWSIotMqttQos.QOS0, mAwsMsgCallback);
                    break;
                case Connecting:
                default:
                    break;
            }
        }
    };

    // MQTTからメッセージを受け取った時に呼ばれるコールバックを記述する
    private final AWSIotMqttNewMessageCallback mAwsMsgCallback = (topic, data) -> {
        // mTopicPattern is set in startScan before connecting, so it exists by the time messages
        // arrive.
        Matcher m = mTopicPattern.matcher(topic);
        if (!m.matches()) {
            return;
        }
        String code = m.group(1);
        String num = m.group(2);

        DeviceType type = null;
        // Searches the map values for the code; codes are distinct, so at most one type matches.
        for (DeviceType key : map.keySet()) {
            if (code.equals(map.get(key))) {
                type = key;
                break;
            }
        }
        if (type == null) {
            return;
        }

        TargetDevice device = new TargetDevice();
        device.connectionType = ConnectionType.AWS;
        device.deviceType = type;
        device.name = num;
        // For "DD1/123/DN" this gives name "123" and id "DD1/123".
        device.id = "D" + code + "/" + num;
        // Called for every matching message on either DN or UP, so one device is reported again
        // and again.
        mCallbackListener.onDetect(device);
    };

    /**
     * Applies the same topic matching as the message callback to a topic passed in directly.
     */
    protected void detectDevice(String topic) {
        Matcher m = mTopicPattern.matcher(topic);
        if (!m.matches()) {
            return;
        }
        String code = m.group(1);
        String num = m.group(2);

        DeviceType type = null;
        for (DeviceType key : map.keySet()) {
            if (code.equals(map.get(key))) {
                type = key;
                break;
            }
        }
        if (type == null) {
            return;
        }

        TargetDevice device = new TargetDevice();
        device.connectionType = ConnectionType.AWS;
        device.deviceType = type;
        device.name = num;
        device.id = "D" + code + "/" + num;
        mCallbackListener.onDetect(device);
    }

    public void stopScan() {
        if (mAwsIotMqttManager != null) {
            try {
                mAwsIotMqttManager.disconnect();
            }
            catch (Exception ex) {
            }
            // Cleared after disconnect so a later startScan builds a new manager; the topic
            // pattern stays until then.
            mAwsIotMqttManager = null;
        }
    }
}
