/*
 * Sound control screen: four play buttons ask the remote side to play sounds 0 to 3 at the volume
 * set on a seek bar, and a stop button sends sound.stop. The seek bar position is read at each
 * click and scaled to a fraction for the command. Incoming messages are ignored.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class DroneSoundFragment extends RemoconFragment implements View.OnClickListener {
	private SeekBar mVolumeSeekBar = null;
	/**
	 * The seek bar runs from 0 to this value, and dividing its progress by it gives a volume from
	 * 0.0 to 1.0.
	 */
	private final int VOLUME_MAX = 1000;

	public DroneSoundFragment(Connection connection) {
		super(connection);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drone_sound, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//ボタンの参照を取得
		view.findViewById(R.id.play1_button).setOnClickListener(this);
		view.findViewById(R.id.play2_button).setOnClickListener(this);
		view.findViewById(R.id.play3_button).setOnClickListener(this);
		view.findViewById(R.id.play4_button).setOnClickListener(this);
		view.findViewById(R.id.stop_button).setOnClickListener(this);
		
		// ＳｅｅｋＢａｒの設定       
		mVolumeSeekBar      = view.findViewById(R.id.volume_seekBar);
		mVolumeSeekBar.setMax(VOLUME_MAX);
		// Starts at the midpoint, so a play sent before the bar is moved has volume 0.5.
		mVolumeSeekBar.setProgress(500);
	}
	
	@Override
	public void onReceive(String message) {
		
	}


	@Override
	public void onReceiveJson(JSONObject message) {
	}
	
	void send_soundplay(int no) {
		JSONObject j = new JSONObject();
		try {
			int pgs = mVolumeSeekBar.getProgress();
			// Both operands are cast to double so the division is not integer division, which
			// would give 0 for any progress under 1000. For example, 250 becomes 0.25.
			double vol = ((double)pgs / (double)VOLUME_MAX);
			j.put("command", "sound.play");
			j.put("volume", vol);
			j.put("no", no);
			mConnection.sendJson(j, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	void send_soundstop() {
		JSONObject j = new JSONObject();
		try {
			j.put("command", "sound.stop");
			mConnection.sendJson(j, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Buttons map to zero-based sound numbers: play1 sends 0 and play4 sends 3.
		case R.id.play1_button:
			send_soundplay(0);
			break;
		case R.id.play2_button:
			send_soundplay(1);
			break;
		case R.id.play3_button:
			send_soundplay(2);
			break;
		case R.id.play4_button:
			send_soundplay(3);
			break;
		case R.id.stop_button:
			send_soundstop();
			break;
		}
	}
	
}
