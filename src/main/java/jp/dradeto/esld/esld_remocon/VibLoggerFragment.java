/*
 * Shows vibration-logger data from the device, routing each received line by its first character.
 * "B" lines set the button label, enable the button and redraw both surfaces. "G" and "A" lines go
 * to the x, y and z gyro and accelerometer arrays. "M" lines are message parts that are joined
 * before logging. Pressing the button sends "B" and disables it until the device answers or 5
 * seconds pass.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class VibLoggerFragment extends RemoconFragment implements View.OnClickListener
{
    protected View mView;

    protected ScrollView msg_scroll_view;
    protected TextView msg_text_view;
    protected Button start_button;
    protected SurfaceView view_g;
    protected SurfaceView view_a;

    /**
     * Shared by all six traces: gyro traces use gyro_max and accelerometer traces use acc_max, and
     * x, y and z are drawn in blue, red and green.
     */
    final int imu_max = 1440;
    final float gyro_max = 2000;
    final float acc_max = 16.0f;
    protected IMU_Array gx = new IMU_Array(imu_max, gyro_max, Color.BLUE);
    protected IMU_Array gy = new IMU_Array(imu_max, gyro_max, Color.RED);
    protected IMU_Array gz = new IMU_Array(imu_max, gyro_max, Color.GREEN);
    protected IMU_Array ax = new IMU_Array(imu_max, acc_max, Color.BLUE);
    protected IMU_Array ay = new IMU_Array(imu_max, acc_max, Color.RED);
    protected IMU_Array az = new IMU_Array(imu_max, acc_max, Color.GREEN);

    /**
     * Number shown before each logged message; it starts at 1 and rises by one per message.
     */
    protected int msg_counter = 1;

    protected Timer timer = null;

    public VibLoggerFragment(Connection connection)
    {
        super(connection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        start_button = view.findViewById(R.id.viblogger_start_button);
        start_button.setOnClickListener(this);
        start_button.setEnabled(false);

        msg_scroll_view = view.findViewById(R.id.viblogger_msg_ScrollView);
        msg_text_view = view.findViewById(R.id.viblogger_msg_textView);

        view_g = view.findViewById(R.id.viblogger_surfaceView_g);
        view_a = view.findViewById(R.id.viblogger_surfaceView_a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_vib_logger, container, false);
    }

    @Override
    public void onReceive(String data)
    {
        String txt;

        // The B, G and A branches need at least two characters, and the second one picks the label
        // or the axis. Any other value leaves the label "undefined" or drops the sample.
        if (data.charAt(0) == 'B') {
            txt = "undefined";

            if (data.charAt(1) == '0') {
                txt = "計測開始";
            }
            if (data.charAt(1) == '1') {
                txt = "計測終了";
            }
            start_button.setEnabled(true);
            start_button.setText(txt);

            // Traces are repainted only on a B line, so samples added by G and A lines appear at
            // the next button state change.
            draw_gyro();
            draw_acc();
        } else if (data.charAt(0) == 'G') {
            if (data.charAt(1) == 'X') {
                gx.add(data);
            } else if (data.charAt(1) == 'Y') {
                gy.add(data);
            } else if (data.charAt(1) == 'Z') {
                gz.add(data);
            }
        } else if (data.charAt(0) == 'A') {
            if (data.charAt(1) == 'X') {
                ax.add(data);
            } else if (data.charAt(1) == 'Y') {
                ay.add(data);
            } else if (data.charAt(1) == 'Z') {
                az.add(data);
            }
        } else if (data.charAt(0) == 'M') {
            Log.i("VibLogger onReceive", data);
            // message fragment: "M" + part number (hex) + part count (hex) + text
            if (data.length() < 3) {
                return;
            }
            // For example, "M13abc" stores "abc" as part 1 of 3, and "M33xyz" as part 3 completes
            // the set and logs parts 1 to 3 joined. Character.digit gives -1 for a non-hex digit,
            // so the range check rejects that along with 0 and values beyond the 15 slots.
            int n = Character.digit(data.charAt(1), 16);
            int m = Character.digit(data.charAt(2), 16);
            if (n < 1 || n > msgs.length || m < 1 || m > msgs.length) {
                return;
            }
            msgs[n - 1] = data.substring(3);
            if (n == m) {
                String msg = "";
                for (int i = 0; i < m; i++) {
                    msg += msgs[i];
                }
                add_msg(msg);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.viblogger_start_button:
                mConnection.send("B");
                start_button.setEnabled(false);

                // Cancels any pending timer so that only the latest press schedules a re-enable.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer(false);
                // Re-enables the button after 5 s if no B reply has done so. The task runs on the
                // timer's thread, so the view change is posted to the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        start_button.post(() -> start_button.setEnabled(true));
                        timer.cancel();
                    }
                }, 5000);
        }
    }

    public void add_msg(String msg)
    {
        msg_text_view.append(msg_counter + " : " + msg + "\n");
        msg_scroll_view.fullScroll(View.FOCUS_DOWN);
        msg_counter++;
    }

    /**
     * Holds up to 15 parts of the message being reassembled; each slot keeps its text until a
     * later part with the same number overwrites it.
     */
    protected String msgs[] = new String[0x0f];

    public void draw_test()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = view_g.getHolder().lockCanvas();
        canvas.drawColor(Color.BLACK);
        canvas.drawCircle(100, 200, 50, paint);
        view_g.getHolder().unlockCanvasAndPost(canvas);
    }


    public void draw_gyro()
    {
        // lockCanvas hands out the surface buffer, which is cleared to white and painted with the
        // x, y and z traces before unlockCanvasAndPost shows the frame.
        Canvas canvas = view_g.getHolder().lockCanvas();
        canvas.drawColor(Color.WHITE);
        gx.draw(canvas);
        gy.draw(canvas);
        gz.draw(canvas);
        view_g.getHolder().unlockCanvasAndPost(canvas);
    }

    public void draw_acc()
    {
        Canvas canvas = view_a.getHolder().lockCanvas();
        canvas.drawColor(Color.WHITE);
        ax.draw(canvas);
        ay.draw(canvas);
        az.draw(canvas);
        view_a.getHolder().unlockCanvasAndPost(canvas);
    }
}
