/*
 * A remote-control panel for three units, each with a left and a right hook. Each button's view id
 * maps to a fixed command string that onClick sends through the shared connection. onReceive
 * parses a status string into a unit number and two state codes, and writes the matching state
 * names into that unit's left and right text views. The text views are looked up in onViewCreated,
 * so status is applied only after the view exists.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OchinaiV2M1Fragment extends RemoconFragment implements View.OnClickListener {

    private TextView mTextViewStateLeft1 = null;
    private TextView mTextViewStateRight1 = null;
    private TextView mTextViewStateLeft2 = null;
    private TextView mTextViewStateRight2 = null;
    private TextView mTextViewStateLeft3 = null;
    private TextView mTextViewStateRight3 = null;

    /**
     * Numeric state codes as they appear in status strings; codes 6 to 8 and anything above 9 have
     * no name and are shown as "---".
     */
    private static final int HOOK_STATE_INITIALIZE = 0;
    private static final int HOOK_STATE_UNKNOWN = 1;
    private static final int HOOK_STATE_OPEN = 2;
    private static final int HOOK_STATE_CLOSE = 3;
    private static final int HOOK_STATE_OPENING = 4;
    private static final int HOOK_STATE_CLOSING = 5;
    private static final int HOOK_STATE_ERROR = 9;

    /**
     * Static and filled once per process; keys are button view ids. The two digits after "O" match
     * the unit number (1 to 3) in the button's id.
     */
    private static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>() {
        {
            put(R.id.buttonRemocon1LeftOpen1, "O01L1");
            put(R.id.buttonRemocon1LeftClose1, "O01L0");
            put(R.id.buttonRemocon1RightOpen1, "O01R1");
            put(R.id.buttonRemocon1RightClose1, "O01R0");
            put(R.id.buttonRemocon1Reset1, "O01I");
            put(R.id.buttonRemocon1CloseAll1, "O01B0");
            put(R.id.buttonRemocon1OpenAll1, "O01B3");
            put(R.id.buttonRemocon1LeftOpen2, "O02L1");
            put(R.id.buttonRemocon1LeftClose2, "O02L0");
            put(R.id.buttonRemocon1RightOpen2, "O02R1");
            put(R.id.buttonRemocon1RightClose2, "O02R0");
            put(R.id.buttonRemocon1Reset2, "O02I");
            put(R.id.buttonRemocon1CloseAll2, "O02B0");
            put(R.id.buttonRemocon1OpenAll2, "O02B3");
            put(R.id.buttonRemocon1LeftOpen3, "O03L1");
            put(R.id.buttonRemocon1LeftClose3, "O03L0");
            put(R.id.buttonRemocon1RightOpen3, "O03R1");
            put(R.id.buttonRemocon1RightClose3, "O03R0");
            put(R.id.buttonRemocon1Reset3, "O03I");
            put(R.id.buttonRemocon1CloseAll3, "O03B0");
            put(R.id.buttonRemocon1OpenAll3, "O03B3");
        }
    };
    /**
     * Translates a parsed hook state code into the label shown in the state views.
     */
    private static Map<Integer, String> HookStateMap = new HashMap<Integer, String>() {
        {
            put(HOOK_STATE_INITIALIZE, "Initialize");
            put(HOOK_STATE_UNKNOWN, "Unknown");
            put(HOOK_STATE_OPEN, "Open");
            put(HOOK_STATE_CLOSE, "Close");
            put(HOOK_STATE_OPENING, "Opening");
            put(HOOK_STATE_CLOSING, "Closing");
            put(HOOK_STATE_ERROR, "Error");
        }
    };


    /**
     * Built through this constructor by MultiControlActivity, which looks it up by reflection.
     */
    public OchinaiV2M1Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_ochinai2_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields stay null until the view is created, so onReceive must not run before then;
        // MultiControlActivity forwards data only while the fragment is visible.
        mTextViewStateLeft1 = view.findViewById(R.id.textViewRemocon1LeftState1);
        mTextViewStateRight1 = view.findViewById(R.id.textViewRemocon1RightState1);
        mTextViewStateLeft2 = view.findViewById(R.id.textViewRemocon1LeftState2);
        mTextViewStateRight2 = view.findViewById(R.id.textViewRemocon1RightState2);
        mTextViewStateLeft3 = view.findViewById(R.id.textViewRemocon1LeftState3);
        mTextViewStateRight3 = view.findViewById(R.id.textViewRemocon1RightState3);

        // Every button shares this listener, and onClick tells them apart by view id through
        // SendCommandMap.
        view.findViewById(R.id.buttonRemocon1LeftOpen1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1LeftClose1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightOpen1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightClose1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1Reset1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1CloseAll1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1OpenAll1).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1LeftOpen2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1LeftClose2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightOpen2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightClose2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1Reset2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1CloseAll2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1OpenAll2).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1LeftOpen3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1LeftClose3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightOpen3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1RightClose3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1Reset3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1CloseAll3).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon1OpenAll3).setOnClickListener(this);
    }

    @Override
    public void onReceive(String data) {
        // Needs at least five characters with digits at positions 1 to 4; otherwise substring or
        // parseInt throws. Position 0 is not read. With "2301" at positions 1 to 4, the left code
        // is 2 (Open), the right code is 3 (Close), and unit 01 becomes index 0, the first row.
        int no = Integer.parseInt(data.substring(3, 5)) - 1;
        int left_state = Integer.parseInt(data.substring(1, 2));
        int right_state = Integer.parseInt(data.substring(2, 3));
        String left_str = HookStateMap.get(left_state);
        // Unknown codes are shown as "---" instead of leaving the previous text.
        if (left_str == null) left_str = "---";
        String right_str = HookStateMap.get(right_state);
        if (right_str == null) right_str = "---";
        // Unit numbers outside 1 to 3 give an index with no case, so the status is ignored.
        switch (no) {
            case 0:
                mTextViewStateLeft1.setText(left_str);
                mTextViewStateRight1.setText(right_str);
                break;
            case 1:
                mTextViewStateLeft2.setText(left_str);
                mTextViewStateRight2.setText(right_str);
                break;
            case 2:
                mTextViewStateLeft3.setText(left_str);
                mTextViewStateRight3.setText(right_str);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The int id is boxed for the lookup; clicks on views not in the map send nothing.
        String command= SendCommandMap.get(v.getId());
        if (command==null) return;
        mConnection.send(command);
    }
}
