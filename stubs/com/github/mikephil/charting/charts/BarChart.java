package com.github.mikephil.charting.charts;

// Stand-in for MPAndroidChart's BarChart (library not served): draws the bars of its BarData scaled
// to the left axis range, their values and the x labels through the formatters, the left/right
// axes and the legend; a horizontal drag scrolls when fewer x units are visible than the data has.

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private static final int GRID_COLOR = Color.rgb(200, 200, 200);
    private static final int AXIS_LINE_COLOR = Color.GRAY;

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawGridBackground = false;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mExtraBottomOffset = 0f;
    private float mPhaseY = 1f;
    // Scrolled distance in x units from the first bar, and the width of one x unit in pixels.
    private float mScrollXValue = 0f;
    private float mUnitWidth = 0f;
    private float mLastTouchX;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(BarData data) {
        mData = data;
        mScrollXValue = 0f;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    // This stand-in has no zooming.
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * This is read at every draw, so it takes effect whether set before or after setData; the
     * library's version has to be called after the data is set.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Extra space below the chart in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        invalidate();
    }

    /** Grows the bars from the bottom to their height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        animator.start();
    }

    /**
     * A drag stops scrolling as soon as the finger lifts, and a tap never highlights a bar; by
     * default the library keeps scrolling with deceleration and highlights tapped bars.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mUnitWidth <= 0f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped to the data range in onDraw.
                mScrollXValue += (mLastTouchX - event.getX()) / mUnitWidth;
                mLastTouchX = event.getX();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        if (mData != null) {
            for (IBarDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (xMin > xMax) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        // Value range of the left axis: its fixed bounds, or the data's with room on top.
        float yBottom = Float.isNaN(mAxisLeft.getAxisMinimum()) ? yMin : mAxisLeft.getAxisMinimum();
        float yTop = Float.isNaN(mAxisLeft.getAxisMaximum())
                ? yMax + (yMax - yBottom) * mAxisLeft.getSpaceTop() / 100f : mAxisLeft.getAxisMaximum();
        if (yTop <= yBottom) {
            yTop = yBottom + 1f;
        }

        // Each x value gets one unit wide slot; at most mVisibleXRangeMaximum units are shown.
        float xStart = xMin - 0.5f, xRange = xMax - xMin + 1f;
        float visibleRange = Math.min(mVisibleXRangeMaximum, xRange);
        mScrollXValue = Math.max(0f, Math.min(mScrollXValue, xRange - visibleRange));
        float xLow = xStart + mScrollXValue;

        // Content area, leaving room for the y labels, the value texts, the x labels and the legend.
        int yLabelCount = Math.max(2, mAxisLeft.getLabelCount());
        boolean drawYLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        setTextPaint(mAxisLeft);
        float left = dp(10f);
        if (drawYLabels) {
            for (int i = 0; i < yLabelCount; i++) {
                left = Math.max(left, mPaint.measureText(axisLabel(mAxisLeft, yBottom + (yTop - yBottom) * i / (yLabelCount - 1))) + dp(10f));
            }
        }
        float right = getWidth() - dp(10f);
        float top = dp(10f) + dp(mData.getValueTextSize());
        float bottom = getHeight() - dp(mExtraBottomOffset) - dp(5f);
        if (mLegend.isEnabled()) {
            bottom -= Math.max(dp(mLegend.getFormSize()), dp(mLegend.getTextSize())) + dp(5f);
        }
        float legendBaseline = bottom + dp(5f) + Math.max(dp(mLegend.getFormSize()), dp(mLegend.getTextSize()));
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom -= dp(mXAxis.getTextSize()) + dp(5f);
        }
        float xLabelBaseline = bottom + dp(5f) + dp(mXAxis.getTextSize());
        if (right <= left || bottom <= top) {
            return;
        }
        mUnitWidth = (right - left) / visibleRange;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // Left axis: grid lines and labels at evenly spaced values.
        for (int i = 0; i < yLabelCount; i++) {
            float value = yBottom + (yTop - yBottom) * i / (yLabelCount - 1);
            float y = bottom - (value - yBottom) / (yTop - yBottom) * (bottom - top);
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(GRID_COLOR);
                mPaint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(left, y, right, y, mPaint);
            }
            if (drawYLabels) {
                setTextPaint(mAxisLeft);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLabel(mAxisLeft, value), left - dp(5f), y + dp(mAxisLeft.getTextSize()) / 3f, mPaint);
            }
        }

        // Bars with their values, clipped to the visible x range.
        canvas.save();
        canvas.clipRect(left, 0, right, bottom);
        float half = mData.getBarWidth() / 2f;
        IValueFormatter valueFormatter = mData.getValueFormatter();
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IBarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float barLeft = left + (e.getX() - half - xLow) * mUnitWidth;
                float barRight = left + (e.getX() + half - xLow) * mUnitWidth;
                float base = Math.max(yBottom, 0f);
                float barTop = bottom - (Math.min(e.getY(), yTop) * mPhaseY - yBottom) / (yTop - yBottom) * (bottom - top);
                float barBase = bottom - (base - yBottom) / (yTop - yBottom) * (bottom - top);
                mPaint.setStyle(Paint.Style.FILL);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barLeft, top, barRight, bottom, mPaint);
                }
                mPaint.setColor(set.getColor(i));
                mRect.set(barLeft, Math.min(barTop, barBase), barRight, Math.max(barTop, barBase));
                canvas.drawRect(mRect, mPaint);

                // Every value text is drawn however many bars there are; by default the library
                // leaves them out once the chart holds 100 or more entries.
                String text = valueFormatter != null
                        ? valueFormatter.getFormattedValue(e.getY(), e, s, mViewPortHandler) : plain(e.getY());
                mPaint.setTextSize(dp(mData.getValueTextSize()));
                mPaint.setTypeface(mData.getValueTypeface());
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                // For a negative value mRect.top is the zero line, so its text lands above the
                // base rather than past the bar's end, where the library puts it.
                float textY = mDrawValueAboveBar ? mRect.top - dp(4f) : mRect.top + dp(mData.getValueTextSize()) + dp(4f);
                canvas.drawText(text, (barLeft + barRight) / 2f, textY, mPaint);
            }
        }
        canvas.restore();

        // X axis: line, grid lines and one label per granularity step over the data's x values.
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(AXIS_LINE_COLOR);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(AXIS_LINE_COLOR);
            canvas.drawLine(left, top, left, bottom, mPaint);
        }
        // Only the right axis's line is drawn here; its labels and grid lines, which the library
        // draws by default, never appear.
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(AXIS_LINE_COLOR);
            canvas.drawLine(right, top, right, bottom, mPaint);
        }
        float step = mXAxis.getGranularity() > 0f ? mXAxis.getGranularity() : 1f;
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float px = left + (x - xLow) * mUnitWidth;
            if (px < left || px > right) {
                continue;
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(GRID_COLOR);
                mPaint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(px, top, px, bottom, mPaint);
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                setTextPaint(mXAxis);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisLabel(mXAxis, x), px, xLabelBaseline, mPaint);
            }
        }

        // Legend: a square in each data set's colour followed by its label.
        if (mLegend.isEnabled()) {
            float formSize = dp(mLegend.getFormSize());
            float lx = left;
            setTextPaint(mLegend);
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (IBarDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getEntryCount() > 0 ? set.getColor(0) : Color.GRAY);
                canvas.drawRect(lx, legendBaseline - formSize, lx + formSize, legendBaseline, mPaint);
                lx += formSize + dp(5f);
                String label = set.getLabel() == null ? "" : set.getLabel();
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, lx, legendBaseline, mPaint);
                lx += mPaint.measureText(label) + dp(mLegend.getXEntrySpace());
            }
        }
    }

    private void setTextPaint(ComponentBase component) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(component.getTextSize()));
        mPaint.setColor(component.getTextColor());
        mPaint.setTypeface(component.getTypeface());
    }

    private String axisLabel(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : plain(value);
    }

    private static String plain(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(java.util.Locale.US, "%.1f", value);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
