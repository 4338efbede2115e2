/*
 * Shows one arm's tile in the remote-control screen and turns its buttons into OperateType
 * callbacks. Presses on the close, open and init buttons go out as clicks, while the two step
 * buttons forward every touch event so the receiver can act on both press and release. The owner
 * sets the arm ID, registers a listener and then pushes received values in through setTextState,
 * setStepError, setTextTof and setSwitchDetect. Only setTextState keeps data (the raw state code),
 * which the owner reads back with getState to detect changes.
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

public class OchinaiV6Component extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    enum OperateType {
        Close,      // タイルを閉じる
        Open,       // タイルを開く
        Init,       // モータ初期化
        UpMax,      // ステッピングモータ全UP
        DownMax,    // ステッピングモータ全DOWN
    }

    /**
     * The component passes itself as v, so the receiver can cast it and read getArmID. Touch
     * callbacks get the whole MotionEvent unfiltered, so the receiver must check the action
     * itself.
     */
    public interface OchinaiV6ComponentListener {
        void onClick(View v, OperateType type);
        void onTouch(View v, MotionEvent event, OperateType type);
    }

    /**
     * Set by the owner after construction and only read back by it; it stays -1 until setArmID is
     * called.
     */
    private int mArmID = -1;		//アームID番号(0～5)
    /**
     * Holds the raw code from setTextState. The initial -1 never matches a received byte value, so
     * the first update always counts as a change.
     */
    private int mState = -1;        // タイルの状態

    private CheckBox mCheckBoxClose = null;
    private TextView mTextViewState = null;
    private TextView mViewMotorError = null;
    private TextView mTextViewTofUp = null;     // upいくつ登っているか表示
    private TextView mTextViewTofDown = null;   // DOWNいくつ登っているか表示
    private SeekBar mSeekBarTofUp = null;
    private TextView mViewUpSw = null;
    private TextView mViewDownSw = null;

    private OchinaiV6ComponentListener _Listener = null;

    public OchinaiV6Component(Context context) {
        super(context);
        init(null, 0);
    }

    public OchinaiV6Component(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public OchinaiV6Component(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflates the layout into this LinearLayout itself, so the findViewById calls below
        // search the new children and must come after it.
        inflate(getContext(), R.layout.component_ochinai6, this);

        mCheckBoxClose = findViewById(R.id.checkBoxClose);
        mTextViewState = findViewById(R.id.textViewState);
        mTextViewTofUp = findViewById(R.id.textViewTofUp);
        mSeekBarTofUp = findViewById(R.id.seekBarTofUp);

        mViewMotorError = findViewById(R.id.viewMotorError);
        mViewUpSw = findViewById(R.id.viewUpSw);
        mViewDownSw = findViewById(R.id.viewDownSw);

        // Close, open and init react to clicks. The step buttons use touch listeners instead, so
        // the listener is told both when the button goes down and when it is released.
        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.buttonOpen).setOnClickListener(this);
        findViewById(R.id.buttonInit).setOnClickListener(this);
        findViewById(R.id.buttonStepUp).setOnTouchListener(this);
        findViewById(R.id.buttonStepDown).setOnTouchListener(this);
    }

    // リスナ登録
    public void setListener(OchinaiV6ComponentListener listener) {
        _Listener = listener;
    }

    // クリックリスナ
    @Override
    public void onClick(View v) {
        if(_Listener != null) {
            // This default is never delivered: unmatched view IDs return before the listener is
            // called.
            OperateType type = OperateType.Close;
            switch(v.getId()) {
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

    // タッチリスナ
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the button's own touch handling still runs after the
        // listener has been told.
        if(_Listener != null) {
            OperateType type = OperateType.Close;
            switch(v.getId()) {
                case R.id.buttonStepUp:
                    type = OperateType.UpMax;
                    break;
                case R.id.buttonStepDown:
                    type = OperateType.DownMax;
                    break;
                default:
                    return false;
            }
            _Listener.onTouch(this, event, type);
        }
        return false;
    }

    // state of the "close" checkbox
    public boolean getChecked() {
        return mCheckBoxClose.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBoxClose.setChecked(checked);
    }

    // set ステッピングモータのエラー
    public void setStepError(byte error) {
        if(error == 0) {
            // no error
            mViewMotorError.setText("○");
            mViewMotorError.setTextColor(Color.BLACK);
        } else {
            // motor error
            mViewMotorError.setText("●");
            int color = Color.RED;
            // For example, error 1 uses the fixed ARGB value and error 2 gives magenta (it falls
            // into the empty default). Any other nonzero value, such as 5, keeps red.
            switch (error){
                case 1:
                    color = 0xFFFFA500;
                    break;
                case 2:
                    color = Color.MAGENTA;
                default:
            }
            mViewMotorError.setTextColor(color);
        }
    }

    // set state タイル状態表示
    public void setTextState(int data) {
        mState = data;
        // Any code not listed below, such as 1 or 224, is shown as "---".
        String stateText = "---";
        switch (data) {
            case 0:
                stateText = "Init";
                break;
            case 2:
                stateText = "Move";
                break;
            case 16:
                stateText = "Open";
                break;
            case 17:
                stateText = "Close";
                break;
            case 31:
                stateText = "unknown";
                break;
            case 225:
                stateText = "ICS";
                break;
            case 226:
                stateText = "TIMEOUT";
                break;
            case 227:
                stateText = "LOCK";
                break;
            case 228:
                stateText = "MOVED";
                break;
            case 229:
                stateText = "BATT CHK";
                break;
            case 255:
                stateText = "CAN ERR";
                break;
            default:
        }
        mTextViewState.setText(stateText);
        // The colour depends only on the number, not on whether it has a label. For example, 31
        // "unknown" is black, 228 "MOVED" is red, and 224 shows "---" in red.
        if (data < 0xe0) {
            // normal
            mTextViewState.setTextColor(Color.BLACK);
        } else {
            // error
            mTextViewState.setTextColor(Color.RED);
        }
    }

    public void setTextTof(String tof) {
        // The string is read as hex and scaled to the seek bar's 0–100 range. For example, "80"
        // gives 128, then 128/255.0*100 ≈ 50.2, so progress is 50 and the label shows "128". "FF"
        // gives 100.
        int data = Integer.parseInt(tof, 16);
        mSeekBarTofUp.setProgress((int)((data/255.0)*100));
        mTextViewTofUp.setText(String.valueOf(data));
    }

    // tile detect up/down (up side ●/○ = ON/OFF, down side ●/○ = ON/OFF)
    public void setSwitchDetect(boolean up, boolean down) {
        // Each side independently shows a red ● when detected and a black ○ when not.
        String sw;
        int color;

        //up side tile detect
        if (up) {
            sw = "●";
            color = Color.RED;
        } else {
            sw = "○";
            color = Color.BLACK;
        }
        mViewUpSw.setText(sw);
        mViewUpSw.setTextColor(color);

        //down side tile detect
        if (down) {
            sw = "●";
            color = Color.RED;
        } else {
            sw = "○";
            color = Color.BLACK;
        }
        mViewDownSw.setText(sw);
        mViewDownSw.setTextColor(color);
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
