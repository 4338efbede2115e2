/*
 * Runs a three-unit status screen with left/right controls. Twelve buttons each send one or two
 * fixed command strings through the inherited mConnection. A status message for unit 1, 2 or 3
 * writes a state name into that unit's left/right pair of TextViews. onViewCreated binds those six
 * TextViews and registers this fragment as the click listener; onReceive writes to fields that
 * stay null until then. Both lookup tables are static and shared by every instance.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OchinaiV2M3Fragment extends RemoconFragment implements View.OnClickListener {
    
    /**
     * Numeric codes carried as single state digits in a received message. Values 6 to 8 have no
     * constant and are shown as "---".
     */
    private static final int HOOK_STATE_INITIALIZE = 0;
    private static final int HOOK_STATE_UNKNOWN    = 1;
    private static final int HOOK_STATE_OPEN       = 2;
    private static final int HOOK_STATE_CLOSE      = 3;
    private static final int HOOK_STATE_OPENING    = 4;
    private static final int HOOK_STATE_CLOSING    = 5;
    private static final int HOOK_STATE_ERROR      = 9;
        
    /**
     * Maps a button id to the commands sent for it, in list order. Elevator buttons send one
     * command, and brake and re-close buttons send two, one per side. All twelve buttons
     * registered in onViewCreated have an entry.
     */
    private static Map<Integer, ArrayList<String>> SendCommandMap = new HashMap<Integer, ArrayList<String>>() {{
        put(R.id.buttonRemocon3LeftElevator1, new ArrayList<String>() {{
            add("O01L4");
        }});

        put(R.id.buttonRemocon3RightElevator1, new ArrayList<String>() {{
            add("O01R4");
        }});

        put(R.id.buttonRemocon3Brake1, new ArrayList<String>() {{
            add("O01L3");
            add("O01R3");
        }});

        put(R.id.buttonRemocon3ReClose1, new ArrayList<String>() {{
            add("O01L2");
            add("O01R2");
        }});

        put(R.id.buttonRemocon3LeftElevator2, new ArrayList<String>() {{
            add("O02L4");
        }});

        put(R.id.buttonRemocon3RightElevator2, new ArrayList<String>() {{
            add("O02R4");
        }});

        put(R.id.buttonRemocon3Brake2, new ArrayList<String>() {{
            add("O02L3");
            add("O02R3");
        }});

        put(R.id.buttonRemocon3ReClose2, new ArrayList<String>() {{
            add("O02L2");
            add("O02R2");
        }});

        put(R.id.buttonRemocon3LeftElevator3, new ArrayList<String>() {{
            add("O03L4");
        }});

        put(R.id.buttonRemocon3RightElevator3, new ArrayList<String>() {{
            add("O03R4");
        }});

        put(R.id.buttonRemocon3Brake3, new ArrayList<String>() {{
            add("O03L3");
            add("O03R3");
        }});

        put(R.id.buttonRemocon3ReClose3, new ArrayList<String>() {{
            add("O03L2");
            add("O03R2");
        }});
    }};
    
    /**
     * Turns a state code into the text shown. A code with no entry, such as 7, falls back to "---"
     * in onReceive.
     */
    private static Map<Integer, String> HookStateMap = new HashMap<Integer, String>(){{
        put(HOOK_STATE_INITIALIZE   , "Initialize");
        put(HOOK_STATE_UNKNOWN      , "Unknown");
        put(HOOK_STATE_OPEN         , "Open");
        put(HOOK_STATE_CLOSE        , "Close");
        put(HOOK_STATE_OPENING      , "Opening");
        put(HOOK_STATE_CLOSING      , "Closing");
        put(HOOK_STATE_ERROR        , "Error");
        
    }};
    
    /**
     * Left/right pairs for units 1 to 3, chosen by the zero-based unit index in onReceive; null
     * until onViewCreated binds them.
     */
    private TextView mTextViewStateLeft1      = null;
    private TextView mTextViewStateRight1     = null;
    
    private TextView mTextViewStateLeft2      = null;
    private TextView mTextViewStateRight2     = null;

    private TextView mTextViewStateLeft3      = null;
    private TextView mTextViewStateRight3     = null;




    public OchinaiV2M3Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_ochinai2_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewStateLeft1      = view.findViewById(R.id.textViewRemocon3LeftState1      );
        mTextViewStateRight1     = view.findViewById(R.id.textViewRemocon3RightState1     );
        mTextViewStateLeft2      = view.findViewById(R.id.textViewRemocon3LeftState2      );
        mTextViewStateRight2     = view.findViewById(R.id.textViewRemocon3RightState2     );
        mTextViewStateLeft3      = view.findViewById(R.id.textViewRemocon3LeftState3      );
        mTextViewStateRight3     = view.findViewById(R.id.textViewRemocon3RightState3     );
        
        //set on click listener
        view.findViewById(R.id.buttonRemocon3LeftElevator1  ).setOnClickListener(this);        
        view.findViewById(R.id.buttonRemocon3RightElevator1 ).setOnClickListener(this);        

        view.findViewById(R.id.buttonRemocon3Brake1         ).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon3ReClose1       ).setOnClickListener(this);

        view.findViewById(R.id.buttonRemocon3LeftElevator2  ).setOnClickListener(this);        
        view.findViewById(R.id.buttonRemocon3RightElevator2 ).setOnClickListener(this);        

        view.findViewById(R.id.buttonRemocon3Brake2         ).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon3ReClose2       ).setOnClickListener(this);

        view.findViewById(R.id.buttonRemocon3LeftElevator3  ).setOnClickListener(this);        
        view.findViewById(R.id.buttonRemocon3RightElevator3 ).setOnClickListener(this);        

        view.findViewById(R.id.buttonRemocon3Brake3         ).setOnClickListener(this);
        view.findViewById(R.id.buttonRemocon3ReClose3       ).setOnClickListener(this);

         
    }
    
    @Override
    public void onClick(View v){
        // The view id is boxed to an Integer for the lookup; views with no entry yield null and
        // send nothing.
        ArrayList<String> commands = SendCommandMap.get(v.getId());
        if ( commands == null ){
            return;
        }

        // Each command is its own send call, so for brake and re-close the left command is always
        // passed before the right.
        for (String cmd : commands){
            mConnection.send(cmd);
        }

    }

    @Override
    public void onReceive(String data){
        // data: [1] left state, [2] right state, [3-4] unit number (1-based)
        int no = Integer.parseInt(data.substring(3,5)) - 1;
        // Each state is one character, so parseInt yields 0 to 9. A non-digit state or unit field
        // throws NumberFormatException, and a message shorter than five characters throws
        // StringIndexOutOfBoundsException. For example "x9301" gives unit index 0, left 9
        // ("Error") and right 3 ("Close").
        int left_state  = Integer.parseInt(data.substring(1,2));
        int right_state = Integer.parseInt(data.substring(2,3));
        
        //state names
        String left_str     = HookStateMap.get(left_state);
        // An unlisted code still shows a placeholder instead of an empty label.
        if (left_str == null){
            left_str = "---";
        }
        String right_str    = HookStateMap.get(right_state);
        if (right_str == null){
            right_str = "---";
        }

        // Only indexes 0 to 2 have views. Any other unit number, such as 00 or anything above 03,
        // is ignored.
        switch(no){
            case 0:
                mTextViewStateLeft1  .setText(left_str);
                mTextViewStateRight1 .setText(right_str);
                break;
            case 1:
                mTextViewStateLeft2  .setText(left_str);
                mTextViewStateRight2 .setText(right_str);
                break;
            case 2:
                mTextViewStateLeft3  .setText(left_str);
                mTextViewStateRight3 .setText(right_str);
                break;
            default:
                break;
        }


    }
    
}
