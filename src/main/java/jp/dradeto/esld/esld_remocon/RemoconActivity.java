/*
 * Base screen for remote-control activities: onCreate picks one Connection from the launching
 * intent's extras, onResume connects it and onPause disconnects it, so a connection lives only
 * while the screen is in the foreground. Connection events arrive through mConnectionCallback,
 * which updates the shared progress bar and the disconnect dialog on the UI thread and forwards
 * received data to the subclass hooks onConnect, onReceive, onReceiveJson and
 * onReceiveJsonResponse.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.Map;

public abstract class RemoconActivity extends AppCompatActivity {
    protected Context mContext = null;
    protected Connection mConnection = null;
    /**
     * Registered with the connection in onCreate; view changes are posted with runOnUiThread,
     * while the data callbacks below are forwarded on whatever thread calls them.
     */
    private IConnectionCallbackListener mConnectionCallback = new IConnectionCallbackListener() {
        @Override
        public void onConnect() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View progressbar = findViewById(R.id.progress_bar);
                    if (progressbar != null)
                        progressbar.setVisibility(View.GONE);
                }
            });
            // The subclass onConnect runs on the calling thread and can run before the posted
            // progress-bar change.
            RemoconActivity.this.onConnect();
        }

        @Override
        public void onDisconnect() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses mContext, the activity itself, as the dialog context; pressing OK ends
                    // the activity, which brings it through onPause and its disconnect call.
                    new AlertDialog.Builder(mContext)
                            .setTitle("通信切断")
                            .setMessage("通信が切断されました")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    RemoconActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }

        @Override
        public void onReceive(String data) {
            RemoconActivity.this.onReceive(data);
        }

        @Override
        public void onReceiveJson(JSONObject json) {
            RemoconActivity.this.onReceiveJson(json);
        }

        @Override
        public void onReceiveJsonResponse(JSONObject json) {
            RemoconActivity.this.onReceiveJsonResponse(json);
        }
    };

    public abstract void onConnect();

    public abstract void onReceive(String data);

    public void onReceiveJson(JSONObject json) {
    }

    public void onReceiveJsonResponse(JSONObject json) {
    }

    /**
     * The hook state named by the decimal digit at index of data, or "---" when that digit is
     * missing, is not a digit or has no entry in stateMap.
     */
    protected static String hookStateText(Map<Integer, String> stateMap, String data, int index) {
        try {
            // Example: data "S3" with index 1 reads "3" and returns stateMap.get(3); one-character
            // data, or a "-" at index, falls through to "---".
            String text = stateMap.get(Integer.parseInt(data.substring(index, index + 1)));
            if (text != null) return text;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
        }
        return "---";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Intent intent = getIntent();

        // Extras are checked in the order BLE, XBEE, MQTT, AWS and each match replaces
        // mConnection, so when several are present the last one, AWS, wins.
        BluetoothDevice ble = intent.getParcelableExtra("BLEDEVICE");
        if (ble != null)
            mConnection = new BleConnection(ble);

        if (intent.getBooleanExtra("XBEE", false)) {
            String deviceName = intent.getStringExtra("DEVICE");
            mConnection = new XbeeConnection(deviceName);
        }

        if (intent.getBooleanExtra("MQTT", false)) {
            String topic = intent.getStringExtra("TOPIC");
            String name = intent.getStringExtra("NAME");
            mConnection = new MqttConnection(topic, name);
        }

        if (intent.getBooleanExtra("AWS", false)) {
            String topic = intent.getStringExtra("TOPIC");
            mConnection = new MqttAWSConnection(topic);
        }

        // Calling finish() here and returning keeps the lifecycle from reaching onResume and
        // onPause, which use mConnection without a null check.
        if (mConnection == null) {
            finish();
            return;
        }

        // Contextをセット
        mConnection.setContext(mContext);
        // コールバック登録
        mConnection.setCallback(mConnectionCallback);
        // ActionBarの更新
        setTitle(mConnection.toString());
        // 電源OFF防止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View progressbar = findViewById(R.id.progress_bar);
        if (progressbar != null)
            progressbar.setVisibility(View.VISIBLE);

        // Connect is called on every resume, after the progress bar is shown; the callback's
        // onConnect hides it again.
        mConnection.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mConnection.disconnect();
    }
}
