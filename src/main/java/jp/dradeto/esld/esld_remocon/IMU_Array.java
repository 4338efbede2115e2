/*
 * Keeps a fixed-size ring buffer of float samples and draws them as a line graph from oldest to
 * newest, with zero at the canvas's vertical middle, max_val at the bottom edge and -max_val at
 * the top.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Canvas;
import android.graphics.Paint;

class IMU_Array {

    private float[] vals;
    private int p = 0;
    private float max_val;
    private Paint paint;

    public IMU_Array(int _array_size, float _max_val, int color) {
        vals = new float[_array_size];
        max_val = _max_val;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void add(String data) {
        // Skips the first two characters and parses the rest; a remainder that is not a number
        // throws NumberFormatException.
        add(Float.parseFloat(data.substring(2)));
    }

    public void add(float v) {
        // p is the next slot to overwrite, so after wrapping it also marks the oldest sample; with
        // size 4, four adds bring p back to 0.
        vals[p++] = v;
        p %= vals.length;
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < vals.length-1; i++) {
            // Starting at p walks oldest to newest; each segment spans one pixel, so the graph is
            // length-1 pixels wide.
            int s = (p + i) % vals.length;
            int e = (p + i + 1) % vals.length;
            draw_line(canvas, i, s, e);
        }
    }

    public void draw_line(Canvas canvas, int x, int s, int e) {
        float sx = (float) x;
        float ex = (float) (x + 1);
        // Integer division happens before the float conversion, so a height of 101 gives 50.
        float half_height = canvas.getHeight() / 2;
        float sy = half_height + vals[s] / max_val * half_height;
        float ey = half_height + vals[e] / max_val * half_height;
        canvas.drawLine(sx, sy, ex, ey, paint);
    }
}
