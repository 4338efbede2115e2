/*
 * Turns a panel of thirteen buttons into fixed command strings sent over mConnection. onCreateView
 * inflates the layout, then onViewCreated finds each button and registers this fragment as its
 * click listener. onClick maps the clicked view's ID to one string and sends it. No state is kept
 * between clicks, and incoming messages trigger nothing.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CRS0Fragment extends RemoconFragment implements View.OnClickListener {

    private TextView mTextViewState = null;

    /**
     * The connection is handed to the superclass, and the sends below go through mConnection,
     * which this class never assigns itself.
     */
    public CRS0Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crs0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewState = view.findViewById(R.id.textViewState);

        // Every ID registered here must exist in fragment_crs0, or findViewById returns null and
        // setOnClickListener throws. Only views registered here ever reach onClick.
        view.findViewById(R.id.btn_A).setOnClickListener(this);
        view.findViewById(R.id.btn_B).setOnClickListener(this);
        view.findViewById(R.id.btn_00).setOnClickListener(this);
        view.findViewById(R.id.btn_01).setOnClickListener(this);
        view.findViewById(R.id.btn_02).setOnClickListener(this);
        view.findViewById(R.id.btn_10).setOnClickListener(this);
        view.findViewById(R.id.btn_11).setOnClickListener(this);
        view.findViewById(R.id.btn_12).setOnClickListener(this);
        view.findViewById(R.id.btn_20).setOnClickListener(this);
        view.findViewById(R.id.btn_21).setOnClickListener(this);
        view.findViewById(R.id.btn_22).setOnClickListener(this);
        view.findViewById(R.id.btn_C).setOnClickListener(this);
        view.findViewById(R.id.btn_D).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if rather than else-if. Resource IDs are distinct, so one click
        // sends at most one string, and a view whose ID is not listed sends nothing.
        if (view.getId() == R.id.btn_A) {
            mConnection.send("BA");
        }
        if (view.getId() == R.id.btn_B) {
            mConnection.send("BB");
        }
        // Each grid button sends "P" followed by the two digits from its ID name; for example,
        // btn_12 sends "P12".
        if (view.getId() == R.id.btn_00) {
            mConnection.send("P00");
        }
        if (view.getId() == R.id.btn_01) {
            mConnection.send("P01");
        }
        if (view.getId() == R.id.btn_02) {
            mConnection.send("P02");
        }
        if (view.getId() == R.id.btn_10) {
            mConnection.send("P10");
        }
        if (view.getId() == R.id.btn_11) {
            mConnection.send("P11");
        }
        if (view.getId() == R.id.btn_12) {
            mConnection.send("P12");
        }
        if (view.getId() == R.id.btn_20) {
            mConnection.send("P20");
        }
        if (view.getId() == R.id.btn_21) {
            mConnection.send("P21");
        }
        if (view.getId() == R.id.btn_22) {
            mConnection.send("P22");
        }
        if (view.getId() == R.id.btn_C) {
            mConnection.send("BC");
        }
        if (view.getId() == R.id.btn_D) {
            mConnection.send("BD");
        }
    }

    /**
     * Received messages are ignored by this panel.
     */
    @Override
    public void onReceive(String message) {
    }

}
