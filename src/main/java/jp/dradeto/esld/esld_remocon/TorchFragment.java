/*
 * Maps each button on a panel to one short command string sent over the shared connection. It
 * ignores incoming data and keeps no state of its own. Buttons are grouped by the prefix of their
 * id, and each group sends its own two-letter code followed by the button's digit.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TorchFragment extends RemoconFragment implements View.OnClickListener {
    private TextView mTextViewState = null;

    /**
     * onClick sends through mConnection, which it inherits from RemoconFragment.
     */
    public TorchFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_torch without attaching it; the framework adds the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_torch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewState = view.findViewById(R.id.textViewState);

        // Every button shares this fragment as its listener, so onClick must tell them apart by
        // id.
        view.findViewById(R.id.led1_0).setOnClickListener(this);
        view.findViewById(R.id.led1_1).setOnClickListener(this);
        view.findViewById(R.id.led1_2).setOnClickListener(this);
        view.findViewById(R.id.led1_3).setOnClickListener(this);
        view.findViewById(R.id.led1_4).setOnClickListener(this);
        view.findViewById(R.id.led1_5).setOnClickListener(this);
        view.findViewById(R.id.led1_6).setOnClickListener(this);
        view.findViewById(R.id.led1_7).setOnClickListener(this);
        view.findViewById(R.id.led1_8).setOnClickListener(this);

        view.findViewById(R.id.led2_0).setOnClickListener(this);
        view.findViewById(R.id.led2_1).setOnClickListener(this);
        view.findViewById(R.id.led2_2).setOnClickListener(this);
        view.findViewById(R.id.led2_3).setOnClickListener(this);

        // This group starts at 1, with no led3_0.
        view.findViewById(R.id.led3_1).setOnClickListener(this);
        view.findViewById(R.id.led3_2).setOnClickListener(this);
        view.findViewById(R.id.led3_3).setOnClickListener(this);
        view.findViewById(R.id.led3_4).setOnClickListener(this);
        view.findViewById(R.id.led3_5).setOnClickListener(this);
        view.findViewById(R.id.led3_6).setOnClickListener(this);
        view.findViewById(R.id.led3_7).setOnClickListener(this);
        view.findViewById(R.id.led3_8).setOnClickListener(this);

        view.findViewById(R.id.led4_0).setOnClickListener(this);
        view.findViewById(R.id.led4_1).setOnClickListener(this);
        view.findViewById(R.id.led4_2).setOnClickListener(this);
        view.findViewById(R.id.led4_3).setOnClickListener(this);
        view.findViewById(R.id.led4_4).setOnClickListener(this);
        view.findViewById(R.id.led4_5).setOnClickListener(this);

        view.findViewById(R.id.led5_0).setOnClickListener(this);
        view.findViewById(R.id.led5_1).setOnClickListener(this);
        view.findViewById(R.id.led5_2).setOnClickListener(this);
        view.findViewById(R.id.led5_3).setOnClickListener(this);
        view.findViewById(R.id.led5_4).setOnClickListener(this);
    }

    /**
     * Incoming data is ignored; this panel only sends.
     */
    @Override
    public void onReceive(String data) {
    }

    @Override
    public void onClick(View v) {
        // The checks are not chained with else, but resource ids are distinct, so one click sends
        // at most one command, and a view with none of these ids sends nothing. A new button needs
        // both a listener in onViewCreated and a check here.
        if (v.getId() == R.id.led1_0) {
            // The led1 group sends LC followed by the button's digit, so led1_5 sends LC5.
            mConnection.send("LC0");
        }
        if (v.getId() == R.id.led1_1) {
            mConnection.send("LC1");
        }
        if (v.getId() == R.id.led1_2) {
            mConnection.send("LC2");
        }
        if (v.getId() == R.id.led1_3) {
            mConnection.send("LC3");
        }
        if (v.getId() == R.id.led1_4) {
            mConnection.send("LC4");
        }
        if (v.getId() == R.id.led1_5) {
            mConnection.send("LC5");
        }
        if (v.getId() == R.id.led1_6) {
            mConnection.send("LC6");
        }
        if (v.getId() == R.id.led1_7) {
            mConnection.send("LC7");
        }
        if (v.getId() == R.id.led1_8) {
            mConnection.send("LC8");
        }

        // The led2 buttons send LB0 to LB3.
        if (v.getId() == R.id.led2_0) {
            mConnection.send("LB0");
        }
        if (v.getId() == R.id.led2_1) {
            mConnection.send("LB1");
        }
        if (v.getId() == R.id.led2_2) {
            mConnection.send("LB2");
        }
        if (v.getId() == R.id.led2_3) {
            mConnection.send("LB3");
        }

        // The led3 buttons send LN1 to LN8; no button sends LN0.
        if (v.getId() == R.id.led3_1) {
            mConnection.send("LN1");
        }
        if (v.getId() == R.id.led3_2) {
            mConnection.send("LN2");
        }
        if (v.getId() == R.id.led3_3) {
            mConnection.send("LN3");
        }
        if (v.getId() == R.id.led3_4) {
            mConnection.send("LN4");
        }
        if (v.getId() == R.id.led3_5) {
            mConnection.send("LN5");
        }
        if (v.getId() == R.id.led3_6) {
            mConnection.send("LN6");
        }
        if (v.getId() == R.id.led3_7) {
            mConnection.send("LN7");
        }
        if (v.getId() == R.id.led3_8) {
            mConnection.send("LN8");
        }

        // The led4 buttons send LP0 to LP5.
        if (v.getId() == R.id.led4_0) {
            mConnection.send("LP0");
        }
        if (v.getId() == R.id.led4_1) {
            mConnection.send("LP1");
        }
        if (v.getId() == R.id.led4_2) {
            mConnection.send("LP2");
        }
        if (v.getId() == R.id.led4_3) {
            mConnection.send("LP3");
        }
        if (v.getId() == R.id.led4_4) {
            mConnection.send("LP4");
        }
        if (v.getId() == R.id.led4_5) {
            mConnection.send("LP5");
        }

        // The led5 buttons send LS0 to LS4.
        if (v.getId() == R.id.led5_0) {
            mConnection.send("LS0");
        }
        if (v.getId() == R.id.led5_1) {
            mConnection.send("LS1");
        }
        if (v.getId() == R.id.led5_2) {
            mConnection.send("LS2");
        }
        if (v.getId() == R.id.led5_3) {
            mConnection.send("LS3");
        }
        if (v.getId() == R.id.led5_4) {
            mConnection.send("LS4");
        }
    }
}
