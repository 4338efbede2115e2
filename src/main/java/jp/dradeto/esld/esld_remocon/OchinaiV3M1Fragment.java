/*
 * Drives a remote-control screen for six arm slots (left and right in three groups) plus a turn
 * table and a head, turning taps, slider moves and checkbox toggles into text commands and showing
 * incoming status lines in text views. Outgoing traffic is keyed by view id in SendCommandMap:
 * plain buttons send their string as is, while sliders and speed dialogs fill a hex placeholder
 * with String.format. Incoming lines reach onReceive, which dispatches on the character at index
 * 1. The two Free checkboxes are shared state that decides who drives each position slider, the
 * user or received R/H messages. All view fields are bound in onViewCreated, so no callback may
 * run before it.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the listener for the arm buttons, both sliders and both Free checkboxes,
 * and each callback dispatches by view id; speed buttons get separate SpeedSelectClass instances
 * instead.
 */
public class OchinaiV3M1Fragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    // Commands sent per view id
    private static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>() {{
            // Arm Control
            put(R.id.buttonV3Open1,       "PS0000FFFFFFFF");
            // After the PS prefix come six two-digit fields in slot order Left1, Right1, Left2,
            // Right2, Left3, Right3, the same order onReceive splits status lines into;
            // single-side buttons set only their own field and group buttons set a pair, with FF
            // in every other field.
            put(R.id.buttonV3Close1,      "PS0101FFFFFFFF");
            put(R.id.buttonV3Brake1,      "PS0202FFFFFFFF");
            put(R.id.buttonV3OpenLeft1,   "PS00FFFFFFFFFF");
            put(R.id.buttonV3CloseLeft1,  "PS01FFFFFFFFFF");
            put(R.id.buttonV3BrakeLeft1,  "PS02FFFFFFFFFF");
            put(R.id.buttonV3OpenRight1,  "PSFF00FFFFFFFF");
            put(R.id.buttonV3CloseRight1, "PSFF01FFFFFFFF");
            put(R.id.buttonV3BrakeRight1, "PSFF02FFFFFFFF");
            // The init commands carry one digit that follows the same slot order, from 0 for Left1
            // up to 5 for Right3.
            put(R.id.buttonV3InitLeft1,   "PR0F");
            put(R.id.buttonV3InitRight1,  "PR1F");

            put(R.id.buttonV3Open2,       "PSFFFF0000FFFF");
            put(R.id.buttonV3Close2,      "PSFFFF0101FFFF");
            put(R.id.buttonV3Brake2,      "PSFFFF0202FFFF");
            put(R.id.buttonV3OpenLeft2,   "PSFFFF00FFFFFF");
            put(R.id.buttonV3CloseLeft2,  "PSFFFF01FFFFFF");
            put(R.id.buttonV3BrakeLeft2,  "PSFFFF02FFFFFF");
            put(R.id.buttonV3OpenRight2,  "PSFFFFFF00FFFF");
            put(R.id.buttonV3CloseRight2, "PSFFFFFF01FFFF");
            put(R.id.buttonV3BrakeRight2, "PSFFFFFF02FFFF");
            put(R.id.buttonV3InitLeft2,   "PR2F");
            put(R.id.buttonV3InitRight2,  "PR3F");

            put(R.id.buttonV3Open3,       "PSFFFFFFFF0000");
            put(R.id.buttonV3Close3,      "PSFFFFFFFF0101");
            put(R.id.buttonV3Brake3,      "PSFFFFFFFF0202");
            put(R.id.buttonV3OpenLeft3,   "PSFFFFFFFF00FF");
            put(R.id.buttonV3CloseLeft3,  "PSFFFFFFFF01FF");
            put(R.id.buttonV3BrakeLeft3,  "PSFFFFFFFF02FF");
            put(R.id.buttonV3OpenRight3,  "PSFFFFFFFFFF00");
            put(R.id.buttonV3CloseRight3, "PSFFFFFFFFFF01");
            put(R.id.buttonV3BrakeRight3, "PSFFFFFFFFFF02");
            put(R.id.buttonV3InitLeft3,   "PR4F");
            put(R.id.buttonV3InitRight3,  "PR5F");

            // Turn Table and Head Control
            put(R.id.seekBarTTPos,        "PTR%02X");
            // Slider patterns receive the angle masked to one byte, so negative angles go out in
            // two's complement, e.g. -30 becomes PTHE2.
            put(R.id.seekBarHeadPos,      "PTH%02X");
            put(R.id.buttonTTSpd,         "PDR%02X");
            put(R.id.buttonHeadSpd,       "PDH%02X");
            // onCheckedChanged sends these fixed strings when a Free box is checked; on unchecking
            // it sends the PDR/PDH speed pattern filled with 1 instead.
            put(R.id.checkBoxTTFree,      "PDR00");
            put(R.id.checkBoxHeadFree,    "PDH00");

            // Speed Control
            put(R.id.buttonV3SpdLeft1,  "PP%02XFFFFFFFFFF");
            // Each per-side pattern places its %02X field in that side's slot; SpeedSelectClass
            // fills it with 1 to 127, e.g. 100 on Right1 gives PPFF64FFFFFFFF.
            put(R.id.buttonV3SpdRight1, "PPFF%02XFFFFFFFF");
            put(R.id.buttonV3SpdLeft2,  "PPFFFF%02XFFFFFF");
            put(R.id.buttonV3SpdRight2, "PPFFFFFF%02XFFFF");
            put(R.id.buttonV3SpdLeft3,  "PPFFFFFFFF%02XFF");
            put(R.id.buttonV3SpdRight3, "PPFFFFFFFFFF%02X");

            // %<02X reuses the previous argument, so a single speed fills all six fields: 127
            // yields PP7F7F7F7F7F7F.
            put(R.id.buttonV3AllArmSpd, "PP%02X%<02X%<02X%<02X%<02X%<02X");
    }};

    // V3 robot arm state
    private static final int ARM_STATE_INITIALIZE = 0;
    /**
     * Codes 0 to 5 are whole status values, but ARM_STATE_ERROR is tested in onReceive as a bit
     * flag, with the remaining bits read as an error number.
     */
    private static final int ARM_STATE_STOP       = 1;
    private static final int ARM_STATE_STRAIN     = 2;
    private static final int ARM_STATE_UNLOCK     = 3;
    private static final int ARM_STATE_MOVE       = 4;
    private static final int ARM_STATE_LOCK       = 5;
    private static final int ARM_STATE_ERROR      = 128;

    /**
     * Labels for decoded status codes; onReceive shows --- for any code not listed here, e.g. 6.
     */
    private static Map<Integer, String> ArmStateMap = new HashMap<Integer, String>() {{
        put(ARM_STATE_INITIALIZE, "Initialize");
        put(ARM_STATE_STOP,       "Stop");
        put(ARM_STATE_STRAIN,     "Strain");
        put(ARM_STATE_UNLOCK,     "Unlock");
        put(ARM_STATE_MOVE,       "Move");
        put(ARM_STATE_LOCK,       "Lock");
        put(ARM_STATE_ERROR,      "Error");
    }};

    // State
    private TextView mTextViewStateLeft1  = null;
    /**
     * These view references stay null until onViewCreated binds them; onReceive and the listeners
     * use them without null checks, so they depend on the view having been created.
     */
    private TextView mTextViewStateRight1 = null;
    private TextView mTextViewStateLeft2  = null;
    private TextView mTextViewStateRight2 = null;
    private TextView mTextViewStateLeft3  = null;
    private TextView mTextViewStateRight3 = null;

    // Pos No.
    private TextView mTextViewPosNoLeft1  = null;
    private TextView mTextViewPosNoRight1 = null;
    private TextView mTextViewPosNoLeft2  = null;
    private TextView mTextViewPosNoRight2 = null;
    private TextView mTextViewPosNoLeft3  = null;
    private TextView mTextViewPosNoRight3 = null;

    // Pos
    private TextView mTextViewPosLeft1  = null;
    private TextView mTextViewPosRight1 = null;
    private TextView mTextViewPosLeft2  = null;
    private TextView mTextViewPosRight2 = null;
    private TextView mTextViewPosLeft3  = null;
    private TextView mTextViewPosRight3 = null;

    // TurnTable and Head
    private TextView mTextViewTTPos   = null;
    private TextView mTextViewHeadPos = null;

    /**
     * The Free boxes set the direction of position updates: while unchecked, slider moves are
     * sent; while checked, received R/H messages drive the slider and its label.
     */
    private CheckBox mCheckBoxTTFree   = null;
    private CheckBox mCheckBoxHeadFree = null;

    private SeekBar  mSeekBarTTPos    = null;
    private SeekBar  mSeekBarHeadPos    = null;

    /**
     * The Connection is handed to RemoconFragment, and every command built below goes out through
     * the inherited mConnection.
     */
    public OchinaiV3M1Fragment(Connection conn) {
        super(conn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ochinai3_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All fields are bound before any listener is registered further down, so callbacks
        // triggered from this view find them set.
        mTextViewStateLeft1  = view.findViewById(R.id.textViewV3LeftState1);
        mTextViewStateRight1 = view.findViewById(R.id.textViewV3RightState1);
        mTextViewStateLeft2  = view.findViewById(R.id.textViewV3LeftState2);
        mTextViewStateRight2 = view.findViewById(R.id.textViewV3RightState2);
        mTextViewStateLeft3  = view.findViewById(R.id.textViewV3LeftState3);
        mTextViewStateRight3 = view.findViewById(R.id.textViewV3RightState3);

        mTextViewPosNoLeft1  = view.findViewById(R.id.textViewV3LeftPosNo1);
        mTextViewPosNoRight1 = view.findViewById(R.id.textViewV3RightPosNo1);
        mTextViewPosNoLeft2  = view.findViewById(R.id.textViewV3LeftPosNo2);
        mTextViewPosNoRight2 = view.findViewById(R.id.textViewV3RightPosNo2);
        mTextViewPosNoLeft3  = view.findViewById(R.id.textViewV3LeftPosNo3);
        mTextViewPosNoRight3 = view.findViewById(R.id.textViewV3RightPosNo3);

        mTextViewPosLeft1  = view.findViewById(R.id.textViewV3LeftPos1);
        mTextViewPosRight1 = view.findViewById(R.id.textViewV3RightPos1);
        mTextViewPosLeft2  = view.findViewById(R.id.textViewV3LeftPos2);
        mTextViewPosRight2 = view.findViewById(R.id.textViewV3RightPos2);
        mTextViewPosLeft3  = view.findViewById(R.id.textViewV3LeftPos3);
        mTextViewPosRight3 = view.findViewById(R.id.textViewV3RightPos3);

        mTextViewTTPos    = view.findViewById(R.id.textViewTTPos);
        mTextViewHeadPos  = view.findViewById(R.id.textViewHeadPos);

        mCheckBoxTTFree   = view.findViewById(R.id.checkBoxTTFree);
        mCheckBoxHeadFree = view.findViewById(R.id.checkBoxHeadFree);

        mSeekBarTTPos     = view.findViewById(R.id.seekBarTTPos);
        mSeekBarHeadPos   = view.findViewById(R.id.seekBarHeadPos);

        // Arm Control
        view.findViewById(R.id.buttonV3Open1).setOnClickListener(this);
        // Every arm button shares onClick, which looks up its literal command by id.
        view.findViewById(R.id.buttonV3Close1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3Brake1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenLeft1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseLeft1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeLeft1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitLeft1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenRight1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseRight1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeRight1).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitRight1).setOnClickListener(this);

        view.findViewById(R.id.buttonV3Open2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3Close2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3Brake2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenLeft2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseLeft2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeLeft2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitLeft2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenRight2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseRight2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeRight2).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitRight2).setOnClickListener(this);

        view.findViewById(R.id.buttonV3Open3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3Close3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3Brake3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenLeft3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseLeft3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeLeft3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitLeft3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3OpenRight3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3CloseRight3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3BrakeRight3).setOnClickListener(this);
        view.findViewById(R.id.buttonV3InitRight3).setOnClickListener(this);

        // Arm Speed Control
        view.findViewById(R.id.buttonV3SpdLeft1).setOnClickListener(new SpeedSelectClass());
        // Each speed button gets its own SpeedSelectClass, so each one remembers its own last
        // confirmed speed.
        view.findViewById(R.id.buttonV3SpdRight1).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonV3SpdLeft2).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonV3SpdRight2).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonV3SpdLeft3).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonV3SpdRight3).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonV3AllArmSpd).setOnClickListener(new SpeedSelectClass());

        // Turn Table and Head
        mSeekBarTTPos.setOnSeekBarChangeListener(this);
        mSeekBarHeadPos.setOnSeekBarChangeListener(this);

        // The turn table and head speed buttons reuse the same dialog; their patterns put the
        // chosen speed into the PDR/PDH field.
        view.findViewById(R.id.buttonTTSpd).setOnClickListener(new SpeedSelectClass());
        view.findViewById(R.id.buttonHeadSpd).setOnClickListener(new SpeedSelectClass());

        // Attaching the listener does not fire it, so the initial checkbox state from the layout
        // sends nothing until the user toggles it.
        mCheckBoxTTFree.setOnCheckedChangeListener(this);
        mCheckBoxHeadFree.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by 100, so progress 70 means -30 and progress 100 means 0; the
        // slider's range itself comes from the layout.
        final int normalize_prog = progress - 100;
        String disp = null;
        String command = null;
        TextView textView = null;

        switch(seekBar.getId())
        {
            case R.id.seekBarTTPos:
                // While Free is checked the slider only mirrors received positions, so returning
                // here keeps setProgress calls from onReceive from being sent back out as
                // commands.
                if (mCheckBoxTTFree.isChecked())
                    return;
                textView = mTextViewTTPos;
                break;

            case R.id.seekBarHeadPos:
                if (mCheckBoxHeadFree.isChecked())
                    return;
                textView = mTextViewHeadPos;
                break;

            default:
                // Any other slider id is ignored, which also keeps textView from being used while
                // null.
                return;
        }

        command = SendCommandMap.get(seekBar.getId());
        // Masking to one byte: -30 & 0xFF = 226, formatted as E2, so the command is PTRE2, while
        // the label below keeps the signed -30°.
        command = String.format(command, normalize_prog & 0xFF);
        disp = String.format("%d°", normalize_prog);

        textView.setText(disp);
        // A command goes out on every progress change, including each step of a drag, because
        // fromUser is not checked and the tracking callbacks do nothing.
        mConnection.send(command);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String command = null;
        // Unchecking first sends the speed pattern with 1, then replays the slider's current
        // value.
        if (isChecked == false)
        {
            switch (buttonView.getId())
            {
                case R.id.checkBoxTTFree:
                    command = SendCommandMap.get(R.id.buttonTTSpd);
                    // With speed 1 the pattern becomes PDR01 (PDH01 for the head).
                    mConnection.send(String.format(command, 1));

                    {
                        SeekBar seekBar = mSeekBarTTPos;
                        // By this point the box is already unchecked, so onProgressChanged passes
                        // its Free check and sends the current slider angle, taking control back
                        // from the position last received.
                        onProgressChanged(seekBar, seekBar.getProgress(), false);
                    }
                    break;

                case R.id.checkBoxHeadFree:
                    command = SendCommandMap.get(R.id.buttonHeadSpd);
                    mConnection.send(String.format(command, 1));

                    {
                        SeekBar seekBar = mSeekBarHeadPos;
                        onProgressChanged(seekBar, seekBar.getProgress(), false);
                    }
                    break;
            }
        }
        else
        {
            // Checking sends the box's fixed entry, PDR00 or PDH00.
            command = SendCommandMap.get(buttonView.getId());
            mConnection.send(command);
        }
    }

    @Override
    public void onClick(View v) {
        // The arm-button strings have no format fields, so they are sent unchanged.
        String command = SendCommandMap.get(v.getId());
        if (command == null)
            return;

        mConnection.send(command);
    }

    @Override
    public void onReceive(String data) {
        // The character at index 1 selects the message type, and index 0 is not examined; data
        // shorter than two characters throws StringIndexOutOfBoundsException.
        final String recv = data.substring(1,2);
        if (recv.equals("A") || recv.equals("S") || recv.equals("P")) {
            String left_recv[] = new String[3];
            String right_recv[] = new String[3];
            int error = 0;
            int state = 0;

            // A, S and P lines need at least 14 characters: twelve hex digits starting at index 2,
            // split into six pairs in slot order, the same order the PS commands use.
            String raw_recv = data.substring(2,14);
            left_recv[0]  = raw_recv.substring(0,2);
            right_recv[0] = raw_recv.substring(2,4);
            left_recv[1]  = raw_recv.substring(4,6);
            right_recv[1] = raw_recv.substring(6,8);
            left_recv[2]  = raw_recv.substring(8,10);
            right_recv[2] = raw_recv.substring(10,12);

            if (recv.equals("A")) {
                // Position numbers are shown as the received text with a 0x prefix and are never
                // parsed, so any characters pass through.
                mTextViewPosNoLeft1.setText( String.format("0x%s", left_recv[0]) );
                mTextViewPosNoRight1.setText( String.format("0x%s", right_recv[0]) );
                mTextViewPosNoLeft2.setText( String.format("0x%s", left_recv[1]) );
                mTextViewPosNoRight2.setText( String.format("0x%s", right_recv[1]) );
                mTextViewPosNoLeft3.setText( String.format("0x%s", left_recv[2]) );
                mTextViewPosNoRight3.setText( String.format("0x%s", right_recv[2]) );
                return;
            }
            else if (recv.equals("S")) {
                String disp = null;
                int color = Color.WHITE;
                // Left State
                error = 0;
                // Worked example: pair 83 parses to 131, bit 128 is set, so error = 131 ^ 128 = 3
                // and the label becomes Error(3) on red. Pair 04 shows Move on white. Pair 80
                // gives error 0, so it shows Error with no number on white. Non-hex digits throw
                // NumberFormatException.
                state = Integer.parseInt(left_recv[0], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                // The --- fallback covers codes absent from ArmStateMap, such as 06.
                disp = (disp != null) ? disp : "---";

                // The colour follows the extracted error number rather than the flag, and the
                // background is reset to white each time, so a cleared error loses its red.
                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateLeft1.setText(disp);
                mTextViewStateLeft1.setBackgroundColor(color);

                // Right State
                error = 0;
                // The same decoding repeats for each of the remaining five slots; any change to
                // the rule has to be made in all six blocks.
                state = Integer.parseInt(right_recv[0], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                disp = (disp != null) ? disp : "---";

                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateRight1.setText(disp);
                mTextViewStateRight1.setBackgroundColor(color);

                // Left State2
                error = 0;
                state = Integer.parseInt(left_recv[1], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                disp = (disp != null) ? disp : "---";

                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateLeft2.setText(disp);
                mTextViewStateLeft2.setBackgroundColor(color);

                // Right State2
                error = 0;
                state = Integer.parseInt(right_recv[1], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                disp = (disp != null) ? disp : "---";

                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateRight2.setText(disp);
                mTextViewStateRight2.setBackgroundColor(color);

                // Left State3
                error = 0;
                state = Integer.parseInt(left_recv[2], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                disp = (disp != null) ? disp : "---";

                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateLeft3.setText(disp);
                mTextViewStateLeft3.setBackgroundColor(color);

                // Right State3
                error = 0;
                state = Integer.parseInt(right_recv[2], 16);
                if ((state & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                    error = state ^ ARM_STATE_ERROR;
                    state = ARM_STATE_ERROR;
                }

                disp = ArmStateMap.get(state);
                disp = (disp != null) ? disp : "---";

                color = (error != 0) ? Color.RED : Color.WHITE;
                if (error != 0)
                    disp += String.format("(%d)", error);

                mTextViewStateRight3.setText(disp);
                mTextViewStateRight3.setBackgroundColor(color);
            }
            else if (recv.equals("P")) {
                // P lines share the A layout but update the position views instead of the
                // position-number views.
                mTextViewPosLeft1.setText( String.format("0x%s", left_recv[0]) );
                mTextViewPosRight1.setText( String.format("0x%s", right_recv[0]) );
                mTextViewPosLeft2.setText( String.format("0x%s", left_recv[1]) );
                mTextViewPosRight2.setText( String.format("0x%s", right_recv[1]) );
                mTextViewPosLeft3.setText( String.format("0x%s", left_recv[2]) );
                mTextViewPosRight3.setText( String.format("0x%s", right_recv[2]) );
                return;
            }
        }
        else if (recv.equals("R"))
        {
            // Received turn table angles apply only while Free is checked, the reverse of the
            // slider rule, so user moves and incoming positions never drive the slider at the same
            // time.
            if (!mCheckBoxTTFree.isChecked())
                return;

            // Two hex digits at index 4 are read as a signed byte: E2 gives 226, which becomes
            // -30, so the label shows -30° and the slider goes to 70. Data shorter than six
            // characters throws.
            byte pos = (byte) Integer.parseInt(data.substring(4,6), 16);
            // With equal input and output ranges this mapping returns its input: (-30 + 127) * 254
            // / 254 - 127 = -30.
            pos = (byte) mapping_value(pos, -127, 127, -127, 127);
            mTextViewTTPos.setText(String.format("%d°", pos));
            // setProgress fires onProgressChanged, which returns early because Free is checked, so
            // nothing is echoed back.
            mSeekBarTTPos.setProgress(pos + 100);
        }
        else if (recv.equals("H"))
        {
            if (!mCheckBoxHeadFree.isChecked())
                return;

            // The same decoding as for R, applied to the head label and slider.
            byte pos = (byte) Integer.parseInt(data.substring(4,6), 16);
            pos = (byte) mapping_value(pos, -127, 127, -127, 127);
            mTextViewHeadPos.setText(String.format("%d°", pos));
            mSeekBarHeadPos.setProgress(pos + 100);
        }
    }

    /**
     * Rescales value linearly from inMin..inMax to outMin..outMax using integer division, which
     * truncates toward zero; e.g. 5 mapped from 0..10 to 0..100 gives 50. Equal inMin and inMax
     * would divide by zero.
     */
    private int mapping_value(int value, int inMin, int inMax, int outMin, int outMax)
    {
        return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
    }

    /**
     * Shows a single-choice speed dialog for the button that opened it and, on OK, formats that
     * button's pattern with the chosen speed and sends it.
     */
    class SpeedSelectClass implements View.OnClickListener {
        /**
         * _selected holds the dialog's pending choice, and _speed_index holds the confirmed one,
         * which is also preselected the next time the dialog opens.
         */
        private int _selected = 0;
        private int _speed_index = 0;
        final ArrayList<String> _speed_items = new ArrayList<String>();

        /**
         * Items run from 127 down to 1, so list index i means speed 127 - i and the default index
         * 0 means 127.
         */
        SpeedSelectClass() {
            for (int i = 127; i >= 1; i--) {
                _speed_items.add(String.valueOf(i));
            }
        }

        public void onClick(View v) {
            // The id is captured as final so the OK handler formats the pattern of the button that
            // opened this dialog.
            final int id = v.getId();
            // A choice tapped in a cancelled dialog is dropped, so OK sends the preselected item.
            _selected = _speed_index;
            new AlertDialog.Builder(getActivity())
                    .setTitle("Arm Speed")
                    .setSingleChoiceItems(_speed_items.toArray(new CharSequence[_speed_items.size()]),
                                           _speed_index, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap only records the choice; nothing is sent until OK.
                                _selected = which;
                            }
                        }
                    )
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK commits the pending choice before sending, so it becomes
                                    // the default next time, while Cancel leaves _speed_index
                                    // unchanged.
                                    _speed_index = _selected;
                                    String command = SendCommandMap.get(id);
                                    String spd = _speed_items.get(_speed_index);
                                    if ((command == null) || (spd == null))
                                        return;

                                    int speed = Integer.parseInt(spd);
                                    // For example, speed 100 on buttonV3SpdLeft1 gives
                                    // PP64FFFFFFFFFF, and on buttonHeadSpd it gives PDH64.
                                    command = String.format(command, speed);
                                    mConnection.send(command);
                                }
                    })
                    .show();
        }
    }
}
