/*
 * Draws a horizontal calibration gauge made of eight equal colored segments, with a black marker
 * whose x position shows how far value sits from targetValue. From left to right the segments run
 * red, orange, yellow, two greens, yellow, orange and red. onSizeChanged stores the view size in
 * width and height, and onDraw reads those fields to lay out the segments and place the marker.
 * The scale spans four thresholds on each side of the target, so each segment covers one
 * threshold. Only setValue requests a redraw.
 */
package com.nortalia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nortalia.android.R;

public class CalibrationBar extends View {

    public int width, height;
    /**
     * Marker thickness in pixels; onDraw centers the marker on the computed x, extending half this
     * width to each side.
     */
    public int markerWidth = 8;
    public float threshold = 10f;
    public float targetValue = 50f;
    public float value = 50f;

    public Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CalibrationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        redPaint.setColor(Color.RED);
        greenPaint.setColor(Color.GREEN);
        yellowPaint.setColor(Color.YELLOW);
        orangePaint.setColor(getContext().getColor(R.color.orange));
        blackPaint.setColor(Color.BLACK);
    }

    /**
     * invalidate schedules onDraw so the marker moves; the target and threshold setters below
     * don't call it, so their changes only show on the next redraw from another cause.
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return this.value;
    }

    public void setTargetValue(float value) {
        this.targetValue = value;
    }

    public float getTargetValue() {
        return this.targetValue;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public float getThreshold() {
        return this.threshold;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float markerOffset = markerWidth / 2;
        // Integer division gives the segment width in whole pixels, e.g. width 800 gives 100 per
        // segment.
        float w = this.width / 8;

        // The scale runs from target minus four thresholds to target plus four, matching the eight
        // segments; with target 50 and threshold 10 that is 10 to 90.
        float min = targetValue - 4 * threshold;
        float max = targetValue + 4 * threshold;
        float newTargetX;

        // Values outside the scale pin the marker to the left or right edge instead of placing it
        // outside the view.
        if (value < min) {
            newTargetX = 0;
        } else if (value >= max) {
            newTargetX = width;
        } else {
            // Linear map into 0..width: with the 10..90 scale, width 800 and value 65, x = 800 *
            // 55/80 = 550. That lands inside the sixth segment (yellow, 500 to 600), since 65 is
            // between one and two thresholds above target.
            float value = this.value - min;
            float maxValue = max - min;
            newTargetX = width * (value / maxValue);
        }
        RectF endCap1 = new RectF(0, 0, w, height);
        RectF bar1 = new RectF(w, 0, 2 * w, height);
        RectF bar2 = new RectF(2 * w, 0, 3 * w, height);
        RectF bar3 = new RectF(3 * w, 0, 4 * w, height);
        RectF bar4 = new RectF(4 * w, 0, 5 * w, height);
        RectF bar5 = new RectF(5 * w, 0, 6 * w, height);
        RectF bar6 = new RectF(6 * w, 0, 7 * w, height);
        RectF endCap2 = new RectF(7 * w, 0, 8 * w, height);
        RectF pin = new RectF(newTargetX - markerOffset, 0, newTargetX + markerOffset, height);

        // Draw left end cap
        canvas.drawRect(endCap1, redPaint);
        // Draw the left (orange) bar
        canvas.drawRect(bar1, orangePaint);
        // Draw the inner (yellow) and center (green) bars
        canvas.drawRect(bar2, yellowPaint);
        // Both middle segments are green, so the green zone covers target plus or minus one
        // threshold.
        canvas.drawRect(bar3, greenPaint);
        canvas.drawRect(bar4, greenPaint);
        // Draw the right (yellow and orange) bars
        canvas.drawRect(bar5, yellowPaint);
        canvas.drawRect(bar6, orangePaint);
        // Draw right end cap
        canvas.drawRect(endCap2, redPaint);
        // Draw marker
        canvas.drawRect(pin, blackPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the size the spec offers, but at least the horizontal padding. Height asks
        // for the vertical padding plus 60 px. resolveSizeAndState lets an exact or at-most spec
        // override either value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minw = getPaddingLeft() + getPaddingRight();
        int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
        int minh = getPaddingBottom() + getPaddingTop() + 48 + 12;
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0),
                resolveSizeAndState(minh, heightMeasureSpec, 0));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These two fields are the only size inputs onDraw uses, so before the first size change
        // the gauge is laid out at zero size.
        width = w;
        height = h;
        RectF mRect = new RectF(0, 0, w, h);
    }
}
