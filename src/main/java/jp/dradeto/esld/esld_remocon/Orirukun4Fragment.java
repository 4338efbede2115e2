/*
 * Remote control panel for a yaw-driven device: button taps, slider drags and a press-and-hold
 * pairing button are turned into short text commands on mConnection, and status frames starting
 * with 'S' are decoded into yaw, yaw rate, throttle, limit switch, control mode and hold displays.
 * onViewCreated must run before onReceive or onClick, because it caches the views that both use
 * and registers the listeners. A background OriruThread is started in onResume and joined in
 * onPause; while the pairing button is held it resends the pairing command every half second,
 * reading the mPairingCheck flag that onTouch sets. mCurrentControlMode keeps the mode from the
 * last frame so the position step buttons know whether to send a target at once.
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

public class Orirukun4Fragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	// ----- View ----- //
	// Control Buttons
	private Button mButtonHold = null;
	private Button mButtonRelease = null;
	private Button mButtonForceRelease = null;
	// Limit switch status
	private TextView mTextViewLandSw1		= null;
	private TextView mTextViewLandSw2		= null;
	private TextView mTextViewLandSw3		= null;
	private TextView mTextViewLandSw4		= null;
	private TextView mTextViewBoxSw1		= null;
	private TextView mTextViewBoxSw2		= null;
	// Yaw parameters
	private TextView mTextViewYaw			= null;
	private TextView mTextViewVyaw			= null;
	private TextView mTextViewThrottle		= null;
	// LED Light Command
	private LinearLayout mContainerColor	= null;
	// Background Thread for PairingCheck
	private OriruThread mThread				= null;
	/**
	 * Set while the pairing-check button is held down; OriruThread reads it on each cycle.
	 */
	private boolean mPairingCheck			= false;
	// Joy-stick mode
	private TextView mTextViewManual		= null;
	private TextView mTextViewVelocity		= null;
	private TextView mTextViewPosition		= null;
	private SeekBar mSeekBarManual			= null;
	private TextView mTextViewSliderManual	= null;
	private SeekBar mSeekBarVelocity		= null;
	private TextView mTextViewSliderVelocity= null;
	private SeekBar mSeekBarPosition		= null;
	private TextView mTextViewSliderPosition= null;
	// 現在速度・現在位置
	private SeekBar mSeekBarVelocityCur		= null;
	private TextView mTextViewSliderVelocityCur = null;
	private SeekBar mSeekBarPositionCur		= null;
	private TextView mTextViewSliderPositionCur = null;

	// Current State Buffer
	private int mCurrentControlMode	= 0;

	// ===== Implements of Fragment Lifecycle ===== //
	/** フラグメントの生成時に呼ばれる */
	public Orirukun4Fragment(Connection connection){
		super(connection);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    return inflater.inflate( R.layout.fragment_orirukun4, container, false );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    // Setup control button
	    mButtonHold = view.findViewById( R.id.buttonHold );
	    mButtonRelease = view.findViewById( R.id.buttonRelease );
	    mButtonForceRelease = view.findViewById( R.id.buttonForceRelease );
	    view.findViewById( R.id.buttonHold ).setOnClickListener( this );
	    view.findViewById( R.id.buttonRelease ).setOnClickListener( this );
	    view.findViewById( R.id.buttonForceRelease ).setOnClickListener( this );
	    
	    // Setup Color selector
	    mContainerColor = view.findViewById(R.id.containerLed);
	    view.findViewById( R.id.buttonCancel ).setOnClickListener( this );
	    view.findViewById( R.id.buttonBlue ).setOnClickListener( this );
	    view.findViewById( R.id.buttonRed ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPurple ).setOnClickListener( this );
	    view.findViewById( R.id.buttonGreen ).setOnClickListener( this );
	    view.findViewById( R.id.buttonYellow ).setOnClickListener( this );
	    view.findViewById( R.id.buttonWhite ).setOnClickListener( this );
	    
	    // Setup Pow-save
	    view.findViewById( R.id.buttonPowerSave0 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave1 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave2 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave3 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave4 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave5 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave6 ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPowerSave7 ).setOnClickListener( this );
	    
	    // Setup LimitSW status
	    mTextViewLandSw1 = view.findViewById(R.id.textViewLandSw1);
	    mTextViewLandSw2 = view.findViewById(R.id.textViewLandSw2);
	    mTextViewLandSw3 = view.findViewById(R.id.textViewLandSw3);
	    mTextViewLandSw4 = view.findViewById(R.id.textViewLandSw4);
	    mTextViewBoxSw1	 = view.findViewById(R.id.textViewBoxSw1);
	    mTextViewBoxSw2	 = view.findViewById(R.id.textViewBoxSw2);
	    // Setup Yaw Status
	    mTextViewYaw		= view.findViewById(R.id.textViewYaw);
	    mTextViewVyaw		= view.findViewById(R.id.textViewVyaw);
	    mTextViewThrottle	= view.findViewById(R.id.textViewThrottle);
	    
	    // Setup Mode label
	    mTextViewManual		= view.findViewById(R.id.text_manual);
	    mTextViewVelocity	= view.findViewById(R.id.text_velocity);
	    mTextViewPosition	= view.findViewById(R.id.text_position);
	    // Setup manual mode parameter
	    mSeekBarManual		= view.findViewById(R.id.seekbarSliderManual);
	    mTextViewSliderManual = view.findViewById(R.id.textViewSliderManual);
	    // Only the three command sliders get this listener; the two Cur sliders only display
	    // feedback.
	    mSeekBarManual.setOnSeekBarChangeListener(this);
	    // Setup velocity mode parameter
	    mSeekBarVelocity	= view.findViewById(R.id.seekbarSliderVelocity);
	    mTextViewSliderVelocity = view.findViewById(R.id.textViewSliderVelocity);
	    mSeekBarVelocity.setOnSeekBarChangeListener(this);
	    // Setup position mode parameter
	    mSeekBarPosition		= view.findViewById(R.id.seekbarSliderPosition);
	    mTextViewSliderPosition = view.findViewById(R.id.textViewSliderPosition);
	    mSeekBarPosition.setOnSeekBarChangeListener(this);

	    // Setup Velocity Feedback parameter
	    mSeekBarVelocityCur			= view.findViewById(R.id.seekbarSliderVelocityCur);
	    mTextViewSliderVelocityCur	= view.findViewById(R.id.textViewSliderVelocityCur);
	    // Setup Position Feedback parameter
	    mSeekBarPositionCur			= view.findViewById(R.id.seekbarSliderPositionCur);
	    mTextViewSliderPositionCur	= view.findViewById(R.id.textViewSliderPositionCur);
	    
	    // Setup Position mode extend buttons
	    view.findViewById( R.id.buttonZeroReset ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPosMinus ).setOnClickListener( this );
	    view.findViewById( R.id.buttonPosPlus ).setOnClickListener( this );
	    view.findViewById( R.id.buttonStop ).setOnClickListener( this );
	    view.findViewById( R.id.buttonGo ).setOnClickListener( this );
	     
	    // Setup Pairing check button
	    view.findViewById( R.id.buttonPairingCheck ).setOnTouchListener( this );
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// ペアリングチェックスレッド開始
		if( mThread == null ){
			mThread = new OriruThread();
			mThread.start();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// ペアリングチェックスレッド停止
		if( mThread != null ){
			// Setting the flag and then interrupting wakes the thread from its sleep; join waits
			// until run returns, so nothing is sent after the pause.
			mThread.mAbort = true;
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			// Cleared because a finished Thread cannot be started again; the next onResume creates
			// a new one.
			mThread = null;
		}
	}

	
	// ===== Implements of RemoconFragment ===== //
	/** なにか受信した時 */
	@Override
	public void onReceive(final String data) {
		try{
			// Frame layout: 'S', yaw as 3 hex chars (1 to 3), yaw rate as 4 hex chars (4 to 7),
			// throttle as 2 hex chars (8 to 9), six switch chars (10 to 15), mode digit (16) and
			// hold digit (17). A short or malformed frame throws into the empty catch, and views
			// updated before the failing field keep their new values.
			if( data.charAt(0) == 'S' ){
				// Yaw角度
				int yaw = Integer.parseInt(data.substring(1,4),16);
				mTextViewYaw.setText( String.format("%+d°", yaw - 180) );
				// 現在位置表示
				mSeekBarPositionCur.setProgress( yaw * 10000 / 360 );
				mTextViewSliderPositionCur.setText( String.format("%+d°", yaw - 180) );
				// Yaw速度
				short raw_val = (short)Integer.parseInt(data.substring(4,8),16);
				mTextViewVyaw.setText( String.format("%+.0f°/s", raw_val / 100.0F) );
				// 現在速度表示
				mSeekBarVelocityCur.setProgress( (int)(((raw_val / 100.0F) + 90.0F) * 10000.0F / 180.0F) );
				mTextViewSliderVelocityCur.setText( String.format("%+.0f°/s", raw_val / 100.0F) );
				// スロットル
				int throttle = (byte)Integer.parseInt(data.substring(8,10),16);
				mTextViewThrottle.setText( String.format("%+d%%", throttle) );
				// スロットル±100%の場合，赤表示
				if( (throttle == -100) || (throttle == 100) ){
					mTextViewThrottle.setTextColor(Color.RED);
				}else {
					mTextViewThrottle.setTextColor(Color.BLACK);					
				}
				// Limit switch
				SwState( data.charAt(10) == '1', mTextViewLandSw1 );
				SwState( data.charAt(11) == '1', mTextViewLandSw2 );
				SwState( data.charAt(12) == '1', mTextViewLandSw3 );
				SwState( data.charAt(13) == '1', mTextViewLandSw4 );
				SwState( data.charAt(14) == '1', mTextViewBoxSw1 );
				SwState( data.charAt(15) == '1', mTextViewBoxSw2 );
				// 現在の制御モードアクティブ化
				int mode = data.charAt(16) - '0';
				mTextViewManual.setBackgroundColor( (mode == 0) ? Color.YELLOW : 0x00FFFFFF );
				mTextViewVelocity.setBackgroundColor((mode == 1) ? Color.YELLOW : 0x00FFFFFF );
				mTextViewPosition.setBackgroundColor((mode == 2) ? Color.YELLOW : 0x00FFFFFF );
				mCurrentControlMode = mode;
				// Hold / Release 切替
				int hold = data.charAt(17) - '0';
				mButtonHold.setEnabled( hold == 0 );
				mButtonRelease.setEnabled( hold == 1 );
				mButtonForceRelease.setEnabled( hold == 1 );
			}
		}catch( Exception e ){
			
		}
	}

	/** LimitSW */
	private void SwState( boolean sw, TextView label ){
		if( sw ){
			label.setText("●");
			label.setTextColor(Color.RED);
		}else{
			label.setText("○");
			label.setTextColor(Color.BLACK);			
		}		
	}
	
	/** Button click の時 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Hold / Release 切替操作
		if( id == R.id.buttonHold ){
			mConnection.send("CH");
			// The colour panel is shown only by ForceRelease; every other hold, release or LED
			// choice hides it again.
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonRelease ){
			mConnection.send("CR");
			mContainerColor.setVisibility( View.GONE );
		}
		// LED Control
		if( id == R.id.buttonForceRelease ){
			// CFA1 opens the colour choice; a colour button then sends CFB0 to CFB5 and Cancel
			// sends CFA0, each closing the panel.
			mConnection.send("CFA1");
			mContainerColor.setVisibility( View.VISIBLE );
		}
		if( id == R.id.buttonCancel ){
			mConnection.send("CFA0");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonBlue ){
			mConnection.send("CFB0");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonRed ){
			mConnection.send("CFB1");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonPurple ){
			mConnection.send("CFB2");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonGreen ){
			mConnection.send("CFB3");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonYellow ){
			mConnection.send("CFB4");
			mContainerColor.setVisibility( View.GONE );
		}
		if( id == R.id.buttonWhite ){
			mConnection.send("CFB5");
			mContainerColor.setVisibility( View.GONE );
		}
		// Pow-save 
		if( id == R.id.buttonPowerSave0 ){
			mConnection.send("PS0");
		}
		if( id == R.id.buttonPowerSave1 ){
			mConnection.send("PS1");
		}
		if( id == R.id.buttonPowerSave2 ){
			mConnection.send("PS2");
		}
		if( id == R.id.buttonPowerSave3 ){
			mConnection.send("PS3");
		}
		if( id == R.id.buttonPowerSave4 ){
			mConnection.send("PS4");
		}
		if( id == R.id.buttonPowerSave5 ){
			mConnection.send("PS5");
		}
		if( id == R.id.buttonPowerSave6 ){
			mConnection.send("PS6");
		}
		if( id == R.id.buttonPowerSave7 ){
			mConnection.send("PS7");
		}
		// Zero-reset
		if( id == R.id.buttonZeroReset ){
			mConnection.send("RR");
			// 5000 is the centre of the 0 to 10000 range that every slider formula here assumes.
			// setProgress reaches onProgressChanged with fromUser false, so labels update but no
			// RM or RV command is sent.
			mSeekBarManual.setProgress(5000);
			mSeekBarVelocity.setProgress(5000);
			mSeekBarPosition.setProgress(5000);
		}
		// 点目指令
		if( id == R.id.buttonPosMinus ){
			// 角度値デクリメント
			int value = mSeekBarPosition.getProgress() - 138;
			if( value < 0 ) value += 10000;
			mSeekBarPosition.setProgress( value );
			// 位置指令モードの場合，即時PosGo指令
			if( mCurrentControlMode == 2 ){
				// The angle runs from -180 to +180, so 180 + angle fits three hex digits, e.g.
				// progress 7500 gives 90 and sends "RP10E" (270).
				int angle = (mSeekBarPosition.getProgress() - 5000) * 180 / 5000;
				mConnection.send( String.format("RP%03X", 180 + angle) );
			}
		}
		if( id == R.id.buttonPosPlus ){
			// 角度値インクリメント
			int value = mSeekBarPosition.getProgress() + 138;
			// Wraps past the top of the range, e.g. 9950 + 138 = 10088 becomes 88.
			if( value > 10000 ) value -= 10000;
			mSeekBarPosition.setProgress( value );
			// 位置指令モードの場合，即時PosGo指令
			if( mCurrentControlMode == 2 ){
				int angle = (mSeekBarPosition.getProgress() - 5000) * 180 / 5000;
				mConnection.send( String.format("RP%03X", 180 + angle) );
			}
		}
		// 強制停止
		if( id == R.id.buttonStop ){
			// 0x080 = 128 is the neutral value of the manual formula in onProgressChanged
			// (progress 5000 gives 128).
			mConnection.send("RM080");
			mSeekBarManual.setProgress(5000);
		}
		// 目標角度へ移動
		if( id == R.id.buttonGo ){
			// Sends the slider target whatever the current mode is, then centres the manual and
			// velocity sliders.
			int angle = (mSeekBarPosition.getProgress() - 5000) * 180 / 5000;
			mConnection.send( String.format("RP%03X", 180 + angle) );
			mSeekBarManual.setProgress(5000);
			mSeekBarVelocity.setProgress(5000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/** SeekBar の手動変更動作が終了した時 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the manual slider returns to neutral on release; the velocity and position sliders
		// keep their values.
		if( seekBar == mSeekBarManual ) {
			// 前後移動は指を離した時に中立復帰
			mConnection.send("RM080");
			seekBar.setProgress( 5000 );
		}
	}

	/** SeekBar の位置が変わった時 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// マニュアルモード：前後スティック
		if( seekBar == mSeekBarManual ){
			// The label runs from -100 to +100, e.g. progress 7500 gives +50.
			mTextViewSliderManual.setText( String.format("%+d", (progress - 5000) / 50) );
			// Maps progress 0 to 10000 onto 0 to 256, e.g. 7500 gives 2500 * 128 / 5000 + 128 =
			// 192, sent as "RM0C0".
			int move = ((progress - 5000) * 128 / 5000) + 128;
			// Only drags by the user send a command. Centring the velocity slider afterwards keeps
			// manual and velocity commands from both being off-centre.
			if( fromUser ) mConnection.send( String.format("RM%03X", move) );
			mSeekBarVelocity.setProgress( 5000 );
		}
		// 角速度指令モード：前後スティック
		if( seekBar == mSeekBarVelocity ){
			// Maps progress onto -90 to +90 °/s, offset by 90 when sent, e.g. 2500 gives -45 and
			// sends "RV02D" (45).
			int vel = (progress - 5000) * 90 / 5000;
			mTextViewSliderVelocity.setText( String.format("%+d°/s", vel) );
			if( fromUser ) mConnection.send( String.format("RV%03X", 90 + vel) );
			mSeekBarManual.setProgress( 5000 );
		}
		// 点目指令モード
		if( seekBar == mSeekBarPosition ){
			// This slider only updates its label; the target is sent by Go or by the step buttons.
			int angle = (progress - 5000) * 180 / 5000;
			mTextViewSliderPosition.setText( String.format("%+d°", angle) );
		}
	}
	
	
	/** View タッチ時 */
	public boolean onTouch(View v, MotionEvent event) {
		// Press sends PC1 at once, and OriruThread repeats it every 500 ms while the flag stays
		// set. Release or cancel clears the flag first and then sends PC0.
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			mConnection.send("PC1");
			mPairingCheck = true;
		}
		if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
			mPairingCheck = false;
			mConnection.send("PC0");
		}
		// Returning false leaves the event unconsumed, so the button still gets its normal touch
		// handling.
		return false;
	}
	
	
	// ----- Background Thread ----- //
	class OriruThread extends Thread{
		/**
		 * Written by onPause on the UI thread and polled here before each cycle.
		 */
		public boolean mAbort = false;
		public void run(){
			while( !mAbort ){
				
				// ペアリングチェック 0.5秒毎
				if( mPairingCheck ){
					mConnection.send("PC1");
				}
				
				try {
					// The interrupt from onPause ends this sleep early; the exception is ignored
					// and the loop checks mAbort again.
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
		}
	}

}
