/*
 * Remote-control screen that sends short text commands through mConnection and shows received "P"
 * frames as an angle and an angular speed. Commands come from button presses, radio-group mode
 * changes and slider moves. Each "RT" target is three lowercase hex digits of a raw slider value,
 * and it is sent only while the matching mode radio button is checked. Choosing a mode sends "RM0"
 * to "RM3" and then that mode's target. The last received angle is kept in mCurrentYaw, so
 * switching to a position mode starts the target from the current heading.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class OrirukunCatcherFragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener
{
    private TextView mTextViewState = null;
    private SeekBar mSeekBarSliderManual1 = null, mSeekBarSliderManual2 = null, mSeekBarSliderVelocity = null, mSeekBarSliderPosition = null;
    private TextView mTextViewSliderManual1 = null, mTextViewSliderManual2 = null, mTextViewSliderVelocity = null, mTextViewSliderPosition = null;
    private RadioButton mRadioButtonManual = null, mRadioButtonVelocity = null, mRadioButtonPosition = null, mRadioButtonPositionRaw = null;
    private TextView mTextViewAngle = null, mTextViewSpeed = null;
    /**
     * Slider value that stands for zero in each mode: manual labels show progress minus 128,
     * velocity minus 90 [deg/s], position minus 180 [deg]. The raw values, not the signed ones, go
     * into "RT" commands.
     */
    private final int SLIDER_OFFSET_MAN = 128;
    private final int SLIDER_OFFSET_VEL = 90;
    private final int SLIDER_OFFSET_POS = 180;
    /**
     * Last angle from an angle frame, folded into -180..+180; it seeds the position slider when a
     * position mode is chosen.
     */
    private int mCurrentYaw = 0;

    // コンストラクタ
    public OrirukunCatcherFragment(Connection connection)
    {
        super(connection);
    }

    // フラグメントが生成されたときに呼び出されるイベントメソッド
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // UIクラスを生成するためのイベントメソッド
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_orirukun_catcher, container, false);
    }

    // UIクラスの生成が終了したときに呼び出されるイベントメソッド
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTextViewState = view.findViewById(R.id.textViewState);

        // view.findViewById()メソッドでUIのインスタンスを取得
        view.findViewById(R.id.buttonHold).setOnClickListener(this);
        view.findViewById(R.id.buttonRelease).setOnClickListener(this);
        view.findViewById(R.id.buttonManualReset).setOnClickListener(this);
        view.findViewById(R.id.buttonControlReset).setOnClickListener(this);
        view.findViewById(R.id.buttonPositionOn).setOnClickListener(this);
        view.findViewById(R.id.buttonPositionZero).setOnClickListener(this);
        view.findViewById(R.id.buttonInit).setOnClickListener(this);
        ((RadioGroup)view.findViewById(R.id.radioGroupControl)).setOnCheckedChangeListener(this);
        // Viewをキャストすると子クラスにダウンキャストができる
        mSeekBarSliderManual1 = view.findViewById(R.id.seekbarSliderManual1);
        mSeekBarSliderManual2 = view.findViewById(R.id.seekbarSliderManual2);
        mSeekBarSliderVelocity = view.findViewById(R.id.seekbarSliderVelocity);
        mSeekBarSliderPosition = view.findViewById(R.id.seekbarSliderPosition);
        mTextViewSliderManual1 = view.findViewById(R.id.textViewSliderManual1);
        mTextViewSliderManual2 = view.findViewById(R.id.textViewSliderManual2);
        mTextViewSliderVelocity = view.findViewById(R.id.textViewSliderVelocity);
        mTextViewSliderPosition = view.findViewById(R.id.textViewSliderPosition);
        mRadioButtonManual = view.findViewById(R.id.radioButtonManual);
        mRadioButtonVelocity = view.findViewById(R.id.radioButtonVelocity);
        mRadioButtonPosition = view.findViewById(R.id.radioButtonPosition);
        mRadioButtonPositionRaw = view.findViewById(R.id.radioButtonPositionRaw);
        mTextViewAngle = view.findViewById(R.id.textViewAngle);
        mTextViewSpeed = view.findViewById(R.id.textViewSpeed);

        // All four sliders report to this fragment; onProgressChanged and onStopTrackingTouch tell
        // them apart by view id.
        mSeekBarSliderManual1.setOnSeekBarChangeListener(this);
        mSeekBarSliderManual2.setOnSeekBarChangeListener(this);
        mSeekBarSliderVelocity.setOnSeekBarChangeListener(this);
        mSeekBarSliderPosition.setOnSeekBarChangeListener(this);
    }

    // 受信時に呼び出されるイベントメソッド
    @Override
    public void onReceive(final String data)
    {
        // Frames start with 'P': "PG" plus four hex digits is the angular speed, and "P" plus
        // three hex digits is the angle.
        if(data.charAt(0) == 'P')
        {
            if(data.charAt(1) == 'G')
            {
                // The four digits are a 16-bit two's-complement value in hundredths: "PGFF38"
                // gives 0xFF38, cast to short -200, shown as "-2.00[deg/s]".
                short val = (short)Integer.parseInt(data.substring(2, 6), 16);
                mTextViewSpeed.setText(String.format("%+.2f[deg/s]", val / 100.));
            }

            if(('0' <= data.charAt(1) && data.charAt(1) <= '9') || ('A' <= data.charAt(1) && data.charAt(1) <= 'F'))
            {
                // The value minus 360 is folded into -180..+180: "P1A4" is 420, giving "+60[deg]",
                // and "P000" gives -360, which the second loop lifts to 0.
                int val = Integer.parseInt(data.substring(1, 4), 16);
                mCurrentYaw = val - 360;
                while(180 < mCurrentYaw)
                {
                    mCurrentYaw -= 360;
                }
                while(mCurrentYaw < -180)
                {
                    mCurrentYaw += 360;
                }
                mTextViewAngle.setText(String.format("%+d[deg]", mCurrentYaw));
            }
        }
    }

    // ボタンが押されたときのイベントメソッド
    @Override
    public void onClick(final View v)
    {
        if (v.getId() == R.id.buttonHold)mConnection.send("CH");
        if (v.getId() == R.id.buttonRelease)mConnection.send("CR");
        if (v.getId() == R.id.buttonManualReset)
        {
            // Both manual sliders return to 128, their zero. setProgress from code reaches
            // onProgressChanged with fromUser false, so only the labels change and the "RT080"
            // below is the single command sent.
            mSeekBarSliderManual1.setProgress(SLIDER_OFFSET_MAN);
            mSeekBarSliderManual2.setProgress(SLIDER_OFFSET_MAN);
            if(mRadioButtonManual.isChecked())
            {
                mConnection.send("RT" + String.format("%03x", SLIDER_OFFSET_MAN));
            }
        }
        if (v.getId() == R.id.buttonControlReset)mConnection.send("RR");
        if (v.getId() == R.id.buttonInit)
        {
            mConnection.send("RI");
            mTextViewAngle.setText("");
        }
        if (v.getId() == R.id.buttonPositionOn)
        {
            if(mRadioButtonPosition.isChecked() || mRadioButtonPositionRaw.isChecked())
            {
                // The position slider's raw value is the target, e.g. progress 180 (0 deg) is sent
                // as "RT0b4".
                mConnection.send("RT" + String.format("%03x", mSeekBarSliderPosition.getProgress()));
            }
        }
        // Only moves the slider to 0 deg; nothing is sent until the position button is pressed.
        if (v.getId() == R.id.buttonPositionZero)mSeekBarSliderPosition.setProgress(SLIDER_OFFSET_POS);
    }

    // チェック状態が変わったときに呼び出されるイベントメソッド
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each branch sends its mode code and then that mode's current target, so the device gets
        // a target right after the mode switch.
        if (checkedId == R.id.radioButtonManual && mRadioButtonManual.isChecked())
        {
            mConnection.send("RM0");
            mConnection.send("RT" + String.format("%03x", mSeekBarSliderManual1.getProgress()));
        }
        if (checkedId == R.id.radioButtonVelocity && mRadioButtonVelocity.isChecked())
        {
            mConnection.send("RM1");
            mConnection.send("RT" + String.format("%03x", mSeekBarSliderVelocity.getProgress()));
        }
        if (checkedId == R.id.radioButtonPosition && mRadioButtonPosition.isChecked())
        {
            mConnection.send("RM2");
            // Position modes start at the current heading: a yaw of -30 gives 150, sent as
            // "RT096". The slider is moved to match, so a later position send keeps that target.
            mConnection.send("RT" + String.format("%03x", mCurrentYaw + SLIDER_OFFSET_POS));
            mSeekBarSliderPosition.setProgress(mCurrentYaw + SLIDER_OFFSET_POS);
        }
        if (checkedId == R.id.radioButtonPositionRaw && mRadioButtonPositionRaw.isChecked())
        {
            mConnection.send("RM3");
            mConnection.send("RT" + String.format("%03x", mCurrentYaw + SLIDER_OFFSET_POS));
            mSeekBarSliderPosition.setProgress(mCurrentYaw + SLIDER_OFFSET_POS);
        }
    }

    // スライダーバーの触り始めに呼び出されるイベントメソッド
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    // スライダーバーの触り終わりに呼び出されるイベントメソッド
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The second manual slider springs back when released. If manual mode is on it sends the
        // first slider's value, then it snaps back to that value.
        if(seekBar.getId() == R.id.seekbarSliderManual2)
        {
            if(mRadioButtonManual.isChecked())
            {
                mConnection.send("RT" + String.format("%03x", mSeekBarSliderManual1.getProgress()));
            }
            mSeekBarSliderManual2.setProgress(mSeekBarSliderManual1.getProgress());
        }

        // The velocity slider also springs back on release, to 90 (0 deg/s), and sends "RT05a"
        // when velocity mode is checked.
        if(seekBar.getId() == R.id.seekbarSliderVelocity)
        {
            if(mRadioButtonVelocity.isChecked())
            {
                mConnection.send("RT" + String.format("%03x", SLIDER_OFFSET_VEL));
            }
            mSeekBarSliderVelocity.setProgress(SLIDER_OFFSET_VEL);
        }
    }

    // スライダーバーの値が変化しているときに呼び出されるイベントメソッド
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Commands go out only for user drags; setProgress calls in this class pass fromUser false
        // and just refresh labels.
        if(fromUser)
        {
            if(mRadioButtonManual.isChecked() && (seekBar.getId() == R.id.seekbarSliderManual1 || seekBar.getId() == R.id.seekbarSliderManual2))
            {
                mConnection.send("RT" + String.format("%03x", progress));
            }
            if(mRadioButtonVelocity.isChecked() && seekBar.getId() == R.id.seekbarSliderVelocity)
            {
                mConnection.send("RT" + String.format("%03x", progress));
            }
            if(seekBar.getId() == R.id.seekbarSliderManual1)
            {
                // Moving the first manual slider drags the second along, so both show the same
                // value until the second is moved on its own.
                mSeekBarSliderManual2.setProgress(progress);
            }
        }

        // Both 128 and 127 map to +0, so there is a two-step dead zone: 129 shows +1, 126 shows -1
        // and 0 shows -127.
        int val = (progress >= SLIDER_OFFSET_MAN)?(progress - SLIDER_OFFSET_MAN):(progress - SLIDER_OFFSET_MAN + 1);
        if(seekBar.getId() == R.id.seekbarSliderManual1)mTextViewSliderManual1.setText(String.format("%+d", val));
        if(seekBar.getId() == R.id.seekbarSliderManual2)mTextViewSliderManual2.setText(String.format("%+d", val));
        // Velocity and position labels are plain offsets, e.g. velocity 100 shows "+10" and
        // position 90 shows "-90".
        if(seekBar.getId() == R.id.seekbarSliderVelocity)mTextViewSliderVelocity.setText(String.format("%+d\n[deg/s]", progress - SLIDER_OFFSET_VEL));
        if(seekBar.getId() == R.id.seekbarSliderPosition)mTextViewSliderPosition.setText(String.format("%+d\n[deg]", progress  - SLIDER_OFFSET_POS));
    }
}
