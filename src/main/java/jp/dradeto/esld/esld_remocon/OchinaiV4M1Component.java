/*
 * A compound view that inflates a fixed layout of arm buttons and reports each press as a
 * direction paired with an operation. Every button is wired to this view's onClick, which looks
 * the button's id up in two parallel tables and hands the pair to the single listener set through
 * setOnClickListener. Nothing is sent to a device from here; the listener decides what each pair
 * means.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class OchinaiV4M1Component extends LinearLayout implements View.OnClickListener
{
	public enum OperateType
	{
		OPEN,
		CLOSE,
		INIT,
		UP_MAX,
		UP_MIDDLE,
		UP_MIN,
		DOWN_MAX,
		DOWN_MIDDLE,
		DOWN_MIN,
		ARM_SPEED,
		PWM_FREQ,
	}

	public enum DirectionType
	{
		LEFT,
		RIGHT,
		BOTH,
	}

	/**
	 * This is separate from View.OnClickListener. The setOnClickListener below takes this type, so
	 * it overloads the View method rather than replacing it, and it does not change how clicks on
	 * this layout itself are handled.
	 */
	public interface OnClickListener
	{
		void onClick(View view, DirectionType direction, OperateType operate);
	}

	private OnClickListener _OnClickListener = null;

	/**
	 * This table and _OperateTable must list the same ids, because onClick ignores a button found
	 * in only one of them. The two Init buttons share the INIT operation and differ only by
	 * direction.
	 */
	private Map<Integer, DirectionType> _DirectionTable = new HashMap<Integer, DirectionType>() {{
		put(R.id.buttonLeftInit, DirectionType.LEFT);
		put(R.id.buttonRightInit, DirectionType.RIGHT);

		put(R.id.buttonCloseBoth, DirectionType.BOTH);
		put(R.id.buttonOpenBoth, DirectionType.BOTH);

		put(R.id.buttonCloseLeft, DirectionType.LEFT);
		put(R.id.buttonOpenLeft, DirectionType.LEFT);
		put(R.id.buttonCloseRight, DirectionType.RIGHT);
		put(R.id.buttonOpenRight, DirectionType.RIGHT);

		put(R.id.buttonLeftUpMax, DirectionType.LEFT);
		put(R.id.buttonLeftDownMax, DirectionType.LEFT);
		put(R.id.buttonLeftUpMiddle, DirectionType.LEFT);
		put(R.id.buttonLeftDownMiddle, DirectionType.LEFT);
		put(R.id.buttonLeftUpMin, DirectionType.LEFT);
		put(R.id.buttonLeftDownMin, DirectionType.LEFT);

		put(R.id.buttonRightUpMin, DirectionType.RIGHT);
		put(R.id.buttonRightDownMin, DirectionType.RIGHT);
		put(R.id.buttonRightUpMiddle, DirectionType.RIGHT);
		put(R.id.buttonRightDownMiddle, DirectionType.RIGHT);
		put(R.id.buttonRightUpMax, DirectionType.RIGHT);
		put(R.id.buttonRightDownMax, DirectionType.RIGHT);
	}};

	private Map<Integer, OperateType> _OperateTable = new HashMap<Integer, OperateType>() {{
		put(R.id.buttonLeftInit, OperateType.INIT);
		put(R.id.buttonRightInit, OperateType.INIT);

		put(R.id.buttonCloseBoth, OperateType.CLOSE);
		put(R.id.buttonOpenBoth, OperateType.OPEN);

		put(R.id.buttonCloseLeft, OperateType.CLOSE);
		put(R.id.buttonOpenLeft, OperateType.OPEN);
		put(R.id.buttonCloseRight, OperateType.CLOSE);
		put(R.id.buttonOpenRight, OperateType.OPEN);

		put(R.id.buttonLeftUpMax, OperateType.UP_MAX);
		put(R.id.buttonLeftDownMax, OperateType.DOWN_MAX);
		put(R.id.buttonLeftUpMiddle, OperateType.UP_MIDDLE);
		put(R.id.buttonLeftDownMiddle, OperateType.DOWN_MIDDLE);
		put(R.id.buttonLeftUpMin, OperateType.UP_MIN);
		put(R.id.buttonLeftDownMin, OperateType.DOWN_MIN);

		put(R.id.buttonRightUpMax, OperateType.UP_MAX);
		put(R.id.buttonRightDownMax, OperateType.DOWN_MAX);
		put(R.id.buttonRightUpMin, OperateType.UP_MIN);
		put(R.id.buttonRightDownMin, OperateType.DOWN_MIN);
		put(R.id.buttonRightUpMiddle, OperateType.UP_MIDDLE);
		put(R.id.buttonRightDownMiddle, OperateType.DOWN_MIDDLE);
	}};

	public OchinaiV4M1Component(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public OchinaiV4M1Component(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public OchinaiV4M1Component(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public void setOnClickListener(OnClickListener listener)
	{
		_OnClickListener = listener;
	}

	/**
	 * Inflating with this view as root attaches the layout's children directly to it, which the
	 * findViewById calls below rely on.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		inflate(context, R.layout.component_ochinai4_1, this);

		// Each of these twenty ids appears in both tables, so every wired button produces a
		// callback.
		findViewById(R.id.buttonLeftInit).setOnClickListener(this);
		findViewById(R.id.buttonRightInit).setOnClickListener(this);

		findViewById(R.id.buttonCloseBoth).setOnClickListener(this);
		findViewById(R.id.buttonOpenBoth).setOnClickListener(this);

		findViewById(R.id.buttonCloseLeft).setOnClickListener(this);
		findViewById(R.id.buttonOpenLeft).setOnClickListener(this);
		findViewById(R.id.buttonCloseRight).setOnClickListener(this);
		findViewById(R.id.buttonOpenRight).setOnClickListener(this);

		findViewById(R.id.buttonLeftUpMax).setOnClickListener(this);
		findViewById(R.id.buttonLeftDownMax).setOnClickListener(this);
		findViewById(R.id.buttonLeftUpMiddle).setOnClickListener(this);
		findViewById(R.id.buttonLeftDownMiddle).setOnClickListener(this);
		findViewById(R.id.buttonLeftUpMin).setOnClickListener(this);
		findViewById(R.id.buttonLeftDownMin).setOnClickListener(this);

		findViewById(R.id.buttonRightUpMin).setOnClickListener(this);
		findViewById(R.id.buttonRightDownMin).setOnClickListener(this);
		findViewById(R.id.buttonRightUpMiddle).setOnClickListener(this);
		findViewById(R.id.buttonRightDownMiddle).setOnClickListener(this);
		findViewById(R.id.buttonRightUpMax).setOnClickListener(this);
		findViewById(R.id.buttonRightDownMax).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		DirectionType dir;
		OperateType ope;

		dir = _DirectionTable.get(v.getId());
		ope = _OperateTable.get(v.getId());

		// Ids missing from either table are dropped here, before the listener is touched.
		if((dir == null) || (ope == null))
			return;

		// A listener must be set before the first press; with none set, this call throws
		// NullPointerException.
		_OnClickListener.onClick(this, dir, ope);
	}
}
