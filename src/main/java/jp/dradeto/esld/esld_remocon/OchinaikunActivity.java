/*
 * Android screen that sends short text commands for hatch operations and shows left and right
 * hatch states from received data. onCreate wires eight buttons to this activity. onClick turns
 * the tapped button's view id into a command string through SendCommandMap and sends it on
 * mConnection. onReceive hands incoming data to the UI thread, which turns status digits into
 * labels using HookStateMap.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OchinaikunActivity extends RemoconActivity implements View.OnClickListener {
	// ----- Constants Define ----- //
	private static final int HOOK_STATE_INITIALIZE = 0;
	private static final int HOOK_STATE_UNKNOWN = 1;
	private static final int HOOK_STATE_OPEN = 2;
	private static final int HOOK_STATE_CLOSE = 3;
	private static final int HOOK_STATE_OPENING = 4;
	private static final int HOOK_STATE_CLOSING = 5;
	private static final int HOOK_STATE_ERROR = 9;

	/**
	 * Hatch state codes and their display labels; codes 6 to 8 have no entry.
	 */
	private static Map<Integer, String> HookStateMap = new HashMap<Integer, String>(){
		{
			put( HOOK_STATE_INITIALIZE, "Initialize" );
			put( HOOK_STATE_UNKNOWN, "Unknown" );
			put( HOOK_STATE_OPEN, "Open" );
			put( HOOK_STATE_CLOSE, "Close" );
			put( HOOK_STATE_OPENING, "Opening" );
			put( HOOK_STATE_CLOSING, "Closing" );
			put( HOOK_STATE_ERROR, "Error" );
		}
	};
	
	/**
	 * Keyed by view id, so every button registered in onCreate needs an entry here, or tapping it
	 * sends nothing.
	 */
	private static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>(){
		{
			put( R.id.buttonLeftOpen		, "OL1" );
			put( R.id.buttonLeftClose		, "OL0" );
			put( R.id.buttonRightOpen		, "OR1" );
			put( R.id.buttonRightClose		, "OR0" );
			put( R.id.buttonLeftOnlyOpen	, "OB1" );
			put( R.id.buttonRightOnlyOpen	, "OB2" );
			put( R.id.buttonClose			, "OB0" );
			put( R.id.buttonReset			, "OI" );
		}
	};

	
	// ===== Activityのライフサイクル ===== //
	/** アクティビティの生成時に呼ばれる */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_ochinaikun);
	    // Each id registered here must also be a key of SendCommandMap.
	    findViewById( R.id.buttonLeftOpen ).setOnClickListener( this );
	    findViewById( R.id.buttonLeftClose ).setOnClickListener( this );
	    findViewById( R.id.buttonRightOpen ).setOnClickListener( this );
	    findViewById( R.id.buttonRightClose ).setOnClickListener( this );
	    findViewById( R.id.buttonLeftOnlyOpen ).setOnClickListener( this );
	    findViewById( R.id.buttonRightOnlyOpen ).setOnClickListener( this );
	    findViewById( R.id.buttonClose ).setOnClickListener( this );
	    findViewById( R.id.buttonReset ).setOnClickListener( this );
		}

	
	// ===== Connection ===== //
	/** 接続された時 */
	@Override
	public void onConnect() {
	}
	
	/** なにか受信した時 */
	@Override
	public void onReceive(final String data) {
		// Posted to the UI thread because views may only be changed there; data is final so the
		// runnable can capture it.
		runOnUiThread(new Runnable() {
		
			// Character 1 of data holds the left hatch state digit and character 2 the right one;
			// character 0 is not read here. A side whose digit is missing or not a digit shows ---.
			public void run() {
				//左ハッチ状態表示
				((TextView)findViewById(R.id.textViewLeftState)).setText(hookStateText(HookStateMap, data, 1));
				//右ハッチ状態表示
				((TextView)findViewById(R.id.textViewRightState)).setText(hookStateText(HookStateMap, data, 2));
			}
		});
	}
	
	
	// ===== Widget ===== //
	/** Button click の時 */
	public void onClick(View v) {
		// An id with no entry gives null, and then nothing is sent.
		String command = SendCommandMap.get( v.getId() );
		if( command != null ) mConnection.send(command);
	}
	
	
	// ===== Menu ===== //
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_ochinaikun, menu);
		return true;
	}

	/**
	 * Returns false for every item, so no menu selection is handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

	
	
}
