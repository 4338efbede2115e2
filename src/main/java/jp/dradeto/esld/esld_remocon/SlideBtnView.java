/*
 * A horizontal slide switch built on a SeekBar whose thumb rests at progress 100, with a close
 * label or image on one half and an open one on the other. A drag counts only once the thumb is
 * picked up strictly between 84 and 116. Released at 0 or at the bar's maximum, it tints that half
 * green, fires performClick on the matching hidden button, and snaps back to 100. Per-side enable
 * flags block drags toward a disabled end and grey that half; the thumb bitmap and side images are
 * rebuilt when those flags, the height or the images change. redraw, run on layout changes, keeps
 * halves, labels and thumb sized to the bar's measured height.
 */
package jp.dradeto.esld.esld_remocon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class SlideBtnView extends LinearLayout {
    private String TAG = "SlideBtnView";
    /**
     * Background layers. 0 greys when both sides are off, 1 is the close half and 2 the open half.
     * 1 and 2 turn green at their end and light grey while their side is disabled.
     */
    private LinearLayout mLinearLayout0;
    private LinearLayout mLinearLayout1;
    private LinearLayout mLinearLayout2;
    /**
     * Holds the two hidden end buttons added in the constructor; its layout changes trigger
     * redraw.
     */
    private LinearLayout mLinearLayout;

    /**
     * Buttons kept GONE that carry an id and click listeners; releasing the thumb at 0 clicks this
     * one.
     */
    private Button mButtonClose;
    private TextView mTextClose;
    private ImageView mImageView1;
    /**
     * Drawable resource id for the close side, 0 when none; images are drawn only when both this
     * and mImage2 are positive.
     */
    private int mImage1;
    private Button mButtonOpen;
    private TextView mTextOpen;
    private ImageView mImageView2;
    private int mImage2;
    private SeekBar mSeekBar;
    /**
     * True from the moment the thumb is picked up near the centre until the touch ends; until then
     * any progress change is snapped back to 100.
     */
    private boolean mIsLet = false;
    /**
     * Progress at which the thumb was picked up. Later progress below it counts as moving toward
     * close, above it toward open.
     */
    private int mLetPos;

    /**
     * Kept as text with a unit such as "40dp"; only the leading number is read, as dp.
     */
    private String  mBtnHeight;
    private String  mTextSize;
    private boolean mEnable1;
    private boolean mEnable2;
    /**
     * Shape name for createThumb: Rect, RoundSquare, Oval, Circle or Square. Any other value, the
     * default RoundRect included, gives a rounded rectangle.
     */
    private String  mThumbType;
    private int     mThumbColor;

    /**
     * Last rendered side images, each half the bar wide and as tall as the bar.
     */
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;

    public SlideBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // inflate
        View view = inflate(context, R.layout.slider_btn, this);
        mTextClose = findViewById(R.id.textClose);
        mTextOpen  = findViewById(R.id.textOpen);
        mImageView1  = findViewById(R.id.imageView1);
        mImageView2  = findViewById(R.id.imageView2);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideBtnView);

        if (a.getString(R.styleable.SlideBtnView_text1) != null) {
            mTextClose.setText(a.getString(R.styleable.SlideBtnView_text1));
        }
        else {
            mTextClose.setText("Close");
        }

        if (a.getString(R.styleable.SlideBtnView_text2) != null) {
            mTextOpen.setText(a.getString(R.styleable.SlideBtnView_text2));
        }
        else {
            mTextOpen.setText("Open");
        }

        mEnable1 = a.getBoolean(R.styleable.SlideBtnView_enable1, true);
        mEnable2 = a.getBoolean(R.styleable.SlideBtnView_enable2, true);

        mTextSize = a.getString(R.styleable.SlideBtnView_textSize);
        if (mTextSize == null) mTextSize = "30dp";
        // parseDp drops the unit, and TextView.setTextSize(float) takes the number as sp, so
        // "30dp" gives 30 sp. Unlike setBtnTextSize, no 6..30 clamp is applied here.
        mTextClose.setTextSize(parseDp(mTextSize, 30));
        mTextOpen.setTextSize(parseDp(mTextSize, 30));

        mImage1 = a.getResourceId(R.styleable.SlideBtnView_image1, 0);
        // A nonzero image id hides the label and shows the image view. The bitmap itself is drawn
        // later by redraw, once the bar has a size.
        if (mImage1 != 0) {
            mTextClose.setVisibility(View.GONE);
            mImageView1.setVisibility(View.VISIBLE);
        }
        mImage2 = a.getResourceId(R.styleable.SlideBtnView_image2, 0);
        if (mImage2 != 0) {
            mTextOpen.setVisibility(View.GONE);
            mImageView2.setVisibility(View.VISIBLE);
        }

        mBtnHeight = a.getString(R.styleable.SlideBtnView_btnHeight);
        if (mBtnHeight == null) mBtnHeight = "40dp";

        mThumbType = a.getString(R.styleable.SlideBtnView_thumbType);
        if (mThumbType == null) mThumbType = "RoundRect";
        mThumbColor = a.getInteger(R.styleable.SlideBtnView_thumbColor, Color.WHITE);

        // With no endButton attribute the hidden buttons get R.id.buttonClose / R.id.buttonOpen.
        // performClick later runs whatever click listener is set on them, and a caller can reach
        // them through that id.
        mButtonClose = new Button(context);
        mButtonClose.setId(a.getResourceId(R.styleable.SlideBtnView_endButton1, R.id.buttonClose));
        mButtonClose.setVisibility(View.GONE);
        mButtonOpen = new Button(context);
        mButtonOpen.setId(a.getResourceId(R.styleable.SlideBtnView_endButton2, R.id.buttonOpen));
        mButtonOpen.setVisibility(View.GONE);
        a.recycle();

        mLinearLayout0 = view.findViewById(R.id.slideLinearLayout0);
        mLinearLayout1 = view.findViewById(R.id.slideLinearLayout1);
        mLinearLayout2 = view.findViewById(R.id.slideLinearLayout2);
        mLinearLayout = view.findViewById(R.id.slideLinearLayout);
        mLinearLayout.addView(mButtonClose);
        mLinearLayout.addView(mButtonOpen);
        // The listener reads mSeekBar, which is assigned just below. It runs only on layout, after
        // the constructor, and calls redraw when layer 0's bottom no longer matches the bar's
        // measured height.
        mLinearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mSeekBar.getHeight() > 0) {
                    if (mLinearLayout0.getBottom() != mSeekBar.getHeight()) {
                        redraw();
                    }
                }
            }
        });
        mSeekBar = view.findViewById(R.id.SeekBar);
        // 100 is the rest position used by the centre window and by every snap-back. The progress
        // track is made transparent so only the thumb and the stroked background show.
        mSeekBar.setProgress(100);
        mSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSeekBar.setThumb(createThumb());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Once grabbed, movement from mLetPos toward a disabled side snaps back to 100.
                // Example: grabbed at 95 with close disabled, a move to 90 gives 95 > 90 and
                // returns to 100, while a move to 110 passes.
                if(mIsLet) {
                    if(!mEnable1 && mLetPos > mSeekBar.getProgress()) {
                        mSeekBar.setProgress(100);
                    }
                    else
                    if(!mEnable2 && mLetPos < mSeekBar.getProgress()) {
                        mSeekBar.setProgress(100);
                    }
                    else {
                        // Reaching either end tints that half green while the finger is still
                        // down; in between, both halves return to their idle look.
                        if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                            mLinearLayout2.setBackground(createBkDrawable(Color.GREEN));
                        } else if (mSeekBar.getProgress() == 0) {
                            mLinearLayout1.setBackground(createBkDrawable(Color.GREEN));
                        } else {
                            if (!mEnable1) {
                                mLinearLayout1.setBackgroundColor(Color.LTGRAY);
                            } else {
                                mLinearLayout1.setBackgroundColor(Color.TRANSPARENT);
                            }
                            if (!mEnable2) {
                                mLinearLayout2.setBackgroundColor(Color.LTGRAY);
                            } else {
                                mLinearLayout2.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                }
                else {
                    // sliding is only allowed once the thumb is grabbed near the center
                    if (mSeekBar.getProgress() != 100) {
                        // The bounds are exclusive, so 85..115 grab. The setProgress(100) below
                        // changes progress and so re-enters this listener, by then with mIsLet
                        // possibly true.
                        if (84 < mSeekBar.getProgress() && mSeekBar.getProgress() < 116) {
                            mIsLet = true;
                            mLetPos = mSeekBar.getProgress();
                        }
                    }
                    mSeekBar.setProgress(100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch() :" +mSeekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch() :" +mSeekBar.getProgress());
                // An end counts only when the touch is released exactly at 0 or at getMax(); any
                // other release just snaps back without a click.
                if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                    mLinearLayout2.setBackground(createBkDrawable(Color.GREEN));
                    mButtonOpen.performClick();
                }
                else if(mSeekBar.getProgress() == 0){
                    mLinearLayout1.setBackground(createBkDrawable(Color.GREEN));
                    mButtonClose.performClick();
                }
                // Snapping to 100 while mIsLet is still true re-enters onProgressChanged. mIsLet
                // is cleared only after that, and mLetPos is reset to the rest position.
                mSeekBar.setProgress(100);
                if (!mEnable1) {
                    mLinearLayout1.setBackgroundColor(Color.LTGRAY);
                }
                else {
                    mLinearLayout1.setBackgroundColor(Color.TRANSPARENT);
                }
                if (!mEnable2) {
                    mLinearLayout2.setBackgroundColor(Color.LTGRAY);
                }
                else {
                    mLinearLayout2.setBackgroundColor(Color.TRANSPARENT);
                }

                mIsLet = false;
                mLetPos = mSeekBar.getProgress();
            }
        });

        // With both sides off the bar itself is disabled. Otherwise it stays enabled and only the
        // per-side checks in the listener restrict it.
        if (!mEnable1 && !mEnable2) {
            mSeekBar.setEnabled(false);
            mLinearLayout0.setBackground(createBkDrawable(Color.LTGRAY));
            mSeekBar.setBackground(createBkStrokeDrawable(Color.LTGRAY));
        }
        else {
            mSeekBar.setEnabled(true);
            mLinearLayout0.setBackgroundColor(Color.TRANSPARENT);
            mSeekBar.setBackground(createBkStrokeDrawable(Color.BLACK));
        }

        if (!mEnable1) {
            mLinearLayout1.setBackgroundColor(Color.LTGRAY);
        }
        else {
            mLinearLayout1.setBackgroundColor(Color.TRANSPARENT);
        }
        if (!mEnable2) {
            mLinearLayout2.setBackgroundColor(Color.LTGRAY);
        }
        else {
            mLinearLayout2.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSizeChanged( int xNew, int yNew, int xOld, int yOld) {
        // Only logs; sizing is handled through the layout-change listener and redraw.
        Log.d(TAG, "onSizeChanged() xNew=" + xNew + ", yNew=" + yNew);
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Applies one flag to both sides; each setter returns early when its flag is unchanged.
        super.setEnabled(enabled);
        setEnable1(enabled);
        setEnable2(enabled);
    }

    /**
     * Used for the dp/px conversions, which need the display metrics.
     */
    private Context mContext;

    public void setEnable1(boolean enable) {
        if (mEnable1 == enable) return;
        mEnable1 = enable;
        // The thumb is rebuilt because createThumb draws a faded outline with no inner fill only
        // when both flags are off.
        mSeekBar.setThumb(createThumb());

        // Before the bar is laid out the images wait for redraw, which draws them with this state.
        if(mImage1 > 0 && mImage2 > 0 && mSeekBar.getWidth() > 0 && mSeekBar.getHeight() > 0) {
            setImage1(mImage1, mImage2, 50);
            setImage2(mImage2, mImage1, 50);
        }

        if (!mEnable1) {
            mLinearLayout1.setBackground(createBkDrawable(Color.LTGRAY));
            // withAlpha takes 0..255, so 50 dims the label, and 100, the enabled level, is itself
            // partly transparent.
            mTextClose.setTextColor(mTextClose.getTextColors().withAlpha(50));
        }
        else {
            mLinearLayout1.setBackgroundColor(Color.TRANSPARENT);
            mTextClose.setTextColor(mTextClose.getTextColors().withAlpha(100));
        }

        if (!mEnable1 && !mEnable2) {
            mSeekBar.setEnabled(false);
            mLinearLayout0.setBackground(createBkDrawable(Color.LTGRAY));
            mSeekBar.setBackground(createBkStrokeDrawable(Color.LTGRAY));
        }
        else {
            mSeekBar.setEnabled(true);
            mLinearLayout0.setBackgroundColor(Color.TRANSPARENT);
            mSeekBar.setBackground(createBkStrokeDrawable(Color.BLACK));
        }
    }

    public void setEnable2(boolean enable) {
        if (mEnable2 == enable) return;
        mEnable2 = enable;

        mSeekBar.setThumb(createThumb());

        if(mImage1 > 0 && mImage2 > 0 && mSeekBar.getWidth() > 0 && mSeekBar.getHeight() > 0) {
            setImage1(mImage1, mImage2, 50);
            setImage2(mImage2, mImage1, 50);
        }

        // Same steps as setEnable1, applied to the open half and its label.
        if (!mEnable2) {
            mLinearLayout2.setBackgroundColor(Color.LTGRAY);
            mTextOpen.setTextColor(mTextOpen.getTextColors().withAlpha(50));
        }
        else {
            mLinearLayout2.setBackgroundColor(Color.TRANSPARENT);
            mTextOpen.setTextColor(mTextOpen.getTextColors().withAlpha(100));
        }

        if (!mEnable1 && !mEnable2) {
            mSeekBar.setEnabled(false);
            mLinearLayout0.setBackground(createBkDrawable(Color.LTGRAY));
            mSeekBar.setBackground(createBkStrokeDrawable(Color.LTGRAY));
        }
        else {
            mSeekBar.setEnabled(true);
            mLinearLayout0.setBackgroundColor(Color.TRANSPARENT);
            mSeekBar.setBackground(createBkStrokeDrawable(Color.BLACK));
        }
    }

    public void setBtnHeight(String height) {
        if (mBtnHeight != height) {
            mBtnHeight = height;
            // The new height in px, 40dp if unparsable, is set as the bar's bottom directly,
            // without a layout pass.
            int h = (int) SlideBtnView.convertDp2Px(height, mContext, 40);
            mSeekBar.setBottom(h);
            // The thumb is as tall as mBtnHeight, so the rebuilt one sets the bar's height.
            mSeekBar.setThumb(createThumb());
        }
    }

    public void setBtnTextSize(String size) {
        if (mTextSize != size) {
            mTextSize = size;
            // The unit is dropped and the value truncated to int, e.g. "12.7dp" gives 12, before
            // the clamp.
            int s = (int) parseDp(mTextSize, 30);
            // Sizes are kept within 6 to 30.
            if (s < 6) s = 6;
            if (s > 30) s = 30;
            mTextClose.setTextSize(s);
            mTextOpen.setTextSize(s);
        }
    }

    public void setButtonText1(String text) {
        mTextClose.setText(text);
    }
    public void setButtonText2(String text) {
        mTextOpen.setText(text);
    }
    // The ids go to the hidden buttons, which get performClick at the ends of the bar.
    public void setButtonId1(int id) {
        mButtonClose.setId(id);
    }
    public void setButtonId2(int id) {
        mButtonOpen.setId(id);
    }
    // As with the layout attributes, an image replaces the text; redraw draws it once both are set.
    public void setButtonImage1(int image) {
        mImage1 = image;
        mTextClose.setVisibility(View.GONE);
        mImageView1.setVisibility(View.VISIBLE);
        redraw();
    }
    public void setButtonImage2(int image) {
        mImage2 = image;
        mTextOpen.setVisibility(View.GONE);
        mImageView2.setVisibility(View.VISIBLE);
        redraw();
    }

    public void redraw() {
        // Calls made before the bar has been measured do nothing. The layout listener and the
        // image setters call this method.
        if (mSeekBar.getHeight() > 0 && mSeekBar.getWidth() > 0) {
            int h = (int) SlideBtnView.convertDp2Px(mBtnHeight, mContext, 40);
            // setBottom moves the bounds directly. The layout listener compares layer 0's bottom
            // with the bar height to decide whether to call redraw again.
            mLinearLayout0.setBottom(mSeekBar.getHeight());
            mLinearLayout1.setBottom(mSeekBar.getHeight());
            mLinearLayout2.setBottom(mSeekBar.getHeight());

            if(mImage1 > 0 && mImage2 > 0) {
                setImage1(mImage1, mImage2, 50);
                setImage2(mImage2, mImage1, 50);
            }
            else {
                // Without both images, each label is moved to start halfway down the space it
                // leaves, e.g. bar 100 px and label 40 px gives top 30. Its alpha is then
                // reapplied.
                mTextClose.setTop((mSeekBar.getHeight() - mTextClose.getHeight()) / 2);
                mTextClose.setBottom(mSeekBar.getHeight());
                if (!mEnable1) {
                    mTextClose.setTextColor(mTextClose.getTextColors().withAlpha(50));
                } else {
                    mTextClose.setTextColor(mTextClose.getTextColors().withAlpha(100));
                }

                mTextOpen.setTop((mSeekBar.getHeight() - mTextOpen.getHeight()) / 2);
                mTextOpen.setBottom(mSeekBar.getHeight());
                if (!mEnable2) {
                    mTextOpen.setTextColor(mTextOpen.getTextColors().withAlpha(50));
                } else {
                    mTextOpen.setTextColor(mTextOpen.getTextColors().withAlpha(100));
                }
            }

            // When the measured height differs from mBtnHeight, mBtnHeight adopts it so the thumb
            // matches the bar. Density 2 and "40dp" give h = 80; a 100 px bar turns mBtnHeight
            // into "50dp" and the thumb 100 px tall. The int cast truncates the dp.
            if (mSeekBar.getHeight() > 0 && mSeekBar.getHeight() != h) {
                int btnHeight = (int) SlideBtnView.convertPx2Dp(mSeekBar.getHeight(), mContext);
                mBtnHeight = btnHeight + "dp";
                mSeekBar.setThumb(createThumb());
            }
        }
    }

    /**
     * Rounded 9 px corners, solid colour; each call builds a new drawable, so layers never share
     * one.
     */
    private GradientDrawable createBkDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setCornerRadius(9.0F);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * Transparent fill with a 6 px outline in the given colour, used as the bar's frame.
     */
    private GradientDrawable createBkStrokeDrawable(int color) {
        GradientDrawable gradientDrawable = createBkDrawable(Color.TRANSPARENT);
        gradientDrawable.setStroke(6, color);
        return gradientDrawable;
    }

    private Drawable createThumb() {
        // The thumb is a 120 px wide bitmap as tall as mBtnHeight in px. tin and dist inset the
        // outer shape, and tout insets the inner one from it. tout shrinks with height: 10 above
        // 240 px, 8 above 120 px, else 6.
        int w = 120;
        int h = (int) SlideBtnView.convertDp2Px(mBtnHeight, mContext, 40);
        int r = 20;
        int tin = 6;
        int dist = 10;
        int tout = 10;
        if (h <= 240) tout = 8;
        if (h <= 120) tout = 6;
        // Bitmap.createBitmap rejects a zero or negative height, so the height is floored at 6.
        if (h <= 6) h = 6;
        Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        // With both sides off, only a faded 6 px outline is drawn and each branch skips the inner
        // fill.
        if (!mEnable1 && !mEnable2) {
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(50);
        }
        Canvas canvas = new Canvas(mutableBitmap);
        if (mThumbType.equals("Rect")) {
            RectF rect = new RectF(dist, tin, w - 10, h - tin);
            canvas.drawRect(rect, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                RectF rect2 = new RectF(dist + tout + tin, tin + tout, w - dist - tout - tin, h - tin - tout);
                canvas.drawRect(rect2, paint);
            }
        }
        else if (mThumbType.equals("RoundSquare")) {
            // (h - w)/2 centres a band about w tall. h = 160 gives 20, so the outer shape spans 26
            // to 134; below 120 px the offset turns negative and the bitmap clips the shape.
            RectF rect = new RectF(dist, tin + (h - w)/2, w - 10, h - (h - w)/2 - tin);
            canvas.drawRoundRect(rect, r, r, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                RectF rect2 = new RectF(dist + tout + tin, tin + tin + tout + (h - w)/2, w - dist - tout - tin, h - (h - w)/2 - tin - tin - tout);
                canvas.drawRoundRect(rect2, r, r, paint);
            }
        }
        else if (mThumbType.equals("Oval")) {
            RectF rect = new RectF(dist, tin, w - 10, h - tin);
            canvas.drawOval(rect, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                RectF rect2 = new RectF(dist + tout + tin, tin + tin + tout, w - dist - tout - tin, h - tin - tin - tout);
                canvas.drawOval(rect2, paint);
            }
        }
        else if (mThumbType.equals("Circle")) {
            // Outer radius (120 - 6 - 4)/2 = 55. Inner radius is 55 - tout/2*3 with integer
            // division, e.g. tout 6 gives 46. A bar under 110 px tall clips the circle.
            canvas.drawCircle(w/2, h/2, (w - tin - 4)/2, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                canvas.drawCircle(w/2, h/2, (w - tin - 4)/2 - tout/2*3, paint);
            }
        }
        else if (mThumbType.equals("Square")) {
            RectF rect = new RectF(dist, tin + (h - w)/2, w - 10, h - (h - w)/2 - tin);
            canvas.drawRect(rect, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                RectF rect2 = new RectF(dist + tout + tin, tin + tout + (h - w)/2, w - dist - tout - tin, h - (h - w)/2 - tin - tout);
                canvas.drawRect(rect2, paint);
            }
        }
        else {
            RectF rect = new RectF(dist, tin, w - 10, h - tin);
            canvas.drawRoundRect(rect, r, r, paint);
            if (mEnable1 || mEnable2) {
                paint.setColor(mThumbColor);
                // A white thumb colour gets a diagonal white-to-light-grey gradient instead of a
                // flat fill.
                if (mThumbColor == Color.WHITE) {
                    Shader myShader = new LinearGradient(
                            0, 0, w, h, mThumbColor, Color.LTGRAY, Shader.TileMode.CLAMP);
                    paint.setShader(myShader);
                }
                RectF rect2 = new RectF(dist + tout + tin, tin + tout, w - dist - tout - tin, h - tin - tout);
                canvas.drawRoundRect(rect2, r, r, paint);
            }
        }

        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    public static float convertDp2Px(String str_dp, Context context, float def_fdp) {
        // Example: "40dp" at density 2.0 gives 80 px; unparsable text uses def_fdp.
        return convertDp2Px(parseDp(str_dp, def_fdp), context);
    }

    /**
     * NumberFormat reads the leading number and ignores the rest, so "40dp" and "40" both give 40,
     * and Locale.US fixes '.' as the decimal point. Null, or text not starting with a
     * number, returns def_fdp.
     */
    public static float parseDp(String str_dp, float def_fdp) {
        if (str_dp == null) return def_fdp;
        float fdp;
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        try {
            Number number = nf.parse(str_dp);
            fdp = number.floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return def_fdp;
        }
        return fdp;
    }

    public static float convertDp2Px(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DisplayMetrics.density is the dp-to-px factor; convertPx2Dp divides by it instead.
        return dp * metrics.density;
    }

    public static float convertPx2Dp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }

    private Bitmap convertBitmap(int imageId1, int imageId2, int marge) {

        // convert to bitmap
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), imageId1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), imageId2);

        // scale the image to fit half of the seek bar
        float dw = (float)(mSeekBar.getWidth()/2-marge)/Math.max(bitmap1.getWidth(), bitmap2.getWidth());
        float dh = (float)mSeekBar.getHeight()/Math.max(bitmap1.getHeight(), bitmap2.getHeight());
        Log.d(TAG, "dw=" + dw + ", dh=" + dh);
        Matrix mat = new Matrix();
        mat.postScale(Math.min(dw, dh), Math.min(dw, dh));
        Bitmap bitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), mat, true);

        bitmap2.recycle();
        // At a scale of exactly 1 createBitmap hands back bitmap1 itself, which is still needed.
        if (bitmap != bitmap1) bitmap1.recycle();

        return bitmap;
    }

    // [imageId1] Close side image
    private void setImage1(int imageId1, int imageId2, int marge) {

        // Canvas is half the bar wide and as tall as the bar; the scaled image is centred in it
        // and then shifted sideways.
        mBitmap1 = Bitmap.createBitmap(mSeekBar.getWidth() / 2, mSeekBar.getHeight(), Bitmap.Config.ARGB_8888);
        if (mBitmap1 != null) {

            Bitmap bitmap = convertBitmap(imageId1, imageId2, marge);
            Canvas canvas = new Canvas(mBitmap1);
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            // Paint alpha applies to drawBitmap, so a disabled side's image is drawn at 50 of 255.
            if (!mEnable1) {
                paint.setAlpha(50);
            }
            // Centred, then moved left by marge run through convertPx2Dp. Bar 600, image 100,
            // density 2 and marge 50 give (300 - 100)/2 = 100, minus 25, so 75.
            int l = mSeekBar.getWidth() / 2 - bitmap.getWidth();
            l = l / 2;
            l = l - (int) convertPx2Dp(marge, mContext);

            int t = mSeekBar.getHeight() - bitmap.getHeight();
            t = t / 2;

            canvas.drawBitmap(bitmap, l, t, paint);

            // transparentBk edits the bitmap in place and returns it.
            mBitmap1 = transparentBk(mBitmap1);
            mImageView1.setImageBitmap(mBitmap1);

            bitmap.recycle();
        }
    }

    // [imageId1] Open side image
    private void setImage2(int imageId1, int imageId2, int marge) {

        mBitmap2 = Bitmap.createBitmap(mSeekBar.getWidth() / 2, mSeekBar.getHeight(), Bitmap.Config.ARGB_8888);
        if (mBitmap2 != null) {

            Bitmap bitmap = convertBitmap(imageId1, imageId2, marge);
            Canvas canvas = new Canvas(mBitmap2);
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            if (!mEnable2) {
                paint.setAlpha(50);
            }
            int l = mSeekBar.getWidth() / 2 - bitmap.getWidth();
            l = l / 2;
            // Moves right by the same amount setImage1 moves left.
            l = l + (int) convertPx2Dp(marge, mContext);

            int t = mSeekBar.getHeight() - bitmap.getHeight();
            t = t / 2;

            canvas.drawBitmap(bitmap, l, t, paint);

            mBitmap2 = transparentBk(mBitmap2);
            mImageView2.setImageBitmap(mBitmap2);

            bitmap.recycle();
        }

    }

    /**
     * Only pixels exactly equal to opaque white become transparent, so white areas of the drawn
     * image turn see-through while off-white stays. The bitmap must be mutable, as the ones
     * setImage1 and setImage2 create are.
     */
    private Bitmap transparentBk(Bitmap source){

        int width = source.getWidth();
        int height= source.getHeight();
        int pix[]  = new int [width * height];
        source.getPixels(pix, 0, width, 0, 0, width, height);

        for(int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pix[y * width + x] == Color.WHITE) {
                    pix[y * width + x] = Color.TRANSPARENT;
                }
            }
        }
        source.eraseColor(Color.TRANSPARENT);
        source.setPixels(pix,0,width,0,0,width,height);

        return source;
    }

}
