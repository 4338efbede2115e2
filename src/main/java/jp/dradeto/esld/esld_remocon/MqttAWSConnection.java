/*
 * Connects to an AWS IoT MQTT broker with a client certificate and key stored as JSON in default
 * shared preferences, publishing outgoing bytes to the topic plus "/UP" and passing messages from
 * topic plus "/DN" to onReceive. connect builds the manager, writes the certificate into a
 * keystore file under the app's files directory when none exists yet, and starts a connection
 * whose status callback subscribes once Connected. A non-null mAwsIotMqttManager marks a live or
 * pending connection: connect will not run twice, _send does nothing without it, and disconnect
 * clears it before closing.
 */
package jp.dradeto.esld.esld_remocon;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class MqttAWSConnection extends Connection {
    private AWSIotMqttManager mAwsIotMqttManager;
    private final String mTopic;

    public static final String mEndpoint_prefix = "YOUR_IOT_ENDPOINT_PREFIX";
    /**
     * These names are combined with the stored id to form the client id, keystore file and
     * certificate alias; MqttAWSScanner uses the same ones.
     */
    public static final String mClient_id = "AndroidRemocon";
    public static final String mCert_id = "esld";
    public static final String mKeyStoreName = "esld.jks";
    public static final String mKeyStorePW = "YOUR_KEYSTORE_PASSWORD";

    public MqttAWSConnection(String topic) {
        mTopic = topic;
    }

    //---------------------------------------------------------------------
    // Connection Interface
    //---------------------------------------------------------------------
    @Override
    public void connect() {
        if (mAwsIotMqttManager != null) {
            // 多重に接続させないようにする
            return;
        }
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Expected shape is a JSON array whose first element has id, cert and key strings; any
            // parse failure leaves all three empty.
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
            // Only cert and key are checked, so an empty id still connects, with a keystore named
            // "_esld.jks"; this return calls neither callOnConnect nor callOnDisconnect.
            if (cert.isEmpty() || key.isEmpty()) {
                return;
            }

            // Client id is the base id plus the stored id, e.g. id "7" gives "AndroidRemocon7".
            mAwsIotMqttManager = new AWSIotMqttManager(MqttAWSConnection.mClient_id + id, Region.getRegion(Regions.AP_NORTHEAST_1), MqttAWSConnection.mEndpoint_prefix);
            String keystoreName = id + "_" + MqttAWSConnection.mKeyStoreName;
            String certId = id + "_" + MqttAWSConnection.mCert_id;
            String keyStorePath = mContext.getFilesDir().getAbsolutePath();
            String keyStorePw = MqttAWSConnection.mKeyStorePW;
            // Once the keystore file exists it is loaded as it is rather than rewritten from
            // preferences.
            if (!AWSIotKeystoreHelper.isKeystorePresent(keyStorePath, keystoreName)) {
                AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certId, cert, key, keyStorePath,
                        keystoreName, keyStorePw);
            }

            KeyStore keyStore = AWSIotKeystoreHelper.getIotKeystore(certId, keyStorePath, keystoreName, keyStorePw);
            // The connect request is asynchronous, so callOnConnect runs right after it is issued,
            // before the Connected status arrives.
            mAwsIotMqttManager.connect(keyStore, mAwsStatCallback);

            callOnConnect();
        } catch (Exception e) {
            // On any failure the listener hears a disconnect and the manager is cleared, so a
            // later connect can try again.
            callOnDisconnect();
            disconnect();
        }
    }

    @Override
    public void disconnect() {
        if (mAwsIotMqttManager != null) {
            // Clearing the field first means a ConnectionLost status arriving afterwards finds
            // null and skips callOnDisconnect; errors from the manager are ignored.
            AWSIotMqttManager manager = mAwsIotMqttManager;
            mAwsIotMqttManager = null;
            try {
                manager.disconnect();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void _send(byte[] data) {
        if (mAwsIotMqttManager != null) {
            try {
                // Sent at QoS 0, and any publish error is dropped without notice.
                mAwsIotMqttManager.publishData(data, mTopic+"/UP", AWSIotMqttQos.QOS0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String toString() {
        return "AWS (" + mTopic + ")";
    }


    //---------------------------------------------------------------------
    // Myself
    //---------------------------------------------------------------------
    // Mqtt接続時に呼び出されるコールバックを記述する
    private final AWSIotMqttClientStatusCallback mAwsStatCallback = new AWSIotMqttClientStatusCallback() {
        @Override
        public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
            Log.d("AWS mqtt connect status", status.toString());
            switch (status) {
                case Connected:
                    // Receiving starts only here, once the broker reports the connection as
                    // Connected.
                    mAwsIotMqttManager.subscribeToTopic(mTopic +"/DN", AWSIotMqttQos.QOS1, mAwsMsgCallback);
                    break;
                case Connecting:
                    break;
                case ConnectionLost:
                    // Reported only while a connection is still meant to be open, since disconnect
                    // nulls the field first.
                    if (mAwsIotMqttManager != null) {
                        callOnDisconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // MQTTからメッセージを受け取った時に呼ばれるコールバックを記述する
    private final AWSIotMqttNewMessageCallback mAwsMsgCallback = new AWSIotMqttNewMessageCallback() {
        @Override
        public void onMessageArrived(final String topic, final byte[] data) {
            // Messages on other topics are ignored.
            if (topic.equals(mTopic + "/DN")) {
                onReceive(data);
            }
        }
    };
}
