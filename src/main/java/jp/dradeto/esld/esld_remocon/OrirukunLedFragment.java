/*
 * Drives a grid of LED buttons over a shared Connection. onCreateView inflates the layout,
 * onViewCreated makes this fragment the click listener of each button, and onClick maps the
 * clicked id to a three-character command sent through mConnection. The command is "L" followed by
 * the group digit and the index within the group, so led3_5 sends "L35". Groups 1 to 7 hold 3, 8,
 * 8, 4, 4, 5 and 5 buttons, 37 in all, and nothing read back from the device changes this screen.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OrirukunLedFragment extends RemoconFragment implements View.OnClickListener {
    private TextView mTextViewState = null;

    /**
     * The Connection is kept by RemoconFragment as mConnection; this fragment only sends through
     * it and never connects or disconnects it.
     */
    public OrirukunLedFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_orirukun_led, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mTextViewState = v.findViewById(R.id.textViewState);

        // Every id registered here needs a matching branch in onClick, and the reverse: an id left
        // out here never reaches onClick, and an id missing there is clicked without sending
        // anything.
        v.findViewById(R.id.led1_0).setOnClickListener(this);
        v.findViewById(R.id.led1_1).setOnClickListener(this);
        v.findViewById(R.id.led1_2).setOnClickListener(this);

        v.findViewById(R.id.led2_0).setOnClickListener(this);
        v.findViewById(R.id.led2_1).setOnClickListener(this);
        v.findViewById(R.id.led2_2).setOnClickListener(this);
        v.findViewById(R.id.led2_3).setOnClickListener(this);
        v.findViewById(R.id.led2_4).setOnClickListener(this);
        v.findViewById(R.id.led2_5).setOnClickListener(this);
        v.findViewById(R.id.led2_6).setOnClickListener(this);
        v.findViewById(R.id.led2_7).setOnClickListener(this);

        v.findViewById(R.id.led3_0).setOnClickListener(this);
        v.findViewById(R.id.led3_1).setOnClickListener(this);
        v.findViewById(R.id.led3_2).setOnClickListener(this);
        v.findViewById(R.id.led3_3).setOnClickListener(this);
        v.findViewById(R.id.led3_4).setOnClickListener(this);
        v.findViewById(R.id.led3_5).setOnClickListener(this);
        v.findViewById(R.id.led3_6).setOnClickListener(this);
        v.findViewById(R.id.led3_7).setOnClickListener(this);

        v.findViewById(R.id.led4_0).setOnClickListener(this);
        v.findViewById(R.id.led4_1).setOnClickListener(this);
        v.findViewById(R.id.led4_2).setOnClickListener(this);
        v.findViewById(R.id.led4_3).setOnClickListener(this);

        v.findViewById(R.id.led5_0).setOnClickListener(this);
        v.findViewById(R.id.led5_1).setOnClickListener(this);
        v.findViewById(R.id.led5_2).setOnClickListener(this);
        v.findViewById(R.id.led5_3).setOnClickListener(this);

        v.findViewById(R.id.led6_0).setOnClickListener(this);
        v.findViewById(R.id.led6_1).setOnClickListener(this);
        v.findViewById(R.id.led6_2).setOnClickListener(this);
        v.findViewById(R.id.led6_3).setOnClickListener(this);
        v.findViewById(R.id.led6_4).setOnClickListener(this);

        v.findViewById(R.id.led7_0).setOnClickListener(this);
        v.findViewById(R.id.led7_1).setOnClickListener(this);
        v.findViewById(R.id.led7_2).setOnClickListener(this);
        v.findViewById(R.id.led7_3).setOnClickListener(this);
        v.findViewById(R.id.led7_4).setOnClickListener(this);
    }

    /**
     * Incoming text is ignored; the abstract hook from RemoconFragment is satisfied with an empty
     * body.
     */
    @Override
    public void onReceive(String data) {
    }

    /**
     * Each if is tested on its own rather than as else-if, so every comparison runs on each click;
     * with distinct ids only the branch for the clicked view sends.
     */
    @Override
    public void onClick(View v) {
        // Worked case: a click on led1_2 fails the first two tests and sends "L12"; the id alone
        // chooses the string, so a renamed or added button needs its literal edited here too.
        if (v.getId() == R.id.led1_0) mConnection.send("L10");
        if (v.getId() == R.id.led1_1) mConnection.send("L11");
        if (v.getId() == R.id.led1_2) mConnection.send("L12");

        if (v.getId() == R.id.led2_0) mConnection.send("L20");
        if (v.getId() == R.id.led2_1) mConnection.send("L21");
        if (v.getId() == R.id.led2_2) mConnection.send("L22");
        if (v.getId() == R.id.led2_3) mConnection.send("L23");
        if (v.getId() == R.id.led2_4) mConnection.send("L24");
        if (v.getId() == R.id.led2_5) mConnection.send("L25");
        if (v.getId() == R.id.led2_6) mConnection.send("L26");
        if (v.getId() == R.id.led2_7) mConnection.send("L27");

        if (v.getId() == R.id.led3_0) mConnection.send("L30");
        if (v.getId() == R.id.led3_1) mConnection.send("L31");
        if (v.getId() == R.id.led3_2) mConnection.send("L32");
        if (v.getId() == R.id.led3_3) mConnection.send("L33");
        if (v.getId() == R.id.led3_4) mConnection.send("L34");
        if (v.getId() == R.id.led3_5) mConnection.send("L35");
        if (v.getId() == R.id.led3_6) mConnection.send("L36");
        if (v.getId() == R.id.led3_7) mConnection.send("L37");

        if (v.getId() == R.id.led4_0) mConnection.send("L40");
        if (v.getId() == R.id.led4_1) mConnection.send("L41");
        if (v.getId() == R.id.led4_2) mConnection.send("L42");
        if (v.getId() == R.id.led4_3) mConnection.send("L43");

        if (v.getId() == R.id.led5_0) mConnection.send("L50");
        if (v.getId() == R.id.led5_1) mConnection.send("L51");
        if (v.getId() == R.id.led5_2) mConnection.send("L52");
        if (v.getId() == R.id.led5_3) mConnection.send("L53");

        if (v.getId() == R.id.led6_0) mConnection.send("L60");
        if (v.getId() == R.id.led6_1) mConnection.send("L61");
        if (v.getId() == R.id.led6_2) mConnection.send("L62");
        if (v.getId() == R.id.led6_3) mConnection.send("L63");
        if (v.getId() == R.id.led6_4) mConnection.send("L64");

        // Group 7 ends at "L74"; an added led7_5 would need both a listener registration in
        // onViewCreated and a branch here sending "L75".
        if (v.getId() == R.id.led7_0) mConnection.send("L70");
        if (v.getId() == R.id.led7_1) mConnection.send("L71");
        if (v.getId() == R.id.led7_2) mConnection.send("L72");
        if (v.getId() == R.id.led7_3) mConnection.send("L73");
        if (v.getId() == R.id.led7_4) mConnection.send("L74");

    }
}
