/*
 * Screen with three command buttons and a switch that send fixed text commands, and that mirrors
 * incoming 'PW' messages into the switch position and a state label; onViewCreated caches both
 * views for onClick and onReceive.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

public class HirakuV6AwsFragment extends RemoconFragment implements View.OnClickListener  {
    public HirakuV6AwsFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v6_aws, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonInit).setOnClickListener(this);
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonRestart).setOnClickListener(this);
        mSwitchAws = view.findViewById(R.id.switchAws);
        mSwitchAws.setOnClickListener(this);
        mTextViewState = view.findViewById(R.id.textViewState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonInit) mConnection.send("PI");
        if(v.getId() == R.id.buttonStop) mConnection.send("PS");
        if(v.getId() == R.id.switchAws) {
            // By the time the click arrives the switch has already toggled, so isChecked gives the
            // new position to send.
            if(mSwitchAws.isChecked()) mConnection.send("PW1");
            else mConnection.send("PW0");
        }
        if(v.getId() == R.id.buttonRestart) mConnection.send("PR");
    }

    public void onReceive(String data) {
        if(data.charAt(0) != 'P' || data.charAt(1) != 'W') return;
        if(data.charAt(2) == '0') {
            // setChecked does not fire the click listener, so syncing from an incoming message
            // never sends a command back; the check skips setting an unchanged value.
            if(mSwitchAws.isChecked()) mSwitchAws.setChecked(false);
        } else {
            if(mSwitchAws.isChecked() == false) mSwitchAws.setChecked(true);
        }
        String state;
        // Index 3 holds the state code; for '1' the character at index 4 is appended, e.g. PW112
        // shows Arrived(2), and an unrecognised code shows the whole raw message.
        switch(data.charAt(3)) {
            case '0': state = "Empty"; break;
            case '1': state = "Arrived(" + data.charAt(4) + ")"; break;
            case 'F': state = "Unknown"; break;
            default: state = data; break;
        }
        mTextViewState.setText(state);
    }
    private Switch mSwitchAws;
    private TextView mTextViewState;
}
