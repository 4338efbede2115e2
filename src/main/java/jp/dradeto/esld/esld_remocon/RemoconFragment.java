/*
 * Base for remote-control screens that hold the Connection passed at construction and receive
 * text, JSON and JSON response data through overridable hooks.
 */
package jp.dradeto.esld.esld_remocon;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class RemoconFragment extends Fragment {
    protected Connection mConnection;

    public RemoconFragment(Connection connection) {
        mConnection = connection;
    }

    public abstract void onReceive(String data);
    public void onReceiveJson(JSONObject data) {}
    public void onReceiveJsonResponse(JSONObject data) {}

}
