/*
 * Provides one arm's control panel as a compound view. It inflates its layout, forwards button
 * presses to a single listener as OperateType values, and displays state codes and time-of-flight
 * readings pushed in by its owner. Close, Open and Init arrive as clicks. UpMax and DownMax
 * forward every raw touch event, so the owner can act on both press and release. Arm id and last
 * state are plain fields, set by the owner and by setTextState.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class OchinaiV5Component extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private int mArmID = -1;
    /**
     * -1 matches no state code, so the first setTextState always counts as a change for callers
     * comparing against getState.
     */
    private int mState = -1;
    private CheckBox mCheckBoxClose = null;
    private TextView mTextViewState = null;
    private TextView mTextViewTof = null;
    private SeekBar mSeekBarTof = null;

    private OchinaiV5ComponentListener _Listener = null;

    enum OperateType {
        Close,
        Open,
        Init,
        UpMax,
        DownMax,
    }

    public interface OchinaiV5ComponentListener {
        void onClick(View view, OperateType type);

        void onTouch(View view, MotionEvent event, OperateType type);
    }

    public OchinaiV5Component(Context context) {
        super(context);
        init(null, 0);
    }

    public OchinaiV5Component(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public OchinaiV5Component(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * All three constructors end here. The child views can only be found after inflate adds them
     * under this layout; attrs and defStyle go unused.
     */
    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.component_ochinai5, this);

        mCheckBoxClose = findViewById(R.id.checkBoxClose);
        mTextViewState = findViewById(R.id.textViewState);
        mTextViewTof = findViewById(R.id.textViewTof);
        mSeekBarTof = findViewById(R.id.seekBarTof);

        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.buttonOpen).setOnClickListener(this);
        findViewById(R.id.buttonInit).setOnClickListener(this);
        findViewById(R.id.buttonUpMax).setOnTouchListener(this);
        findViewById(R.id.buttonDownMax).setOnTouchListener(this);
    }

    public void setListener(OchinaiV5ComponentListener listener) {
        _Listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, presses are ignored.
        if (_Listener != null) {
            OperateType type;

            switch (v.getId()) {
                case R.id.buttonClose:
                    type = OperateType.Close;
                    break;
                case R.id.buttonOpen:
                    type = OperateType.Open;
                    break;
                case R.id.buttonInit:
                    type = OperateType.Init;
                    break;
                default:
                    return;
            }

            _Listener.onClick(this, type);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (_Listener != null) {
            OperateType type;

            switch (v.getId()) {
                case R.id.buttonUpMax:
                    type = OperateType.UpMax;
                    break;
                case R.id.buttonDownMax:
                    type = OperateType.DownMax;
                    break;
                default:
                    return false;
            }

            _Listener.onTouch(this, event, type);
        }

        return false;
    }

    public boolean getChecked() {
        return mCheckBoxClose.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBoxClose.setChecked(checked);
    }

    /**
     * Stores the code for getState and shows its name. Codes not listed show "---" but are still
     * stored, e.g. 0x01 shows "---" in black.
     */
    public void setTextState(int data) {
        mState = data;
        String stateText = "---";
        switch (data) {
            case 0x00:
                stateText = "Init";
                break;
            case 0x02:
                stateText = "Move";
                break;
            case 0x10:
                stateText = "Open";
                break;
            case 0x11:
                stateText = "Close";
                break;
            case 0x1f:
                stateText = "unknown";
                break;

            case 0xE1:
                stateText = "ICS";
                break;
            case 0xE2:
                stateText = "TIMEOUT";
                break;
            case 0xE3:
                stateText = "LOCK";
                break;
            case 0xE4:
                stateText = "MOVED";
                break;

            case 0xE5:
                stateText = "BATT CHK";
                break;

            case 0xff:
                stateText = "I2C ERR";
                break;

            default:
                break;
        }
        mTextViewState.setText(stateText);

        // error states (0xE0 and above) are shown in red
        if (data < 0xE0) {
            mTextViewState.setTextColor(Color.BLACK);
        } else {
            mTextViewState.setTextColor(Color.RED);
        }
    }

    /**
     * Expects a hex string and sets the bar to the reading scaled from 0..255 to 0..100,
     * truncated, e.g. "80" is 128 and gives 50, and "FF" gives 100. Non-hex text throws
     * NumberFormatException before either view changes.
     */
    public void setTextTof(String tof) {
        int data = Integer.parseInt(tof, 16);
        mSeekBarTof.setProgress((int) (data / 255.0 * 100));
        mTextViewTof.setText(tof);
    }

    public int getArmID() {
        return mArmID;
    }

    public void setArmID(int id) {
        mArmID = id;
    }

    public int getState() {
        return mState;
    }
}
