/*
 * Drives a test screen for a remote device over the shared connection. It parses 'S' status lines
 * into yaw, yaw rate, throttle and six switch markers, and turns button and slider input into
 * command strings. Two worker threads are created in onResume and stopped and joined in onPause.
 * While its flag is set, one cycles a catcher between the CR and CH commands, and the other cycles
 * a reaction wheel through plus, neutral, minus and neutral RM commands, each counting cycles. The
 * click handler and slider set the flags, states and power that the loops read, and the loops post
 * their counts back to the UI thread.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class Orirukun4TestFragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private TextView mTextViewLandSw1 = null;
    private TextView mTextViewLandSw2 = null;
    private TextView mTextViewLandSw3 = null;
    private TextView mTextViewLandSw4 = null;
    private TextView mTextViewBoxSw1 = null;
    private TextView mTextViewBoxSw2 = null;
    private TextView mTextViewYaw = null;
    private TextView mTextViewVyaw = null;
    private TextView mTextViewThrottle = null;

    /**
     * Tick counter for the catcher loop; a step fires when it reaches 10, so starting at 10 makes
     * the first enabled tick fire at once. Reset restores 10 for the same reason.
     */
    private int mCatcherTestCount = 10;
    /**
     * Phase of the catcher cycle: 0 means the next step sends CR, 1 means it sends CH.
     */
    private int mCatcherTestMotion = 0;
    private int mCatcherTestNumber = 0;
    /**
     * 0 is idle, 1 is started with no CR sent yet, 2 is counting; the first CR after a start moves
     * 1 to 2 without counting, so mCatcherTestNumber counts each later CR.
     */
    private int mCatcherTestState = 0;
    /**
     * Set by Start and cleared by Stop and Reset; the worker thread reads it on each tick.
     */
    private boolean mCatcherTest = false;
    private CatcherTestThread mCatcherTestThread = null;
    private TextView mTextViewCatcherTestNumber = null;

    /**
     * Power offset added to or subtracted from the neutral value 0x80 in RM commands; 0x40 matches
     * the slider's reset position of 5000, which is 50%.
     */
    private int mReactionWheelTestValue = 0x40;
    private SeekBar mSeekBarPower = null;
    private TextView mTextViewSliderPower = null;
    /**
     * These four fields play the same tick, phase, count and state roles as the catcher fields,
     * but the phase runs 0 to 3.
     */
    private int mReactionWheelTestCount = 10;
    private int mReactionWheelTestMotion = 0;
    private int mReactionWheelTestNumber = 0;
    private int mReactionWheelTestState = 0;
    private boolean mReactionWheelTest = false;
    private ReactionWheelTestThread mReactionWheelTestThread = null;
    private TextView mTextViewReactionWheelTestNumber = null;

    public Orirukun4TestFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orirukun4_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loops and onReceive write to these views, so they must be found here before onResume
        // starts the threads.
        mTextViewLandSw1 = view.findViewById(R.id.textViewLandSw1);
        mTextViewLandSw2 = view.findViewById(R.id.textViewLandSw2);
        mTextViewLandSw3 = view.findViewById(R.id.textViewLandSw3);
        mTextViewLandSw4 = view.findViewById(R.id.textViewLandSw4);
        mTextViewBoxSw1 = view.findViewById(R.id.textViewBoxSw1);
        mTextViewBoxSw2 = view.findViewById(R.id.textViewBoxSw2);
        mTextViewYaw = view.findViewById(R.id.textViewYaw);
        mTextViewVyaw = view.findViewById(R.id.textViewVyaw);
        mTextViewThrottle = view.findViewById(R.id.textViewThrottle);

        mTextViewCatcherTestNumber = view.findViewById(R.id.textViewCatcherTestNumber);
        view.findViewById(R.id.buttonCatcherTestStart).setOnClickListener(this);
        view.findViewById(R.id.buttonCatcherTestStop).setOnClickListener(this);
        view.findViewById(R.id.buttonCatcherTestReset).setOnClickListener(this);

        mTextViewReactionWheelTestNumber = view.findViewById(R.id.textViewReactionWheelTestNumber);
        mSeekBarPower = view.findViewById(R.id.seekbarSliderPower);
        mTextViewSliderPower = view.findViewById(R.id.textViewSliderPower);
        mSeekBarPower.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.buttonReactionWheelTestStart).setOnClickListener(this);
        view.findViewById(R.id.buttonReactionWheelTestStop).setOnClickListener(this);
        view.findViewById(R.id.buttonReactionWheelTestReset).setOnClickListener(this);

        view.findViewById(R.id.buttonCalibration).setOnClickListener(this);

        view.findViewById(R.id.buttonLightWhite1).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite2).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite3).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite4).setOnClickListener(this);
        view.findViewById(R.id.buttonLightRainbow).setOnClickListener(this);
        view.findViewById(R.id.buttonLightLamp).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A thread object can run only once, so a new one is made whenever onPause has dropped the
        // old one; the null check stops a second loop from starting.
        if (mCatcherTestThread == null) {
            mCatcherTestThread = new CatcherTestThread();
            mCatcherTestThread.start();
        }
        if (mReactionWheelTestThread == null) {
            mReactionWheelTestThread = new ReactionWheelTestThread();
            mReactionWheelTestThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // mAbort ends the loop at its next check and interrupt cuts the sleep short; join waits
        // for the loop to finish before the reference is dropped, so the old thread is gone before
        // onResume creates a new one.
        if (mCatcherTestThread != null) {
            mCatcherTestThread.mAbort = true;
            mCatcherTestThread.interrupt();
            try {
                mCatcherTestThread.join();
            } catch (InterruptedException ex) {
            }
            mCatcherTestThread = null;
        }
        if (mReactionWheelTestThread != null) {
            mReactionWheelTestThread.mAbort = true;
            mReactionWheelTestThread.interrupt();
            try {
                mReactionWheelTestThread.join();
            } catch (InterruptedException ex) {
            }
            mReactionWheelTestThread = null;
        }
    }

    @Override
    public void onReceive(String data) {
        // Handles only lines starting with 'S' that have at least 16 characters. A short line or
        // bad hex throws into the empty catch, so views updated before the failing field keep
        // their new values.
        try {
            if (data.charAt(0) == 'S') {
                // Three hex digits less 0xB4: "0B4" shows +0° and "000" shows -180°.
                int yaw = Integer.parseInt(data.substring(1, 4), 16);
                yaw -= 0xB4;
                mTextViewYaw.setText(String.format("%+d°", yaw));
                // Four hex digits read as a signed 16-bit value in hundredths of a degree per
                // second: "FF38" is 65336, which casts to short -200 and shows as -2°/s.
                float vyaw = (short) Integer.parseInt(data.substring(4, 8), 16);
                vyaw /= 100.0f;
                mTextViewVyaw.setText(String.format("%+.0f°/s", vyaw));
                // Two hex digits read as a signed byte percentage: "9C" is 156, which casts to
                // -100 and shows as -100%; the limits ±100 are drawn in red.
                byte thr = (byte) Integer.parseInt(data.substring(8, 10), 16);
                mTextViewThrottle.setText(String.format("%+d%%", thr));
                if (thr == -100 || thr == 100) {
                    mTextViewThrottle.setTextColor(Color.RED);
                } else {
                    mTextViewThrottle.setTextColor(Color.BLACK);
                }

                // Characters 10 to 15 each carry one flag; '1' means on and any other character
                // means off.
                SwState(data.charAt(10) == '1', mTextViewLandSw1);
                SwState(data.charAt(11) == '1', mTextViewLandSw2);
                SwState(data.charAt(12) == '1', mTextViewLandSw3);
                SwState(data.charAt(13) == '1', mTextViewLandSw4);
                SwState(data.charAt(14) == '1', mTextViewBoxSw1);
                SwState(data.charAt(15) == '1', mTextViewBoxSw2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws a switch as a red filled circle when on and a black hollow circle when off.
     */
    private void SwState(boolean sw, TextView v) {
        if (sw) {
            v.setText("\u25CF");
            v.setTextColor(Color.RED);
        } else {
            v.setText("\u25CB");
            v.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buttonCatcherTestStart) {
            // Only an idle test moves to state 1, so Start after Stop resumes the same count and
            // phase instead of restarting.
            if (mCatcherTestState == 0) {
                mCatcherTestState = 1;
            }
            mCatcherTest = true;
        }
        if (id == R.id.buttonCatcherTestStop) {
            mCatcherTest = false;
        }
        if (id == R.id.buttonCatcherTestReset) {
            mCatcherTest = false;
            mCatcherTestNumber = 0;
            mCatcherTestMotion = 0;
            mCatcherTestState = 0;
            mCatcherTestCount = 10;
        }

        if (id == R.id.buttonReactionWheelTestStart) {
            // RR is sent only when starting from idle, not when resuming after Stop.
            if (mReactionWheelTestState == 0) {
                mConnection.send("RR");
                mReactionWheelTestState = 1;
            }

            mReactionWheelTest = true;
        }
        if (id == R.id.buttonReactionWheelTestStop) {
            mReactionWheelTest = false;
            // RM080 is the neutral value; the loop's phase and tick count are kept, so Start
            // continues the cycle where it stopped.
            mConnection.send("RM080");
        }
        if (id == R.id.buttonReactionWheelTestReset) {
            mReactionWheelTest = false;
            mReactionWheelTestNumber = 0;
            mReactionWheelTestMotion = 0;
            mReactionWheelTestState = 0;
            mReactionWheelTestCount = 10;
            mReactionWheelTestValue = 0x40;
            // setProgress calls onProgressChanged with fromUser false, which resets the shown
            // power and mReactionWheelTestValue without sending; the explicit RM080 then sets
            // neutral.
            mSeekBarPower.setProgress(50 * 100);
            mConnection.send("RM080");
        }

        if (id == R.id.buttonCalibration) {
            mConnection.sendRaw(":calibration;");
        }
        if (id == R.id.buttonLightWhite1) {
            // The four white buttons differ only in the colour value, and each also selects
            // pattern 0; the rainbow and lamp buttons change only the pattern.
            mConnection.sendRaw(":set upper_light_col 444444;");
            mConnection.sendRaw(":set upper_light_pat 0;");
        }
        if (id == R.id.buttonLightWhite2) {
            mConnection.sendRaw(":set upper_light_col 777777;");
            mConnection.sendRaw(":set upper_light_pat 0;");
        }
        if (id == R.id.buttonLightWhite3) {
            mConnection.sendRaw(":set upper_light_col AAAAAA;");
            mConnection.sendRaw(":set upper_light_pat 0;");
        }
        if (id == R.id.buttonLightWhite4) {
            mConnection.sendRaw(":set upper_light_col FFFFFF;");
            mConnection.sendRaw(":set upper_light_pat 0;");
        }
        if (id == R.id.buttonLightRainbow) {
            mConnection.sendRaw(":set upper_light_pat 2;");
        }
        if (id == R.id.buttonLightLamp) {
            mConnection.sendRaw(":set upper_light_pat 3;");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mSeekBarPower) {
            // Progress is in hundredths of a percent; integer division gives the percent, which is
            // then scaled to 0..0x80. For example, 5000 gives 50, then 50*128/100 = 64 (0x40), and
            // 10000 gives 128.
            mTextViewSliderPower.setText(String.format("%d%%", progress / 100));
            mReactionWheelTestValue = progress / 100 * 0x80 / 100;
            // A user move is sent at once only during a rotation phase (1 is plus, 3 is minus); in
            // a neutral phase the new value takes effect at the next rotation step.
            if (fromUser && mReactionWheelTest) {
                if (mReactionWheelTestMotion == 1) {
                    mConnection.send(String.format("RM%03X", 0x80 + mReactionWheelTestValue));
                } else if (mReactionWheelTestMotion == 3) {
                    mConnection.send(String.format("RM%03X", 0x80 - mReactionWheelTestValue));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the touch as a click and returns false so the view's normal touch handling
        // still runs.
        v.performClick();
        return false;
    }

    /**
     * Runs the catcher loop on its own thread; it reads mCatcherTest, which the UI thread sets,
     * and writes the count, phase, state and number fields that onClick also resets.
     */
    class CatcherTestThread extends Thread {
        public boolean mAbort = false;

        @Override
        public void run() {
            // Each tick sleeps 300 ms, so a step every 10 ticks alternates CR and CH about every 3
            // s while enabled; when disabled, the loop keeps sleeping and refreshing the count.
            while (!mAbort) {
                if (mCatcherTest) {
                    if (mCatcherTestCount >= 10) {
                        mCatcherTestCount = 0;

                        if (mCatcherTestMotion == 0) {
                            if (mCatcherTestState == 1) {
                                mCatcherTestState++;
                            }
                            else if (mCatcherTestState == 2) {
                                mCatcherTestNumber++;
                            }
                            mConnection.send("CR");
                            mCatcherTestMotion = 1;
                        } else if (mCatcherTestMotion == 1) {
                            mConnection.send("CH");
                            mCatcherTestMotion = 0;
                        }
                    }

                    mCatcherTestCount++;
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }

                // Views may only be changed on the UI thread, so the count is posted there on
                // every tick.
                mTextViewCatcherTestNumber.post(new Runnable() {
                    public void run() {
                        mTextViewCatcherTestNumber.setText(String.format("%d", mCatcherTestNumber));
                    }
                });
            }
        }
    }

    class ReactionWheelTestThread extends Thread {
        public boolean mAbort = false;

        @Override
        public void run() {
            while (!mAbort) {
                if (mReactionWheelTest) {
                    // Ten ticks of 500 ms give about 5 s per phase; with value 0x40 the four steps
                    // send RM0C0, RM080, RM040 and RM080.
                    if (mReactionWheelTestCount >= 10) {
                        mReactionWheelTestCount = 0;

                        if (mReactionWheelTestMotion == 0) {
                            // プラス回転
                            if (mReactionWheelTestState == 1) {
                                mReactionWheelTestState++;
                            }
                            else if (mReactionWheelTestState == 2) {
                                mReactionWheelTestNumber++;
                            }
                            // With full power 0x80 this sends RM100, and the minus step sends
                            // RM000.
                            mConnection.send(String.format("RM%03X", 0x80 + mReactionWheelTestValue));
                            mReactionWheelTestMotion = 1;
                        } else if (mReactionWheelTestMotion == 1) {
                            // 中立
                            mConnection.send("RM080");
                            mReactionWheelTestMotion = 2;
                        } else if (mReactionWheelTestMotion == 2) {
                            // マイナス回転
                            mConnection.send(String.format("RM%03X", 0x80 - mReactionWheelTestValue));
                            mReactionWheelTestMotion = 3;
                        } else if (mReactionWheelTestMotion == 3) {
                            // 中立
                            mConnection.send("RM080");
                            mReactionWheelTestMotion = 0;
                        }
                    }

                    mReactionWheelTestCount++;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }

                // Posted to the UI thread, as in the catcher loop.
                mTextViewReactionWheelTestNumber.post(new Runnable() {
                    public void run() {
                        mTextViewReactionWheelTestNumber.setText(String.format("%d", mReactionWheelTestNumber));
                    }
                });
            }
        }
    }
}
