/*
 * Turns one arm's numeric state and stop-position codes into label text and a text colour. States
 * with the 128 bit set show an error name taken from the low seven bits, in the error colour. The
 * stop state shows the stop position instead of the state name. Any other state shows its name. An
 * unmapped state name falls back to "---", and an unmapped colour falls back to black.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class OchinaiV3TextView extends AppCompatTextView
{
	private static final int ARM_POSITION_OPEN = 0;
	private static final int ARM_POSITION_CLOSE = 1;
	private static final int ARM_POSITION_OTHER = 255;

	public static final int ARM_STATE_INITIALIZE = 0;
	public static final int ARM_STATE_STOP = 1;
	public static final int ARM_STATE_STRAIN = 2;
	public static final int ARM_STATE_UNLOCK = 3;
	public static final int ARM_STATE_MOVE = 4;
	public static final int ARM_STATE_LOCK = 5;
	public static final int ARM_STATE_ERROR = 128;

	private static final int ARM_ERROR_ICS = 1;
	private static final int ARM_ERROR_I2C = 127;
	private static final int ARM_ERROR_MOVING = 2;
	private static final int ARM_ERROR_NOT_ACHIEVED = 3;
	private static final int ARM_ERROR_MOVE_LOCK = 4;

	protected static Map<Integer, String> ArmStateMap = new HashMap<Integer, String>() {{
		put(ARM_STATE_INITIALIZE, "Initialize");
		put(ARM_STATE_STOP, "Stop");
		put(ARM_STATE_STRAIN, "Strain");
		put(ARM_STATE_UNLOCK, "Unlock");
		put(ARM_STATE_MOVE, "Move");
		put(ARM_STATE_LOCK, "Lock");
		put(ARM_STATE_ERROR, "Error");
	}};

	private static Map<Integer, String> ArmPositionMap = new HashMap<Integer, String>() {{
		put(ARM_POSITION_OPEN, "Open");
		put(ARM_POSITION_CLOSE, "Close");
		put(ARM_POSITION_OTHER, "Other");
	}};

	private static Map<Integer, String> ArmErrorMap = new HashMap<Integer, String>() {{
		put(ARM_ERROR_I2C, "I2C Error");
		put(ARM_ERROR_ICS, "ICS Error");
		put(ARM_ERROR_MOVING, "Detect Move");
		put(ARM_ERROR_NOT_ACHIEVED, "Not Achieved");
		put(ARM_ERROR_MOVE_LOCK, "Move lock");
	}};

	/**
	 * This colour table is per instance, unlike the name tables, and states 2 to 5 share one
	 * colour.
	 */
	protected Map<Integer, Integer> mStateColorTable = new HashMap<Integer, Integer>() {{
		put(ARM_STATE_INITIALIZE, Color.RED);
		put(ARM_STATE_STOP, Color.BLUE);
		put(ARM_STATE_STRAIN, Color.CYAN);
		put(ARM_STATE_UNLOCK, Color.CYAN);
		put(ARM_STATE_MOVE, Color.CYAN);
		put(ARM_STATE_LOCK, Color.CYAN);
		put(ARM_STATE_ERROR, Color.RED);
	}};

    public OchinaiV3TextView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
    
    public void setStateText(int state, int stop_pos)
    {
		String state_str, pos_str;
		Integer state_color;

		state_str = OchinaiV3TextView.ArmStateMap.get(state);
		if(state_str == null)
			state_str = "---";

		// Tests the top bit, so every value from 128 to 255 counts as an error whatever the state
		// map holds. For example, 129 masks to 1 ("ICS Error"), 255 masks to 127 ("I2C Error"),
		// and 128 alone masks to 0, which shows "Unknown Error".
		if((state & ARM_STATE_ERROR) == ARM_STATE_ERROR)
		{
			// Has error.
			state_str = OchinaiV3TextView.ArmErrorMap.get(state & (~ARM_STATE_ERROR));
			if(state_str == null)
				state_str = "Unknown Error";

			state_color = mStateColorTable.get(ARM_STATE_ERROR);
		}
		else if(state == ARM_STATE_STOP)
		{
			// In the stop state the position replaces the state name. Positions 0 and 1 take the
			// stop colour, 255 reads "Other" in red, and any other code reads "Unknown Position"
			// in red.
			pos_str = OchinaiV3TextView.ArmPositionMap.get(stop_pos);
			if(pos_str == null)
			{
				pos_str = "Unknown Position";
				state_color = Color.RED;
			}
			else if(stop_pos == ARM_POSITION_OTHER)
				state_color = Color.RED;
			else
				state_color = mStateColorTable.get(state);

			state_str = pos_str;
		}
		else{
			state_color = mStateColorTable.get(state);
		}

		super.setText(state_str);
		// A state with no colour entry, such as 6, is drawn in black.
		super.setTextColor(state_color == null ? Color.BLACK : state_color);
    }
}
