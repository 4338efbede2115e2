/*
 * Shows one arm's tile for a variant with two stepping motors, wave detection and a step-position
 * readout, and turns its buttons into OperateType callbacks. Clicks on close, open and init become
 * click callbacks. Touches on step up, step down and auto-wave are forwarded with their
 * MotionEvent, so the receiver decides what press and release mean. The owner sets the arm ID and
 * listener, then pushes received values in through the setters. Only setTextState keeps data, read
 * back with getState.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OchinaiV6_5Component extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    enum OperateType {
        Close, //タイルを閉じる
        Open, //タイルを開く
        Init,
        UpMax, //ステッピングモータ全UP
        DownMax, //ステッピングモータ全DOWN
        /**
         * Reported through onTouch like UpMax and DownMax, so the receiver sees both press and
         * release of the auto-wave button.
         */
        AutoWave //ウェーブ自動モード有効
    }

    public interface OchinaiV6_5ComponentListener {
        void onClick(View v, OperateType type);
        void onTouch(View v, MotionEvent event, OperateType type);
    }

    /**
     * Set by the owner and only read back by it; it stays -1 until setArmID is called.
     */
    private int mArmID = -1;		//アームID番号(0～5)
    /**
     * Raw code from setTextState. It stays -1 until the first update, and -1 never equals a
     * byte-sized code.
     */
    private int mState = -1;    //タイルの状態

    private CheckBox mCheckBoxClose = null;
    private TextView mTextViewState = null;
    private TextView mViewMotorError1 = null; //ステッピングモーター1のエラー
    private TextView mViewMotorError2 = null; //ステッピングモーター2のエラー
    private TextView mTextViewTof = null; //どのくらい登っているか表示
    private TextView mViewWaveDetect = null; //波を検出しているかどうか
    private TextView mTextViewStepPos = null; //ステップ数表示
    private TextView mViewUpSw = null;
    private TextView mViewDownSw = null;

    private OchinaiV6_5ComponentListener _Listener = null;

    public OchinaiV6_5Component(Context context) {
        super(context);
        init(null, 0);
    }

    public OchinaiV6_5Component(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public OchinaiV6_5Component(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        // Inflates into this view itself; the lookups below depend on it having run first.
        inflate(getContext(), R.layout.component_ochinai6_5, this);

        mCheckBoxClose = findViewById(R.id.checkBoxClose);
        mTextViewState = findViewById(R.id.textViewState);
        // The display uses the layout's "Up" text view but writes the raw hex value into it, with
        // no seek bar.
        mTextViewTof = findViewById(R.id.textViewTofUp);

        mViewMotorError1 = findViewById(R.id.viewMotorError1);
        mViewMotorError2 = findViewById(R.id.viewMotorError2);
        mViewWaveDetect = findViewById(R.id.viewWaveDetect);
        mTextViewStepPos = findViewById(R.id.textViewStepPos);
        mViewUpSw = findViewById(R.id.viewUpSw);
        mViewDownSw = findViewById(R.id.viewDownSw);

        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.buttonOpen).setOnClickListener(this);
        findViewById(R.id.buttonInit).setOnClickListener(this);
        findViewById(R.id.buttonStepUp).setOnTouchListener(this);
        findViewById(R.id.buttonStepDown).setOnTouchListener(this);
        // The auto-wave button uses a touch listener, like the step buttons, rather than a click
        // listener.
        findViewById(R.id.buttonAutoWave).setOnTouchListener(this);
    }

    // リスナ登録
    public void setListener(OchinaiV6_5ComponentListener listener) {
        _Listener = listener;
    }

    // クリックリスナ
    @Override
    public void onClick(View v) {
        if(_Listener != null) {
            // This default is never delivered, because unmatched view IDs return first.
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
        if(_Listener != null) {
            OperateType type = OperateType.Close;
            switch(v.getId()) {
                case R.id.buttonStepUp:
                    type = OperateType.UpMax;
                    break;
                case R.id.buttonStepDown:
                    type = OperateType.DownMax;
                    break;
                case R.id.buttonAutoWave:
                    type = OperateType.AutoWave;
                    break;
                default:
                    return false;
            }
            // The whole event is passed on unfiltered, so ACTION_MOVE and other actions reach the
            // listener too.
            _Listener.onTouch(this, event, type);
        }
        // Always false, so the button's own touch handling still runs.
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
            mViewMotorError1.setText("○");
            mViewMotorError1.setTextColor(Color.BLACK);
            mViewMotorError2.setText("○");
            mViewMotorError2.setTextColor(Color.BLACK);
        } else {
            // error
            String err;
            int color;
            // Bit 1 drives the first motor's mark and bit 0 the second. For example, 3 lights
            // both, 2 lights only the first, and 4 lights neither, which looks the same as 0.
            if((error & 0x02) != 0) {
                err = "●";
                color = Color.RED;
            } else {
                err = "○";
                color = Color.BLACK;
            }
            mViewMotorError1.setText(err);
            mViewMotorError1.setTextColor(color);
            if((error & 0x01) != 0) {
                err = "●";
                color = Color.RED;
            } else {
                err = "○";
                color = Color.BLACK;
            }
            mViewMotorError2.setText(err);
            mViewMotorError2.setTextColor(color);
        }
    }

    // set state タイル状態表示
    public void setTextState(int data) {
        mState = data;
        // Unlisted codes show "---".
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
        // Colour depends only on the value: below 0xE0 (224) is black, 224 and above is red,
        // whether labelled or not.
        if (data < 0xe0) {
            // normal
            mTextViewState.setTextColor(Color.BLACK);
        } else {
            // error
            mTextViewState.setTextColor(Color.RED);
        }
    }

    public void setTextTof(String tof) {
        // Hex text is shown as decimal, so "1F" displays "31".
        int data = Integer.parseInt(tof, 16);
        mTextViewTof.setText(String.valueOf(data));
    }

    public void setSwitchDetect(boolean up, boolean down) {
        String sw;
        int color;
        // Each side shows a red ● when detected and a black ○ otherwise.
        if (up) {
            sw = "●";
            color = Color.RED;
        } else {
            sw = "○";
            color = Color.BLACK;
        }
        mViewUpSw.setText(sw);
        mViewUpSw.setTextColor(color);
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

    public void setWaveDetect(boolean detect){
        if(detect) {
            mViewWaveDetect.setText("●");
            mViewWaveDetect.setTextColor(Color.RED);
        }
        else {
            mViewWaveDetect.setText("○");
            mViewWaveDetect.setTextColor(Color.BLACK);
        }
    }

    public void setStepPos(String pos) {
        // Hex input is shown as decimal after multiplying by 8 with the shift. For example, "0A"
        // gives 10, shown as "80".
        int data = Integer.parseInt(pos, 16);
        // At 8191 (0x1FFF) or above, the literal "1FFF" is shown instead of a scaled number.
        if(data < 8191) {
            mTextViewStepPos.setText(String.valueOf(data << 3));
        }else{
            mTextViewStepPos.setText("1FFF");
        }
    }

    public void setStepPosState(boolean state) {
        // Only the colour changes; the text keeps whatever setStepPos last wrote.
        if(state) {
            // normal
            mTextViewStepPos.setTextColor(Color.BLACK);
        } else {
            // error
            mTextViewStepPos.setTextColor(Color.RED);
        }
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
