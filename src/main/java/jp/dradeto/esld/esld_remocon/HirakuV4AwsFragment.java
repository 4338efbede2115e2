/*
 * Shows and sets a mode flag on the device: the switch sends PW1 or PW0 when clicked, and incoming
 * 'PW' messages set the switch and a state line. Three buttons send fixed commands.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

public class HirakuV4AwsFragment extends RemoconFragment implements View.OnClickListener {

    private TextView mTextViewState;
    private Switch   mSwitchAws;

    public HirakuV4AwsFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v4_aws, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewState = view.findViewById(R.id.textViewState);
        mSwitchAws     = view.findViewById(R.id.switchAws);

        view.findViewById(R.id.buttonCalib).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoStart).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoStop).setOnClickListener(this);
        // This is a click listener, not a checked-change listener, so the setChecked calls in
        // onReceive never send a PW command back. By the time it runs the switch has already
        // toggled, so isChecked gives the new state.
        mSwitchAws.setOnClickListener(this);
    }

    public void onReceive(String data) {
        if(data.charAt(0) == 'P' && data.charAt(1) == 'W') {
            // Any char other than '0' turns the switch on, and setChecked is called only when the
            // state actually differs.
            if(data.charAt(2) == '0') {
                if(mSwitchAws.isChecked()) {
                    mSwitchAws.setChecked(false);
                }
            }
            else {
                if(!mSwitchAws.isChecked()) {
                    mSwitchAws.setChecked(true);
                }
            }

            String dataStr;
            // Char 3 is the state code: 'PW012' shows 'Arrived(2)', and an unlisted code shows the
            // whole raw message.
            switch(data.charAt(3)) {
                case '0':
                    dataStr = "Empty";
                    break;
                case '1':
                    dataStr = "Arrived(" + data.charAt(4) + ")";
                    break;
                case 'F':
                    dataStr = "Unknown";
                    break;
                default:
                    dataStr = data;
                    break;

            }

            mTextViewState.setText(dataStr);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.buttonCalib)              mConnection.send("PC");
        if(id == R.id.buttonAutoStart)          mConnection.send("PAMX");
        if(id == R.id.buttonAutoStop)           mConnection.send("PAS");
        if(id == R.id.switchAws) {
            if(mSwitchAws.isChecked()) {
                mConnection.send("PW1");
            }
            else {
                mConnection.send("PW0");
            }
        }
    }
}
