/*
 * Drives a remote-control screen for six arms and two position axes over a Connection. Button
 * clicks, seek bar moves and checkbox changes look up or build command strings and send them.
 * Lines passed to onReceive update two twelve-hex-digit report strings, which updateButtonEnable
 * and updateTextView decode field by field into slide-button enabling and per-arm status labels.
 * Each free checkbox switches its axis between two modes: sending positions taken from the seek
 * bar, or showing positions reported back. For that reason both the seek bar listener and the
 * receive path check the box before acting. All views are bound in onViewCreated, so they must
 * exist before any callback runs.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OchinaiV3M2Fragment extends RemoconFragment
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener
{
    private static final int ARM_POSITION_OPEN = 0;
    private static final int ARM_POSITION_CLOSE = 1;
    private static final int ARM_POSITION_OTHER = 255;
    
    /**
     * Maps view ids to the commands they send. Button entries are sent as they stand. The two seek
     * bar entries are format templates whose %02X takes the position as a two-digit hex byte.
     * Checkbox entries are sent when the box becomes checked. A click on an id with no entry sends
     * nothing.
     */
    private static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>() {{
        // Arms.
        put(R.id.buttonOchinai3_2Open1, "PS0000FFFFFFFF");
        put(R.id.buttonOchinai3_2Close1, "PS0101FFFFFFFF");
        put(R.id.buttonOchinai3_2Open2, "PSFFFF0000FFFF");
        put(R.id.buttonOchinai3_2Close2, "PSFFFF0101FFFF");
        put(R.id.buttonOchinai3_2Open3, "PSFFFFFFFF0000");
        put(R.id.buttonOchinai3_2Close3, "PSFFFFFFFF0101");
        put(R.id.buttonOchinai3_2Open2Left, "PSFFFF00FFFFFF");
        put(R.id.buttonOchinai3_2Close2Left, "PSFFFF01FFFFFF");
        put(R.id.buttonOchinai3_2Open2Right, "PSFFFFFF00FFFF");
        put(R.id.buttonOchinai3_2Close2Right, "PSFFFFFF01FFFF");
        put(R.id.buttonOchinai3_2LeftInit1, "PR0F");
        put(R.id.buttonOchinai3_2RightInit1, "PR1F");
        put(R.id.buttonOchinai3_2LeftInit2, "PR2F");
        put(R.id.buttonOchinai3_2RightInit2, "PR3F");
        put(R.id.buttonOchinai3_2LeftInit3, "PR4F");
        put(R.id.buttonOchinai3_2RightInit3, "PR5F");

        // Head.
        put(R.id.seekBarTTPos, "PTR%02X");
        put(R.id.seekBarHeadPos, "PTH%02X");
        put(R.id.checkBoxTTFree, "PDR00");
        put(R.id.checkBoxHeadFree, "PDH00");
    }};
    
    /**
     * Last arm report: six two-hex-digit fields, read by getARM at indices 0 to 5. Until the first
     * report replaces it, each field decodes as 255.
     */
    private String _current_arm = "FFFFFFFFFFFF";
    /**
     * Last status report with the same layout, read by getSTA. Each field decodes as 0 until a
     * report replaces it.
     */
    private String _current_sta = "000000000000";

    private OchinaiV3TextView mTextViewStateLeft1 = null;
    private OchinaiV3TextView mTextViewStateRight1 = null;
    private OchinaiV3TextView mTextViewStateLeft2 = null;
    private OchinaiV3TextView mTextViewStateRight2 = null;
    private OchinaiV3TextView mTextViewStateLeft3 = null;
    private OchinaiV3TextView mTextViewStateRight3 = null;

    private SlideBtnView mSlideBtnView1 = null;
    private SlideBtnView mSlideBtnView2 = null;
    private SlideBtnView mSlideBtnView3 = null;

    private SlideBtnView mSlideBtnView2Left = null;
    private SlideBtnView mSlideBtnView2Right = null;

    private TextView mTextViewTTPos = null;
    private TextView mTextViewHeadPos = null;

    private CheckBox mCheckBoxTTFree = null;
    private CheckBox mCheckBoxHeadFree = null;

    private SeekBar mSeekBarTTPos = null;
    private SeekBar mSeekBarHeadPos = null;

    public OchinaiV3M2Fragment(Connection connection)
    {
        super(connection);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ochinai3_2, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTextViewStateLeft1 = view.findViewById(R.id.textViewOchinai3_2LeftState1);
        mTextViewStateRight1 = view.findViewById(R.id.textViewOchinai3_2RightState1);
        mTextViewStateLeft2 = view.findViewById(R.id.textViewOchinai3_2LeftState2);
        mTextViewStateRight2 = view.findViewById(R.id.textViewOchinai3_2RightState2);
        mTextViewStateLeft3 = view.findViewById(R.id.textViewOchinai3_2LeftState3);
        mTextViewStateRight3 = view.findViewById(R.id.textViewOchinai3_2RightState3);
        mSlideBtnView1 = view.findViewById(R.id.buttonOchinai3_2SlideBtn1);
        mSlideBtnView2 = view.findViewById(R.id.buttonOchinai3_2SlideBtn2);
        mSlideBtnView3 = view.findViewById(R.id.buttonOchinai3_2SlideBtn3);
        mSlideBtnView2Left = view.findViewById(R.id.buttonOchinai3_2LeftSlideBtn2);
        mSlideBtnView2Right = view.findViewById(R.id.buttonOchinai3_2RightSlideBtn2);
        
        view.findViewById(R.id.buttonOchinai3_2Open1).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Open2).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Open3).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Close1).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Close2).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Close3).setOnClickListener(this);

        view.findViewById(R.id.buttonOchinai3_2Open2Left).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Close2Left).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Open2Right).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2Close2Right).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2LeftInit1).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2RightInit1).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2LeftInit2).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2RightInit2).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2LeftInit3).setOnClickListener(this);
        view.findViewById(R.id.buttonOchinai3_2RightInit3).setOnClickListener(this);
        
        mTextViewTTPos = view.findViewById(R.id.textViewTTPos);
        mTextViewHeadPos = view.findViewById(R.id.textViewHeadPos);

        mCheckBoxTTFree = view.findViewById(R.id.checkBoxTTFree);
        mCheckBoxHeadFree = view.findViewById(R.id.checkBoxHeadFree);

        mSeekBarTTPos = view.findViewById(R.id.seekBarTTPos);
        mSeekBarHeadPos = view.findViewById(R.id.seekBarHeadPos);

        // Seek bars and checkboxes all report to this object. The listeners dispatch on view id,
        // so a new control needs a case in each switch, and a new seek bar also needs a template
        // in SendCommandMap.
        mSeekBarTTPos.setOnSeekBarChangeListener(this);
        mSeekBarHeadPos.setOnSeekBarChangeListener(this);

        mCheckBoxTTFree.setOnCheckedChangeListener(this);
        mCheckBoxHeadFree.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        String command;
        String disp;
        // Turns progress into a signed offset centred on progress 100; for example, progress 70
        // gives -30. onReceive applies the inverse by adding 100.
        int normalize_prog = progress - 100;
        
        // click events with non-checked checkbox are only enabled.
        TextView textView;
        // A checked free box means the axis is showing reported positions, so nothing is sent.
        // This test also stops the setProgress calls in onReceive, which notify this listener,
        // from echoing positions back out.
        switch(seekBar.getId())
        {
        case R.id.seekBarHeadPos:
            if(mCheckBoxHeadFree.isChecked()) return;
            textView = mTextViewHeadPos;
            break;
        case R.id.seekBarTTPos:
            if(mCheckBoxTTFree.isChecked()) return;
            textView = mTextViewTTPos;
            break;
        default:
            return;
        }

        command = SendCommandMap.get(seekBar.getId());
        // The mask turns the signed offset into one two's-complement byte. For example, -30 & 0xFF
        // is 226, so "PTR%02X" becomes "PTRE2"; an offset of +30 gives "PTR1E".
        command = String.format(command, (normalize_prog & 0xFF));
        disp = String.format("%d°", normalize_prog);

        textView.setText(disp);
        mConnection.send(command);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    
    /**
     * When a box is cleared, this sends the axis template filled with 1, then replays the current
     * seek bar position through onProgressChanged, which now passes its checkbox test. When a box
     * is checked, it sends the fixed map command and leaves the seek bar to follow incoming
     * reports.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(!isChecked)  // non-checked.
        {
            SeekBar seekBar;
            String command;
            switch(buttonView.getId())
            {
                case R.id.checkBoxTTFree:
                    seekBar = mSeekBarTTPos;
                    command = "PDR%02X";
                    break;
                case R.id.checkBoxHeadFree:
                    seekBar = mSeekBarHeadPos;
                    command = "PDH%02X";
                    break;
                default:
                    return;
            }
            mConnection.send(String.format(command, 1));
            // This call must come after the send above and relies on isChecked already being
            // false; otherwise onProgressChanged would return without sending.
            onProgressChanged(seekBar, seekBar.getProgress(), false);
        }
        else    // checked.
        {
            String command = SendCommandMap.get(buttonView.getId());
            mConnection.send(command);
        }
    }

    /**
     * Character 1 selects the message kind, so data must have at least two characters. A, S and P
     * messages store the text after the kind: A into _current_arm, S into _current_sta, P into
     * neither. All three then refresh buttons and labels from both stored strings. R and H
     * messages carry a position for the TT and head axes.
     */
    @Override
    public void onReceive(String data)
    {
        String type = data.substring(1, 2);
        int target;

        if(type.equals("A") || type.equals("S") || type.equals("P"))
        {
            // The stored value must hold at least twelve hex digits, because getARM and getSTA
            // read fields up to index 5 (characters 10 and 11). A shorter value makes the refresh
            // throw StringIndexOutOfBoundsException.
            String value = data.substring(2, data.length());

            switch(type)
            {
            case "A":
                target = 0;
                break;
            case "S":
                target = 1;
                break;
            default:
                target = -1;
                break;
            }

            switch (target) {
                case 0:
                    _current_arm = value;
                    break;
                case 1:
                    _current_sta = value;
                    break;
                case -1:
                default:
                    break;
            }

            updateButtonEnable();
            updateTextView();
        }
        else if(type.equals("R"))  // TT position.
        {
            // Positions are shown only while the free box is checked. Otherwise the seek bar is
            // under user control and the report is dropped.
            if(mCheckBoxTTFree.isChecked())
            {
                // Characters 4 and 5 form one hex byte, and the byte cast makes it signed; for
                // example, "F6" is 246 and becomes -10.
                byte pos = (byte)Integer.parseInt(data.substring(4, 6), 16);
                // With identical source and target ranges, the mapping returns its input. For -10
                // it computes 117*254/254 - 127 = -10, and because the division is exact the same
                // holds for -128.
                pos = (byte)mapping_value(pos, -127, 127, -127, 127);
                mTextViewTTPos.setText(String.format("%d°", pos));
                // Adding 100 undoes the offset used in onProgressChanged, so -10 lands at progress
                // 90. The resulting listener call returns early at its checkbox test.
                mSeekBarTTPos.setProgress(pos + 100);
            }
        }
        else if(type.equals("H"))
        {
            if(mCheckBoxHeadFree.isChecked())
            {
                // Same decoding as the R branch, applied to the head axis.
                byte pos = (byte)Integer.parseInt(data.substring(4, 6), 16);
                pos = (byte)mapping_value(pos, -127, 127, -127, 127);
                mTextViewHeadPos.setText(String.format("%d°", pos));
                mSeekBarHeadPos.setProgress(pos + 100);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the buttons registered in onViewCreated call this method. An id with no entry
        // yields null, and nothing is sent.
        String command = SendCommandMap.get(v.getId());

        if (command == null)
            return;
        
        mConnection.send(command);
    }
    
    /**
     * Parses the two hex digits starting at character index*2 of the arm report; for example,
     * index 2 reads characters 4 and 5, and "01" gives 1.
     */
    private int getARM(int index)
    {
        return Integer.parseInt(_current_arm.substring(index * 2, index * 2+ 2), 16);
    }

    private int getSTA(int index)
    {
        return Integer.parseInt( _current_sta.substring(index * 2, index * 2 + 2), 16);
    }

    private void updateButtonEnable()
    {
        boolean enable;

        // Slide buttons 1 and 3 are enabled only while fields 2 and 3 both read 1. Any other value
        // in either field, including 0 and 255, disables them.
        enable = (getARM(2) == ARM_POSITION_CLOSE) && (getARM(3) == ARM_POSITION_CLOSE);
        mSlideBtnView1.setEnable2(enable);
        mSlideBtnView3.setEnable2(enable);

        // The middle slide controls are enabled only while fields 0, 1, 4 and 5 all read 1.
        enable = (getARM(0) == ARM_POSITION_CLOSE) && (getARM(1) == ARM_POSITION_CLOSE)
            && (getARM(4) == ARM_POSITION_CLOSE) && (getARM(5) == ARM_POSITION_CLOSE);
        mSlideBtnView2.setEnable2(enable);
        mSlideBtnView2Left.setEnable1(enable);
        mSlideBtnView2Right.setEnable2(enable);
    }

    /**
     * Each label gets field i of the status report and field i of the arm report, using the same
     * index. Fields 0 and 1 feed row 1, fields 2 and 3 feed row 2, and fields 4 and 5 feed row 3.
     */
    private void updateTextView()
    {
        mTextViewStateLeft1.setStateText(getSTA(0), getARM(0));
        mTextViewStateRight1.setStateText(getSTA(1), getARM(1));

        mTextViewStateLeft2.setStateText(getSTA(2), getARM(2));
        mTextViewStateRight2.setStateText(getSTA(3), getARM(3));

        mTextViewStateLeft3.setStateText(getSTA(4), getARM(4));
        mTextViewStateRight3.setStateText(getSTA(5), getARM(5));
    }

    /**
     * Linear rescale in integer arithmetic, truncating toward zero. fromHigh must differ from
     * fromLow, or the division throws. For example, 5 mapped from 0..10 to 0..100 gives 50.
     */
    private int mapping_value(int value, int fromLow, int fromHigh, int toLow, int toHigh)
    {
        return (value - fromLow) * (toHigh-toLow) / (fromHigh - fromLow) + toLow;
    }
}
