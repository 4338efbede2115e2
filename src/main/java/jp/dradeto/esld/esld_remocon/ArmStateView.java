/*
 * Shows a hook's state as a filled rectangle whose colour comes from a fixed state-to-colour
 * table. Callers pass a HookStatusEnum to RedrawByState, which stores the colour and invalidates
 * the view; onDraw then paints a black border and fills the inside with the stored colour.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ArmStateView extends View {

    public enum HookStatusEnum {
        INITIALIZE(0),
        UNKNOWN(1),
        OPEN(2),
        CLOSE(3),
        OPENING(4),
        CLOSING(5),
        DISCONNECT(7),
        ERROR(9);

        int id = 0;
        HookStatusEnum(int n) {
            id = n;
        }
        public int getInt() {
            return(id);
        }

        /**
         * Linear search over the constants by id; an id with no constant, such as 6 or 8, gives
         * null.
         */
        public static HookStatusEnum getStatus(int num) {
            HookStatusEnum[] status = HookStatusEnum.values();
            for (HookStatusEnum state : status) {
                if (state.getInt() == num) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * DISCONNECT is black, the same as the border, so a disconnected view shows as one solid black
     * block.
     */
    private Map<HookStatusEnum, Integer> mStateColorTable = new HashMap<HookStatusEnum, Integer>() {
        {
            put(HookStatusEnum.INITIALIZE, Color.RED);
            put(HookStatusEnum.UNKNOWN, Color.RED);
            put(HookStatusEnum.OPEN, Color.BLUE);
            put(HookStatusEnum.CLOSE, Color.WHITE);
            put(HookStatusEnum.OPENING, Color.YELLOW);
            put(HookStatusEnum.CLOSING, Color.YELLOW);
            put(HookStatusEnum.ERROR , Color.RED);
            put(HookStatusEnum.DISCONNECT, Color.BLACK);
        }
    };

    private Paint mPaint = new Paint();

    private int mColor = Color.BLACK;


    public ArmStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or unmapped status returns early, so the last colour drawn stays on screen.
     */
    public void RedrawByState(HookStatusEnum status) {
        Integer c = mStateColorTable.get(status);
        if (c == null) return;

        mColor = c;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);
        // The 10-pixel stroke is centred on the view's edge, so about 5 pixels of it fall inside;
        // the fill below starts 5 pixels in to meet it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(5, 5, getWidth() - 5, getHeight() - 5, mPaint);
    }
}
