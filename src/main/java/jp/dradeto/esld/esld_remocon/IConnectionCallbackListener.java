/*
 * Callbacks for connection events: connect, disconnect, a raw string message, and JSON messages
 * and responses.
 */
package jp.dradeto.esld.esld_remocon;

import org.json.JSONObject;

interface IConnectionCallbackListener {
    public void onConnect();
    public void onDisconnect();
    public void onReceive(String ret_str);
    public void onReceiveJson(JSONObject json);
    public void onReceiveJsonResponse(JSONObject json);
}
