package com.github.angads25.toggle.widget;

// Stand-in for angads25 toggle's LabeledSwitch (library not served): a rounded track with a round
// thumb and the ON/OFF label, that flips on a tap. As in the library, click listeners run before
// the state flips, so isOn() inside onClick reads the state from before the tap.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LabeledSwitch extends View {

    /**
     * These labels are fixed here, while the library lets them be changed with setLabelOn and
     * setLabelOff.
     */
    private static final String LABEL_ON = "ON";
    private static final String LABEL_OFF = "OFF";

    private boolean mIsOn = false;
    private int mColorOn = Color.parseColor("#FF4081");
    private int mColorOff = Color.WHITE;
    private int mColorBorder = Color.parseColor("#FF4081");
    private int mColorDisabled = Color.parseColor("#D3D3D3");
    private float mTextSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setOn(boolean on) {
        mIsOn = on;
        invalidate();
    }

    public void setColorOn(int colorOn) {
        mColorOn = colorOn;
        invalidate();
    }

    public void setColorBorder(int colorBorder) {
        mColorBorder = colorBorder;
        invalidate();
    }

    /** Label size in sp. */
    public void setTextSize(int textSize) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The thumb jumps to its new side at once on the next draw, whereas the library animates
        // it across.
        mIsOn = !mIsOn;
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(64), widthMeasureSpec), resolveSize((int) dp(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), border = dp(2);
        int colorOn = isEnabled() ? mColorOn : mColorDisabled;
        int colorBorder = isEnabled() ? mColorBorder : mColorDisabled;

        // Track: border colour outside, filled with the on colour when on and the off colour when off.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(colorBorder);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, h / 2f, h / 2f, mPaint);
        mPaint.setColor(mIsOn ? colorOn : mColorOff);
        mRect.set(border, border, w - border, h - border);
        canvas.drawRoundRect(mRect, h / 2f - border, h / 2f - border, mPaint);

        // Thumb: right when on, left when off, in the colour opposite to the track.
        float radius = h / 2f - border * 2;
        mPaint.setColor(mIsOn ? mColorOff : colorOn);
        canvas.drawCircle(mIsOn ? w - h / 2f : h / 2f, h / 2f, radius, mPaint);

        // Label on the side the thumb leaves free.
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mIsOn ? mColorOff : colorOn);
        float textY = h / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        float textX = mIsOn ? (w - h) / 2f + border : (w + h) / 2f - border;
        canvas.drawText(mIsOn ? LABEL_ON : LABEL_OFF, textX, textY, mPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
