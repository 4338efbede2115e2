/*
 * Drone status screen: each incoming JSON message is turned into a multi-line text summary of
 * counter, time, state, attitude, speed, GPS, RTK, localization and two ESC entries, followed by
 * the raw JSON. Missing fields fall back to opt defaults, so partial messages still render. The
 * mark button sends log.setmark with a running number and shows it in a toast.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DroneStateFragment extends RemoconFragment implements View.OnClickListener {

	private TextView textView;
	/**
	 * Next mark number. It starts at 0 and rises by one only after the send and the toast, so a
	 * JSONException from put leaves it unchanged.
	 */
	private int mark_number = 0;

	public DroneStateFragment(Connection connection) {
		super(connection);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drone_state, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textView = view.findViewById(R.id.text01);
		// マークボタンの追加
		view.findViewById(R.id.markbutton).setOnClickListener(this);   
	}
	
	@Override
	public void onReceive(String message) {
		
	}


	@Override
	public void onReceiveJson(JSONObject message) {
		String str = "";
		try {
			// Missing counter or state shows as -1.
			int counter = message.optInt("counter", -1) ;
			str += "#" + counter + "\n";
			str += (message.optString("time")) + "\n";
			
			int state = message.optInt("state", -1);
			str += "state= " + state + "\n";
			JSONObject ori = message.optJSONObject("attitude");
			if (ori != null) {
				// The -999 defaults still pass through toDegrees, so a missing angle prints as
				// -57238°.
				double pitch = ori.optDouble("pitch", -999);
				double roll = ori.optDouble("roll", -999);
				double yaw = ori.optDouble("yaw", -999);
				// Angles are read as radians. For example, 0.5236 prints as "30°".
				str += String.format("pitch:%.0f°, ", Math.toDegrees(pitch));
				str += String.format("roll:%.0f°, ", Math.toDegrees(roll));
				str += String.format("yaw:%.0f°", Math.toDegrees(yaw));
				str += "\n";
				  
				// 車体
				double vx = ori.optDouble("vx", 0);
				// m/s times 3.6 gives km/h. A vx of -5 prints "5.00[m/s] (18[km/h])", because abs
				// drops the sign.
				double km_h = Math.abs(vx) * 3600.0 / 1000.0;
				str += String.format("%.2f[m/s] (%.0f[km/h])", Math.abs(vx), km_h);
				str += "\n";
			}
			   
			str += "GPS : ";
			JSONObject gps = message.optJSONObject("gps");
			if (gps != null) {
				int acc = gps.optInt("accuracy", 0);
				str += String.format("acc=%d ", acc);
				// Coordinates print only when accuracy is at least 1. A missing accuracy defaults
				// to 0, so only "acc=0" appears.
				if (acc >= 1) {
					// optDouble without a default yields NaN when the key is missing, and it
					// prints as NaN.
					double lat = gps.optDouble("lat");
					double lng = gps.optDouble("lon");
					str += String.format("lat=%.5f lon=%.5f", lat, lng);
				}
			}		
			str += "\n";

			str += "RTK : ";
			JSONObject rtk = message.optJSONObject("rtk");
			if (rtk != null) {
				int acc = rtk.optInt("accuracy", 0);
				str += String.format("acc=%d ", acc);
				if (acc >= 1) {
					double lat = rtk.optDouble("lat");
					double lng = rtk.optDouble("lon");
					str += String.format("lat=%.5f lon=%.5f", lat, lng);
				}
			}
			str += "\n";
			
			str += "Localization : ";
			JSONObject loc = message.optJSONObject("localization");
			if (loc != null) {
				// A missing position or max_speed prints as NaN.
				double pos = loc.optDouble("position");
				double speed = loc.optDouble("max_speed");
				str += String.format("pos=%.5f speed=%.5f", pos, speed);
			}
			str += "\n";
			// Reads two ESC entries, at indices 0 and 1. The do/while(false) lets a break skip one
			// entry's details, an absent one included, while still ending its line.
			for(int i=0;i<2;++i) {
				str += "ESC" + i + " : ";
				do {
					JSONArray vesc = message.optJSONArray("vesc");
					if (vesc == null) {
						break;
					}
					JSONObject ob = vesc.optJSONObject(i);
					if (ob == null) {
						break;
					}
					int erpm=ob.optInt("erpm");
					int tacho=ob.optInt("tacho");
					double v_batt=ob.optDouble("v_batt");
					double i_batt=ob.optDouble("i_batt");
					double i_motor=ob.optDouble("i_motor");
					double temp_fet=ob.optDouble("temp_fet");
					double throttle=ob.optDouble("duty");
					double e_dis=ob.optDouble("e_dis");
					double e_chg=ob.optDouble("e_chg");
					// Duty is scaled to percent and truncated by the cast, so 0.257 prints " 25%"
					// padded to three digits.
					str += String.format("%3d%% %derpm %d %.1fA %.1f℃\n", (int)(throttle*100), erpm,tacho,i_motor,temp_fet);
					// The ESC index is joined into the format string itself, so the line reads
					// like "ESC1(BATT):…".
					str += String.format("ESC" + i + "(BATT):%.1fV,%.1fA  SUM(%.1fmWh - %.1fmWh]", v_batt, i_batt, e_dis, e_chg);
				} while(false);
				str += "\n";
			}
			// The raw message follows a blank line, so every field, including ones not summarised
			// above, stays visible.
			str += "\n\n";
			str += message.toString();
		}catch(Exception e){
			
		}
		// This runs even if building the text threw, so the view shows whatever was built up to
		// that point.
		textView.setText(str);

	}


	@Override
	public void onClick(View v) {
		// Only the mark button is registered, so every click sends a mark.
		JSONObject json = new JSONObject();
		try {
			json.put("command", "log.setmark");
			json.put("mark", mark_number);
			mConnection.sendJson(json, false);
			// The toast uses the connection's context because the fragment does not keep one of
			// its own.
			Toast.makeText(mConnection.mContext, "mark " + mark_number, Toast.LENGTH_SHORT).show();
			mark_number+=1;
		} catch (JSONException e) {
			
		}  
	}
	
}
