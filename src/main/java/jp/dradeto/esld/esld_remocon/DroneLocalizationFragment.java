/*
 * Remote-control screen for localization: it sends map-selection and position commands to the
 * connected device and shows the latest localization data it receives. onViewCreated binds five
 * buttons to onClick and keeps the text view for onReceiveJson. Each click builds a small JSON
 * command and passes it to mConnection.sendJson.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class DroneLocalizationFragment extends RemoconFragment implements View.OnClickListener {

	private TextView textView;
	private int mark_number = 0;

	public DroneLocalizationFragment(Connection connection) {
		super(connection);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drone_localization, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// textView is assigned only here, so an onReceiveJson call before the view exists would
		// throw at setText.
		textView = view.findViewById(R.id.text01);
		// All five buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		view.findViewById(R.id.buttonSelectMap1).setOnClickListener(this);
		view.findViewById(R.id.buttonSelectMap2).setOnClickListener(this);
		view.findViewById(R.id.buttonUnselectMap).setOnClickListener(this);
		view.findViewById(R.id.buttonSetPosition1).setOnClickListener(this);
		view.findViewById(R.id.buttonSetPosition2).setOnClickListener(this);
	}
	
	@Override
	public void onReceive(String message) {
		
	}


	@Override
	public void onReceiveJson(JSONObject message) {
		// The text is rebuilt for every message and replaces the old one. A message without
		// "localization" leaves only a newline.
		String str = "";
		try{
			// optJSONObject returns null, not an exception, when the key is absent or is not an
			// object.
			JSONObject loc = message.optJSONObject("localization");
			if (loc != null) {
				str += loc.toString();
			}
			str += "\n";
		}catch(Exception e){
			
		}
		textView.setText(str);

	}


	@Override
	public void onClick(View v) {
		// The two select buttons differ only in map name. Both send the revision as the string
		// "1".
		if (v.getId()==R.id.buttonSelectMap1) {
			JSONObject json = new JSONObject();
			try {
				json.put("command", "localization.select_map");
				json.put("name", "izu_main"); 
				json.put("revision", "1");
				mConnection.sendJson(json, false);
			} catch (JSONException e) {
				
			}  
		}
		
		if (v.getId()==R.id.buttonSelectMap2) {
			JSONObject json = new JSONObject();
			try {
				json.put("command", "localization.select_map");
				json.put("name", "izu_loop1"); 
				json.put("revision", "1");
				mConnection.sendJson(json, false);
			} catch (JSONException e) {
				
			}  
		}
		if (v.getId()==R.id.buttonUnselectMap) {
			JSONObject json = new JSONObject();
			try {
				json.put("command", "localization.unselect_map");
				mConnection.sendJson(json, false);
			} catch (JSONException e) {
				
			}  
		}
		
		if (v.getId()==R.id.buttonSetPosition1) {
			JSONObject json = new JSONObject();
			try {
				// With tracking true the command carries a fixed position. The second set-position
				// button sends tracking false with no position.
				json.put("command", "localization.set_position");
				json.put("tracking", true);
				json.put("position", 123.456);
				mConnection.sendJson(json, false);
			} catch (JSONException e) {
				
			}  
		}
		if (v.getId()==R.id.buttonSetPosition2) {
			JSONObject json = new JSONObject();
			try {
				json.put("command", "localization.set_position");
				json.put("tracking", false);
				mConnection.sendJson(json, false);
			} catch (JSONException e) {
				
			}  
		}
	}
}
