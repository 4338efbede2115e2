/*
 * Second remote-control screen for the same command set: it sends text commands through
 * mConnection and shows received "P" frames as angle, speed, motor output, error text and switch
 * marks. A 73-position slider picks a target angle in 5-degree steps. It can be moved by dragging,
 * by the plus/minus buttons or by turning the dial image. The Go button sends it, and the first Go
 * after creation or after Off also sends "RI", mode "RM2" and "RR". A forced release picks a
 * random mColorTable entry, sends its LED codes and shows the colour container; picking the
 * matching colour sends "CF", and any pick or cancel restores the default LEDs.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class OrirukunCatcher_2Fragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{
    // 作業のフィールド
    private SeekBar mSeekBarAngle = null;
    private TextView mTextViewSliderAngle = null;
    private TextView mTextViewAngle = null;
    private TextView mTextViewSpeed = null;
    private TextView mTextViewMotor = null;
    /**
     * True until the first Go and again after Off; while true, Go sends the "RI", "RM2", "RR"
     * start-up sequence before its target.
     */
    private boolean mFirstAngle = true;
    /**
     * Last received angle, folded into -180..+180; this class only displays it.
     */
    private int mCurrentAngle = 0;
    /**
     * Slider progress p stands for p * 5 - 180 degrees, so progress 36 is 0 deg, 0 is -180 and 72
     * is +180.
     */
    private final int SLIDER_OFFSET_ANGLE = 180, SLIDER_INTERVAL = 5;
    // 色のフィールド
    private ColorTable mReleaseColor = null, mColorTable[] = null;
    /**
     * Shown on a forced release and hidden again when a colour or cancel is chosen.
     */
    private LinearLayout mContainerColor = null;
    // スイッチのフィールド
    private TextView mTextViewLandSw1 = null, mTextViewLandSw2 = null, mTextViewLandSw3 = null, mTextViewLandSw4 = null;
    private TextView mTextViewBoxSw1 = null, mTextViewBoxSw2 = null;


    // コンストラクタ
    public OrirukunCatcher_2Fragment(Connection connection)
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
        return inflater.inflate(R.layout.fragment_orirukun_catcher_2, container, false);
    }

    // UIクラスの生成が終了したときに呼び出されるイベントメソッド
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // view.findViewById()メソッドでUIのインスタンスを取得
        view.findViewById(R.id.buttonHold).setOnClickListener(this);
        view.findViewById(R.id.buttonRelease).setOnClickListener(this);
        view.findViewById(R.id.buttonForceRelease).setOnClickListener(this);
        view.findViewById(R.id.buttonOff).setOnClickListener(this);
        view.findViewById(R.id.buttonGo).setOnClickListener(this);
        view.findViewById(R.id.buttonPlus).setOnClickListener(this);
        view.findViewById(R.id.buttonMinus).setOnClickListener(this);
        view.findViewById(R.id.buttonLed).setOnTouchListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonRed).setOnClickListener(this);
        view.findViewById(R.id.buttonPurple).setOnClickListener(this);
        view.findViewById(R.id.buttonGreen).setOnClickListener(this);
        view.findViewById(R.id.buttonYellow).setOnClickListener(this);
        view.findViewById(R.id.buttonWhite).setOnClickListener(this);
        // Viewをキャストすると子クラスにダウンキャストができる
        mSeekBarAngle = view.findViewById(R.id.seekBarAngle);
        mTextViewSliderAngle = view.findViewById(R.id.textViewSeekBarAngle);
        mTextViewAngle = view.findViewById(R.id.textViewAngle);
        mTextViewSpeed = view.findViewById(R.id.textViewSpeed);
        mTextViewMotor = view.findViewById(R.id.textViewMotor);
        mContainerColor = view.findViewById(R.id.containerLed);
        {
            // Each entry pairs a colour button id with two LED commands, sent after "L11" on a
            // forced release; onClick also matches clicks against ColorId.
            mColorTable = new ColorTable[]
            { //        ボタンのID                 送信データ1  送信データ2
                    new ColorTable(R.id.buttonRed,    "L22",    "L32"),
                    new ColorTable(R.id.buttonPurple, "L23",    "L33"),
                    new ColorTable(R.id.buttonGreen,  "L24",    "L34"),
                    new ColorTable(R.id.buttonYellow, "L26",    "L36"),
                    new ColorTable(R.id.buttonWhite,  "L27",    "L37")
            };
        }
        mTextViewLandSw1 = view.findViewById(R.id.textViewLandSw1);
        mTextViewLandSw2 = view.findViewById(R.id.textViewLandSw2);
        mTextViewLandSw3 = view.findViewById(R.id.textViewLandSw3);
        mTextViewLandSw4 = view.findViewById(R.id.textViewLandSw4);
        mTextViewBoxSw1 = view.findViewById(R.id.textViewBoxSw1);
        mTextViewBoxSw2 = view.findViewById(R.id.textViewBoxSw2);

        // リスナーの登録
        mSeekBarAngle.setOnSeekBarChangeListener(this);
        // A max of 72 with 5-degree steps covers -180 to +180; progress 36 starts the slider at 0
        // deg.
        mSeekBarAngle.setMax(72);
        mSeekBarAngle.setProgress(36);
        view.findViewById(R.id.imageViewAngle).setOnTouchListener((imageView, motionEvent) ->
        {
            // Consuming ACTION_DOWN is what lets this view receive the MOVE events that follow.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                // このイベントがタッチ状態であることを伝えるためにtrueを返す
                return true;
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                /* 触っている座標(x, y)は画像の初期状態として記録されるため、画像を回転させていくと実際にタッチしている点と座標がズレていく
                そのため回転している画像の座標かつ直線状の座標に変換する必要がある */
                // タッチしている部分の座標を得る
                float cur_x = motionEvent.getX();
                float cur_y = motionEvent.getY();
                // 画像ビューから画像サイズと現在の回転角度を得る
                int width = imageView.getWidth(), height = imageView.getHeight();
                Matrix matrix = new Matrix();
                float cur_rotate = imageView.getRotation();
                // matrixに行列を設定する
                matrix.postRotate(cur_rotate, width / 2f, height / 2f);
                /* matrixから回転している座標系に対して、受け取っている座標系に変換する関数を利用し、float[]（C++で言うところの配列ポインタ）に出力する
                そのため上で生成した座標(cur_x, cur_y)をfloat[]に格納して関数に渡す必要があることに注意 */
                float[] points = new float[] {cur_x, cur_y};
                matrix.mapPoints(points);
                // タッチ座標の中心からの値を計算する
                float conv_x = points[0] - width / 2f, conv_y = height / 2f - points[1];
                // タッチ座標の角度を計算して、画像ビューに反映させる
                float tar_rotate = (float)Math.toDegrees(Math.atan2(conv_x, conv_y));
                imageView.setRotation(tar_rotate);
                // シークバーに値を反映させるため、整数で刻み幅に合わせて端数を切り捨て、画像の回転方向と値を合わせるため符号を逆転させる
                int norm_rotate = -((int)(tar_rotate / SLIDER_INTERVAL) * SLIDER_INTERVAL);
                mSeekBarAngle.setProgress((norm_rotate + SLIDER_OFFSET_ANGLE) / SLIDER_INTERVAL);
                return true;
            }
            // Other actions, such as UP, are not consumed.
            return false;
        });
    }

    // 受信時に呼び出されるイベントメソッド
    @Override
    public void onReceive(final String data)
    {
        // P(先頭文字) G(コマンド種別) 0000(データ部)という形式である
        if(data.charAt(0) == 'P')
        {
            // Four hex digits form a 16-bit signed value in hundredths, e.g. "PGFF38" shows
            // "-2.00[deg/s]".
            if(data.charAt(1) == 'G')
            {
                short val = (short)Integer.parseInt(data.substring(2, 6), 16);
                mTextViewSpeed.setText(String.format("%+.2f[deg/s]", val / 100.));
            }
            if(data.charAt(1) == 'M')
            {
                // Two hex digits are cast to a signed byte: "PM64" shows "100[%]" and "PM9C" shows
                // "-100[%]".
                byte val = (byte)(Integer.parseInt(data.substring(2, 4), 16));
                mTextViewMotor.setText(String.format("%d[%%]", val));
            }
            if(data.charAt(1) == 'R')
            {
                byte val = (byte)Integer.parseInt(data.substring(2, 4), 16);
                // Codes 1 to 6 map to messages; any other code leaves the string empty, which
                // clears the angle label.
                String str = "";
                if(val == 1)str = "dmp init(memory)";
                if(val == 2)str = "dmp init(config)";
                if(val == 3)str = "dmp down int";
                if(val == 4)str = "fifo overflow";
                if(val == 5)str = "fifo size err";
                if(val == 6)str = "unknown err";
                mTextViewAngle.setText(str);
            }
            if(data.charAt(1) == 'L')
            {
                // Characters 2 to 5 are four switch states: '1' shows a red filled mark, and any
                // other character a black hollow one.
                if (data.charAt(2) == '1')
                {
                    mTextViewLandSw1.setText("●");
                    mTextViewLandSw1.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewLandSw1.setText("○");
                    mTextViewLandSw1.setTextColor(Color.BLACK);
                }
                if (data.charAt(3) == '1')
                {
                    mTextViewLandSw2.setText("●");
                    mTextViewLandSw2.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewLandSw2.setText("○");
                    mTextViewLandSw2.setTextColor(Color.BLACK);
                }
                if (data.charAt(4) == '1')
                {
                    mTextViewLandSw3.setText("●");
                    mTextViewLandSw3.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewLandSw3.setText("○");
                    mTextViewLandSw3.setTextColor(Color.BLACK);
                }
                if (data.charAt(5) == '1')
                {
                    mTextViewLandSw4.setText("●");
                    mTextViewLandSw4.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewLandSw4.setText("○");
                    mTextViewLandSw4.setTextColor(Color.BLACK);
                }
            }
            if(data.charAt(1) == 'B')
            {
                // Characters 2 and 3 carry two switch states, shown the same way as the "PL" ones.
                if (data.charAt(2) == '1')
                {
                    mTextViewBoxSw1.setText("●");
                    mTextViewBoxSw1.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewBoxSw1.setText("○");
                    mTextViewBoxSw1.setTextColor(Color.BLACK);
                }
                if (data.charAt(3) == '1')
                {
                    mTextViewBoxSw2.setText("●");
                    mTextViewBoxSw2.setTextColor(Color.RED);
                }
                else
                {
                    mTextViewBoxSw2.setText("○");
                    mTextViewBoxSw2.setTextColor(Color.BLACK);
                }
            }
            // 'B' is also a hex digit: a "PB" frame is the box switches, not an angle.
            else if(('0' <= data.charAt(1) && data.charAt(1) <= '9') || ('A' <= data.charAt(1) && data.charAt(1) <= 'F'))
            {
                // Three hex digits minus 360, folded into -180..+180: "P1A4" gives +60 and "P000"
                // gives 0.
                int val = Integer.parseInt(data.substring(1, 4), 16);
                mCurrentAngle = val - 360;
                while(180 < mCurrentAngle)
                {
                    mCurrentAngle -= 360;
                }
                while(mCurrentAngle < -180)
                {
                    mCurrentAngle += 360;
                }
                mTextViewAngle.setText(String.format("%+d[deg]", mCurrentAngle));
            }
        }
    }

    // LEDを既定の状態に戻す
    private void setDefaultLed()
    {
        // Sends three LED commands; called after a colour is picked or the choice is cancelled.
        mConnection.send("L11");
        mConnection.send("L21");
        mConnection.send("L30");
    }

    // ボタンが押されたときのイベントメソッド
    @Override
    public void onClick(final View v)
    {
        if (v.getId() == R.id.buttonHold)mConnection.send("CH");
        if (v.getId() == R.id.buttonRelease)mConnection.send("CR");

        if (v.getId() == R.id.buttonForceRelease)
        {
            // A new random colour replaces any pending one, and its two commands follow "L11".
            Random r = new Random();
            mReleaseColor = mColorTable[r.nextInt(mColorTable.length)];
            mConnection.send("L11");
            mConnection.send(mReleaseColor.SendData1);
            mConnection.send(mReleaseColor.SendData2);
            mContainerColor.setVisibility(View.VISIBLE);
        }
        // Cancel and colour buttons act only while a forced release is pending; otherwise their
        // clicks do nothing.
        if(mReleaseColor != null)
        {
            if (v.getId() == R.id.buttonCancel)
            {
                mContainerColor.setVisibility(View.INVISIBLE);
                setDefaultLed();
                mReleaseColor = null;
            }
            for(ColorTable colorTable: mColorTable)
            {
                if(v.getId() == colorTable.ColorId)
                {
                    // Any colour button ends the choice, but "CF" is sent only when it matches the
                    // randomly chosen colour.
                    if (v.getId() == mReleaseColor.ColorId)mConnection.send("CF");
                    mContainerColor.setVisibility(View.INVISIBLE);
                    setDefaultLed();
                    mReleaseColor = null;
                    break;
                }
            }
        }
        if (v.getId() == R.id.buttonOff)
        {
            // Sends mode "RM0" and target 0x080 (128, the manual zero in the other fragment),
            // resets the slider to 0 deg and rearms the start-up sequence for the next Go.
            mConnection.send("RM0");
            mConnection.send("RT080");
            mFirstAngle = true;
            mSeekBarAngle.setProgress(36);
        }
        if(v.getId() == R.id.buttonGo)
        {
            // The target is progress times 5, i.e. the angle plus 180: progress 36 sends "RT0b4",
            // and progress 45 (+45 deg) sends 225 as "RT0e1".
            int target = mSeekBarAngle.getProgress() * SLIDER_INTERVAL;
            if(mFirstAngle)
            {
                // Start-up order is "RI", blank labels, mode "RM2", then "RR", all before the
                // first target goes out.
                mConnection.send("RI");
                mTextViewAngle.setText("");
                mTextViewSpeed.setText("");
                mConnection.send("RM2");
                mConnection.send("RR");
                mFirstAngle = false;
            }
            mConnection.send("RT" + String.format("%03x", target));
        }
        if(v.getId() == R.id.buttonPlus)
        {
            // One press moves 5 degrees; a step past 0 or the max is ignored rather than clamped.
            int val = mSeekBarAngle.getProgress() + 1;
            if(val <= mSeekBarAngle.getMax())
            {
                mSeekBarAngle.setProgress(val);
            }
        }
        if(v.getId() == R.id.buttonMinus)
        {
            int val = mSeekBarAngle.getProgress() - 1;
            if(0 <= val)
            {
                mSeekBarAngle.setProgress(val);
            }
        }
    }

    // LEDボタンが触られたときに呼び出されるイベントメソッド
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only buttonLed is registered with this listener; the dial image uses its own lambda.
        if(v.getId() == R.id.buttonLed)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                mConnection.send("L12");
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            {
                mConnection.send("L11");
            }
        }
        // Returning false lets the button keep its normal press handling. DOWN sends L12 and UP or
        // CANCEL sends L11.
        return false;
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
    }

    // スライダーバーの値が変化しているときに呼び出されるイベントメソッド
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(seekBar.getId() == R.id.seekBarAngle)
        {
            // The label shows degrees, e.g. progress 40 gives "+20" and progress 0 gives "-180".
            mTextViewSliderAngle.setText(String.format("%+d\n[deg]", progress * SLIDER_INTERVAL - SLIDER_OFFSET_ANGLE));
        }
    }

    // 色ボタンと送信データの組を表すクラス
    class ColorTable
    {
        /**
         * Id of the colour button; onClick compares it with the clicked view and with the pending
         * mReleaseColor.
         */
        public int ColorId;
        /**
         * The two LED commands sent, in this order, when this colour is picked at random.
         */
        public String SendData1, SendData2;

        // コンストラクタ
        public ColorTable(int colorId, String sendData1, String sendData2)
        {
            ColorId = colorId;
            SendData1 = sendData1;
            SendData2 = sendData2;
        }
    }
}
