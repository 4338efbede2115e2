/*
 * Base for the transports: it frames outgoing commands, splits incoming bytes into '@'-prefixed
 * messages, and forwards messages and connection events to one registered listener. Subclasses
 * implement connect, disconnect and _send, and call onReceive, onReceiveJson and the callOn
 * methods as data and events arrive.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

abstract class Connection {

    /**
     * Set before connect; BleConnection passes it to connectGatt.
     */
    public void setContext(Context context) {
        mContext = context;
    }
    public void setCallback(IConnectionCallbackListener listener) {
        mCallbackListener = listener;
    }

    protected Connection() {

    }

    public abstract void _send(byte[] bytes);
    abstract void connect();
    abstract void disconnect();

    //コマンドを送信
    public synchronized void send(String cmd) {
        // Wraps the command as '#' + cmd + ';', e.g. 'ABC' is sent as '#ABC;'.
        cmd = "#" + cmd + ";";
        _send(cmd.getBytes(StandardCharsets.UTF_8));
    }

    // Sends a string that carries its own framing, as it is.
    public synchronized void sendRaw(String cmd) {
        _send(cmd.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void sendJson(JSONObject json, boolean isLocalPublish) {
        if (isLocalPublish) {
            try {
                // Only an MQTT connection adds its response topic; a failure to add it is ignored
                // and the JSON is sent anyway.
                if (this instanceof MqttConnection)
                    json.put("response_topic", ((MqttConnection) this).responseTopic());
            } catch (Exception e) {

            }
        }
        _send(json.toString().getBytes(StandardCharsets.UTF_8));
    }


    //テキスト受信
    protected void onReceive(byte[] bytes) {
        // A message starts at '@' and ends at ';', CR or LF; bytes before an '@' are dropped and a
        // new '@' restarts the buffer. E.g. 'x@OK;' drops 'x', builds '@OK' and delivers 'OK'; a
        // lone '@' before a terminator is under two characters and is dropped.
        for (byte c : bytes) {
            if (c == ';' || c == '\r' || c == '\n') {
                if (recvBuf.length() >= 2) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onReceive(recvBuf.substring(1));
                    }
                }
                recvBuf = "";
            }
            else {
                if (c == '@') {
                    recvBuf = "";
                }
                recvBuf += String.valueOf((char)c);
                if (recvBuf.charAt(0) != '@') {
                    recvBuf = "";
                }
            }
        }
    }

    //JSONコマンド受信
    protected void onReceiveJson(JSONObject json) {
        if (mCallbackListener != null) {
            mCallbackListener.onReceiveJson(json);
        }
    }

    //JSONコマンド受信
    protected void onReceiveJsonResponse(JSONObject json) {
        if (mCallbackListener != null) {
            mCallbackListener.onReceiveJsonResponse(json);
        }
    }

    protected void callOnConnect() {
        if (mCallbackListener != null) {
            mCallbackListener.onConnect();
        }
    }

    protected void callOnDisconnect() {
        if (mCallbackListener != null) {
            mCallbackListener.onDisconnect();
        }
    }

    private String recvBuf = "";
    private IConnectionCallbackListener mCallbackListener = null;
    protected Context mContext = null;
}
