/*
 * Runs a three-unit remote control screen. Seven buttons each send a fixed list of command strings
 * through the inherited mConnection. A status message for unit 1, 2 or 3 redraws that unit's
 * left/right pair of ArmStateView widgets. onViewCreated binds those six views and registers this
 * fragment as the click listener, so onReceive depends on it having run first. The command table
 * is static, so every instance shares it.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OchinaiV2M2Fragment extends RemoconFragment implements View.OnClickListener {

    /**
     * Maps a button id to the commands sent for it, in list order. Each of the seven buttons
     * registered in onViewCreated has an entry, and a view absent from the map sends nothing.
     */
    private static Map<Integer, ArrayList<String>> SendCommandMap = new HashMap<Integer, ArrayList<String>>() {{
        put(R.id.buttonRemocon2FrontOpen, new ArrayList<String>() {{
            add("O01B3");
            add("O02B0");
            add("O03B0");
        }});

        put(R.id.buttonRemocon2CenterOpen, new ArrayList<String>() {{
            add("O01B0");
            add("O02B3");
            add("O03B0");
        }});

        put(R.id.buttonRemocon2RearOpen, new ArrayList<String>() {{
            add("O01B0");
            add("O02B0");
            add("O03B3");
        }});

        put(R.id.buttonRemocon2Rotate, new ArrayList<String>() {{
            add("O01B3");
            add("O02B0");
            add("O03B3");
        }});

        put(R.id.buttonRemocon2CCW, new ArrayList<String>() {{
            add("O01B1");
            add("O02B0");
            add("O03B2");
        }});

        put(R.id.buttonRemocon2CW, new ArrayList<String>() {{
            add("O01B2");
            add("O02B0");
            add("O03B1");
        }});

        put(R.id.buttonRemocon2AllClose, new ArrayList<String>() {{
            add("O01B0");
            add("O02B0");
            add("O03B0");
        }});
    }};

    /**
     * Three left/right pairs, picked by the zero-based unit index parsed in onReceive; they stay
     * null until onViewCreated runs.
     */
    private ArmStateView mArmStateViewLeft1     = null;
    private ArmStateView mArmStateViewRight1    = null;
    private ArmStateView mArmStateViewLeft2     = null;
    private ArmStateView mArmStateViewRight2    = null;
    private ArmStateView mArmStateViewLeft3     = null;
    private ArmStateView mArmStateViewRight3    = null;

    public OchinaiV2M2Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ochinai2_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mArmStateViewLeft1  = view.findViewById(R.id.armStateViewLeft1);
        mArmStateViewRight1 = view.findViewById(R.id.armStateViewRight1);
        mArmStateViewLeft2  = view.findViewById(R.id.armStateViewLeft2);
        mArmStateViewRight2 = view.findViewById(R.id.armStateViewRight2);
        mArmStateViewLeft3  = view.findViewById(R.id.armStateViewLeft3);
        mArmStateViewRight3 = view.findViewById(R.id.armStateViewRight3);


        // All seven buttons share this fragment as listener, and onClick tells them apart only by
        // view id.
        view.findViewById(R.id.buttonRemocon2FrontOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2CenterOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2RearOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2Rotate).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2CCW).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2CW).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon2AllClose).setOnClickListener(this);
    }

    @Override
    public void onReceive(String data){
        // Characters 3 and 4 hold a one-based unit number, character 1 the left state and
        // character 2 the right; character 0 is not read. For example "x2301" gives index 0, left
        // 2 and right 3. A message shorter than five characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int no = Integer.parseInt(data.substring(3,5)) - 1;

        int left_state  = Integer.parseInt(data.substring(1,2));
        int right_state = Integer.parseInt(data.substring(2,3));
        // Unit numbers outside 1 to 3 fall into default and change nothing. Each state digit is
        // turned into a HookStatusEnum by getStatus before the redraw.
        switch(no){
            case 0:
                mArmStateViewLeft1.RedrawByState  (ArmStateView.HookStatusEnum.getStatus(left_state));
                mArmStateViewRight1.RedrawByState (ArmStateView.HookStatusEnum.getStatus(right_state));
                break;
            case 1:
                mArmStateViewLeft2.RedrawByState  (ArmStateView.HookStatusEnum.getStatus(left_state));
                mArmStateViewRight2.RedrawByState (ArmStateView.HookStatusEnum.getStatus(right_state));
                break;
            case 2:
                mArmStateViewLeft3.RedrawByState  (ArmStateView.HookStatusEnum.getStatus(left_state));
                mArmStateViewRight3.RedrawByState (ArmStateView.HookStatusEnum.getStatus(right_state));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v){
        // getId is boxed to an Integer for the lookup; a view without an entry gets null and
        // returns early.
        ArrayList<String> commands = SendCommandMap.get(v.getId());
        if ( commands == null ){
            return;
        }

        // Commands are passed to send one at a time, in the order listed in the map.
        for (String cmd : commands){
            mConnection.send(cmd);
        }
    }
}
