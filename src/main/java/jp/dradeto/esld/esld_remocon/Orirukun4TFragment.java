/*
 * Acts as a remote-control panel for one device: it inflates a layout, wires its buttons and seek
 * bars to this object, sends short text commands through mConnection, and redraws status
 * indicators from the strings passed to onReceive. The seek bars are handled on a 0..10000 scale
 * with 5000 as 0°, so 0 and 10000 stand for -180° and +180°. The view fields are set in
 * onViewCreated, so onClick, onReceive and the seek bar callbacks need it to have run first.
 * onResume starts OriruThread and onPause stops it; while the pairing-check button is held, that
 * thread repeats "PC1" every 500 ms.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Orirukun4TFragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{
	// メンバ
	private Button mButtonHold = null;
	private Button mButtonRelease = null;
	private Button mButtonForceRelease = null;
	private TextView mTextViewLandSw1 = null;
	private TextView mTextViewLandSw2 = null;
	private TextView mTextViewLandSw3 = null;
	private TextView mTextViewLandSw4 = null;
	private TextView mTextViewBoxSw1 = null;
	private TextView mTextViewBoxSw2 = null;
	private TextView mTextViewYaw = null;
	private TextView mTextViewVyaw = null;
	private TextView mTextViewThrottle = null;
	private LinearLayout mContainerColor = null;
	/**
	 * Non-null only between onResume and onPause; onResume uses the null check to avoid starting a
	 * second thread.
	 */
	private OriruThread mThread = null;
	/**
	 * Written by onTouch on the UI thread and read by OriruThread on each loop pass.
	 */
	private boolean mPairingCheck = false;
	private TextView mTextViewManual = null;
	private TextView mTextViewVelocity = null;
	private TextView mTextViewPosition = null;
	private SeekBar mSeekBarManual = null;
	private TextView mTextViewSliderManual = null;
	private SeekBar mSeekBarPosition = null;
	private TextView mTextViewSliderPosition = null;
	/**
	 * Shows the position the device reports; it gets no change listener, so onReceive can move it
	 * without sending a command.
	 */
	private SeekBar mSeekBarPositionCur = null;
	private TextView mTextViewSliderPositionCur = null;
	/**
	 * Holds the mode digit from the last status string; onReceive highlights the manual label for
	 * 0 and the position label for 2.
	 */
	private int mCurrentControlMode = 0;

	// コンストラクタ
	public Orirukun4TFragment(Connection connection)
	{
		super(connection);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_orirukun4t, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);

		// View
        mButtonHold = view.findViewById(R.id.buttonHold);
        mButtonRelease = view.findViewById(R.id.buttonRelease);
        mButtonForceRelease = view.findViewById(R.id.buttonForceRelease);
        view.findViewById(R.id.buttonHold).setOnClickListener(this);
        view.findViewById(R.id.buttonRelease).setOnClickListener(this);
        view.findViewById(R.id.buttonForceRelease).setOnClickListener(this);
        mContainerColor = view.findViewById(R.id.containerLed);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonBlue).setOnClickListener(this);
        view.findViewById(R.id.buttonRed).setOnClickListener(this);
        view.findViewById(R.id.buttonPurple).setOnClickListener(this);
        view.findViewById(R.id.buttonGreen).setOnClickListener(this);
        view.findViewById(R.id.buttonYellow).setOnClickListener(this);
        view.findViewById(R.id.buttonWhite).setOnClickListener(this);

        mTextViewLandSw1 = view.findViewById(R.id.textViewLandSw1);
        mTextViewLandSw2 = view.findViewById(R.id.textViewLandSw2);
        mTextViewLandSw3 = view.findViewById(R.id.textViewLandSw3);
        mTextViewLandSw4 = view.findViewById(R.id.textViewLandSw4);
        mTextViewBoxSw1 = view.findViewById(R.id.textViewBoxSw1);
        mTextViewBoxSw2 = view.findViewById(R.id.textViewBoxSw2);
        mTextViewYaw = view.findViewById(R.id.textViewYaw);
        mTextViewVyaw = view.findViewById(R.id.textViewVyaw);
        mTextViewThrottle = view.findViewById(R.id.textViewThrottle);
        mTextViewManual  = view.findViewById(R.id.text_manual);
        mTextViewVelocity = view.findViewById(R.id.text_velocity);
        mTextViewPosition = view.findViewById(R.id.text_position);

        mSeekBarManual = view.findViewById(R.id.seekbarSliderManual);
        mTextViewSliderManual = view.findViewById(R.id.textViewSliderManual);
        // Only the manual and target bars report changes; the current-position bar is display
        // only.
        mSeekBarManual.setOnSeekBarChangeListener(this);

        mSeekBarPosition = view.findViewById(R.id.seekbarSliderPosition);
        mTextViewSliderPosition = view.findViewById(R.id.textViewSliderPosition);
        mSeekBarPosition.setOnSeekBarChangeListener(this);

        mSeekBarPositionCur = view.findViewById(R.id.seekbarSliderPositionCur);
        mTextViewSliderPositionCur = view.findViewById(R.id.textViewSliderPositionCur);

////////////////////////////////////////////////////////////////////////////////////////////////////////
        view.findViewById(R.id.buttonForceMinus).setOnClickListener(this);
        view.findViewById(R.id.buttonForcePlus).setOnClickListener(this);
        view.findViewById(R.id.buttonZeroReset).setOnClickListener(this);
        view.findViewById(R.id.buttonPosMinus).setOnClickListener(this);
        view.findViewById(R.id.buttonPosPlus).setOnClickListener(this);
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonGo).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM80).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_2).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_3).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_4).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_5).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_6).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM90_7).setOnClickListener(this);
        view.findViewById(R.id.buttonPosZ).setOnClickListener(this);
        view.findViewById(R.id.buttonPosZ_2).setOnClickListener(this);
        view.findViewById(R.id.buttonPosZ_3).setOnClickListener(this);
        view.findViewById(R.id.buttonPosP10).setOnClickListener(this);
        view.findViewById(R.id.buttonPosP10_2).setOnClickListener(this);
        view.findViewById(R.id.buttonPosP90).setOnClickListener(this);
        view.findViewById(R.id.buttonPosP100).setOnClickListener(this);
        view.findViewById(R.id.buttonPosM180).setOnClickListener(this);

////////////////////////////////////////////////////////////////////////////////////////////////////
        view.findViewById(R.id.buttonLightOff).setOnClickListener(this);
        view.findViewById(R.id.buttonLightOn).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite1).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite2).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite3).setOnClickListener(this);
        view.findViewById(R.id.buttonLightWhite4).setOnClickListener(this);
////////////////////////////////////////////////////////////////////////////////////////////////////

        view.findViewById(R.id.buttonPairingCheck).setOnTouchListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// スレッド
		if (mThread == null) {
			mThread = new OriruThread();
			mThread.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// スレッド停止
		if (mThread != null) {
			// mAbort is set before the interrupt because run() swallows the InterruptedException
			// from sleep and leaves only by seeing the flag; join then waits, so no further "PC1"
			// goes out after onPause returns.
			mThread.mAbort = true;
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
	}

	@Override
	public void onReceive(final String data) {
	    try {
            // Only strings starting with 'S' are status reports. The rest are fixed-width fields:
            // chars 1-3 yaw, 4-7 yaw rate, 8-9 throttle, 10-15 switch flags, 16 control mode and
            // 17 lock state. An empty or short string throws at the first field it lacks; the
            // catch below absorbs it, so fields already drawn stay updated.
            if (data.charAt(0) != 'S') {
                return;
            }

            // Yaw
            int iYaw = Integer.parseInt(data.substring(1, 4), 16);
            mTextViewYaw.setText(String.format("%+d°", iYaw - 180));
            // this is ABSOLUTE POSITION (use 10000 for smooth-move)
            mSeekBarPositionCur.setProgress((iYaw * 10000) / 360);
            mTextViewSliderPositionCur.setText(String.format("%+d°", iYaw - 180));

            // Vyaw
            short iVyaw = (short)Integer.parseInt(data.substring(4, 8), 16);
            float fVyaw = iVyaw / 100.0f;
            mTextViewVyaw.setText(String.format("%+.0f°/s", fVyaw));

            // Throttle
            byte iThrottle = (byte)Integer.parseInt(data.substring(8, 10), 16);
            mTextViewThrottle.setText(String.format("%+d%%", iThrottle));
            if (iThrottle == -100 || iThrottle == 100) {
                mTextViewThrottle.setTextColor(Color.RED);
            } else {
                mTextViewThrottle.setTextColor(Color.BLACK);
            }

            // LandSw1
            SwState(data.charAt(10) == '1', mTextViewLandSw1);

            // LandSw2
            SwState(data.charAt(11) == '1', mTextViewLandSw2);

            // LandSw3
            SwState(data.charAt(12) == '1', mTextViewLandSw3);

            // LandSw4
            SwState(data.charAt(13) == '1', mTextViewLandSw4);

            // BoxSw1
            SwState(data.charAt(14) == '1', mTextViewBoxSw1);

            // BoxSw2
            SwState(data.charAt(15) == '1', mTextViewBoxSw2);

            // ControlMode
            int controlMode = data.charAt(16) - '0';
            // 0x00FFFFFF is fully transparent white
            mTextViewManual.setBackgroundColor(controlMode == 0 ? Color.YELLOW : 0x00FFFFFF);     // 背景色の更新
            mTextViewPosition.setBackgroundColor(controlMode == 2 ? Color.YELLOW : 0x00FFFFFF);
            mCurrentControlMode = controlMode;

            // Lock Recover
            int lock = data.charAt(17) - '0';
            mButtonHold.setEnabled(lock == 0);
            mButtonRelease.setEnabled(lock == 1);
            mButtonForceRelease.setEnabled(lock == 1);
        }catch (Exception e){

        }
	}

	// SwState
	private void SwState(final boolean onOff, TextView textView) {
		if (onOff) {
			textView.setText("●");
			textView.setTextColor(Color.RED);
		} else {
			textView.setText("○");
			textView.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onClick(final View v) {
		// These are independent ifs rather than an else-if chain; each view id matches one branch
		// at most.
		final int id = v.getId();

		// ボタン
		if (id == R.id.buttonHold) {
	        mConnection.send("CH");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonRelease) {
            mConnection.send("CR");
			mContainerColor.setVisibility(View.GONE);

		}
		// Force Release is the only branch that shows the colour panel. Cancel and each colour
		// choice ("CFB0" to "CFB5") send their code and hide the panel again.
		if (id == R.id.buttonForceRelease) {
	        mConnection.send("CFA1");
			mContainerColor.setVisibility(View.VISIBLE);

		}
		if (id == R.id.buttonCancel) {
	        mConnection.send("CFA0");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonBlue) {
            mConnection.send("CFB0");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonRed) {
            mConnection.send("CFB1");
            mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonPurple) {
	        mConnection.send("CFB2");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonGreen) {
            mConnection.send("CFB3");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonYellow) {
            mConnection.send("CFB4");
			mContainerColor.setVisibility(View.GONE);

		}
		if (id == R.id.buttonWhite) {
            mConnection.send("CFB5");
			mContainerColor.setVisibility(View.GONE);

		}
        // setProgress here calls onProgressChanged with fromUser false, so recentring the manual
        // bar sends no "RM" command; the target bar only updates its label.
        if (id == R.id.buttonZeroReset) {
            // adjust joy-stick zero-position
            mConnection.send("RR");
            // reset slider
            mSeekBarManual.setProgress(5000);
            mSeekBarPosition.setProgress(5000);
        }
        // Wraps below 0 to the far end. For example, 100 - 138 = -38 becomes 9962. This moves only
        // the target; nothing is sent until Go.
        if (id == R.id.buttonPosMinus) {
            int sliderPos = mSeekBarPosition.getProgress() - 138; // 138 of 10000 steps = about 5deg
            if(sliderPos < 0)
                sliderPos += 10000;
            mSeekBarPosition.setProgress(sliderPos);
        }
        // Wraps past 10000. For example, 9950 + 138 = 10088 becomes 88; exactly 10000 is kept as
        // it is.
        if (id == R.id.buttonPosPlus) {
            int sliderPos = mSeekBarPosition.getProgress() + 138; // 138 of 10000 steps = about 5deg
            if(sliderPos > 10000)
                sliderPos -= 10000;
            mSeekBarPosition.setProgress(sliderPos);
        }
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // これのみ位置決めを無視して緊急操作(現在位置+回転量 endpositionで更新)
        if (id == R.id.buttonForceMinus) {
            // Starts from the reported current position rather than the old target, copies the
            // result into the target bar and sends it at once. For example, a current value of
            // 5000 gives 4862, then (-138*180/5000) truncates to -4, and -4 + 180 = 176 sends
            // "RP0B0".
            int sliderPos = mSeekBarPositionCur.getProgress() - 138; // 138 of 10000 steps = about 5deg
            if(sliderPos < 0)
                sliderPos += 10000;
            mSeekBarPosition.setProgress(sliderPos);
            // Maps 0..10000 to 0..360 as three hex digits: 0 sends "RP000", 5000 sends "RP0B4" and
            // 10000 sends "RP168". Integer division truncates toward zero.
            mConnection.send(String.format("RP%03X", ((mSeekBarPosition.getProgress() - 5000) * 180 / 5000) + 180));
        }
        if (id == R.id.buttonForcePlus) {
            int sliderPos = mSeekBarPositionCur.getProgress() + 138; // 138 of 10000 steps = about 5deg
            if(sliderPos > 10000)
                sliderPos -= 10000;
            mSeekBarPosition.setProgress(sliderPos);
            mConnection.send(String.format("RP%03X", ((mSeekBarPosition.getProgress() - 5000) * 180 / 5000) + 180));
        }
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (id == R.id.buttonStop) {
            // stop turning
            mConnection.send("RM080");
            mSeekBarManual.setProgress(5000);
        }
        if (id == R.id.buttonGo) {
            // Go!
            mConnection.send(String.format("RP%03X", ((mSeekBarPosition.getProgress() - 5000) * 180 / 5000) + 180));
            mSeekBarManual.setProgress(5000);
        }
        if (id == R.id.buttonPosM80) {
            // The preset buttons only move the target bar. The values are chosen to show whole
            // degrees after truncation: 2773 gives -2227*180/5000 = -80.17, so -80; 5282 gives
            // +10; 7782 gives +100; 2500 and 7500 give ∓90; and 0 gives -180.
            mSeekBarPosition.setProgress(2773);
        }
        if (id == R.id.buttonPosM90) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_2) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_3) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_4) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_5) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_6) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosM90_7) {
            mSeekBarPosition.setProgress(2500);
        }
        if (id == R.id.buttonPosZ) {
            mSeekBarPosition.setProgress(5000);
        }
        if (id == R.id.buttonPosZ_2) {
            mSeekBarPosition.setProgress(5000);
        }
        if (id == R.id.buttonPosZ_3) {
            mSeekBarPosition.setProgress(5000);
        }
        if (id == R.id.buttonPosP10) {
            mSeekBarPosition.setProgress(5282);
        }
        if (id == R.id.buttonPosP10_2) {
            mSeekBarPosition.setProgress(5282);
        }
        if (id == R.id.buttonPosP90) {
            mSeekBarPosition.setProgress(7500);
        }
        if (id == R.id.buttonPosP100) {
            mSeekBarPosition.setProgress(7782);
        }
        if (id == R.id.buttonPosM180) {
            mSeekBarPosition.setProgress(0);
        }
////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (id == R.id.buttonLightOff) {
            // White-LED lights off
            mConnection.send("U0");
        }
        if (id == R.id.buttonLightOn) {
            // White-LED lights on
            mConnection.send("U1");
        }
        if (id == R.id.buttonLightWhite1) {
            // sendRaw sends the setting text as written: first the colour as six hex digits, here
            // an even grey, and then pattern 0. The four buttons differ only in the grey level.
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
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The manual bar acts as a spring-back control: releasing it sends the stop command and
		// recentres it. That setProgress arrives with fromUser false, so no second "RM" is sent.
		if(seekBar == mSeekBarManual) {
            // stop turning
            mConnection.send("RM080");
            seekBar.setProgress(5000);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekBar == mSeekBarManual) {
            // show
            mTextViewSliderManual.setText(String.format("%+d", (progress - 5000) / 50));
            // send command
            int manual = (progress - 5000) * 128 / 5000 + 128;
            // Only drags by the user send a command; resets made by the code update the label
            // alone.
            if(fromUser)
                mConnection.send(String.format("RM%03X", manual));
		} else if(seekBar == mSeekBarPosition) {
            // show
            int sendPosition = (progress - 5000) * 180 / 5000;
            mTextViewSliderPosition.setText(String.format("%+d°", sendPosition));
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press sends "PC1" at once and sets the flag so OriruThread repeats it every 500 ms.
		// Release or cancel clears the flag and sends "PC0".
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        mConnection.send("PC1");
			mPairingCheck = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPairingCheck = false;
	        mConnection.send("PC0");
		}
		// Returning false leaves the event to the button's own touch handling as well.
		return false;
	}

	// OriruThread
	class OriruThread extends Thread {
		/**
		 * Set by onPause on the UI thread to end the loop in run().
		 */
		public boolean mAbort;

		// コンストラクタ
		public OriruThread() {
			mAbort = false;
		}

		@Override
		public void run() {
			// The flag is checked once per pass, so without an interrupt it can take up to 500 ms
			// to stop.
			while (mAbort == false) {
				// PairingCheck
				if (mPairingCheck) {
			        mConnection.send("PC1");
				}
				// スリープ
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
