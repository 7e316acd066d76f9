// Stand-in for MPAndroidChart (not served): a view that holds its line data sets and draws them
// plainly (axes, labels, lines, legend); a tap selects the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "No chart data available.";

    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;

    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private Highlight highlight;

    private float downX;
    private float downY;
    private boolean moved;

    // Plot area of the last draw, for touch lookups.
    private float plotLeft;
    private float plotRight;
    private float xMin;
    private float xMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- Data ----

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    // ---- Components ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    // ---- Settings ----

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        // This flag and the scale flags below are only stored; nothing here zooms or scales,
        // whereas in MPAndroidChart they turn on pinch and scale gestures.
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Draws the end state at once; there is no animation. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlight == null ? null : new Highlight[] {highlight};
    }

    // ---- Touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    moved = true;
                    // A drag only reports to the gesture listener and the chart does not pan,
                    // whereas MPAndroidChart pans the viewport when dragging is enabled and the
                    // chart is zoomed.
                    if (dragEnabled && gestureListener != null) {
                        gestureListener.onChartTranslate(event, event.getX() - downX, event.getY() - downY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                ChartTouchListener.ChartGesture gesture = moved
                        ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP;
                if (!moved) {
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                    selectAt(event.getX());
                    performClick();
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, gesture);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the point nearest in x to the tap, or clears the selection. */
    private void selectAt(float touchX) {
        if (isEmpty() || plotRight <= plotLeft || xMax <= xMin) {
            return;
        }
        float x = xMin + (touchX - plotLeft) / (plotRight - plotLeft) * (xMax - xMin);
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Only the x distance counts here; MPAndroidChart also uses the touch's y to
                // choose between data sets and ignores taps beyond its maximum highlight distance.
                float d = Math.abs(e.getX() - x);
                if (d < bestDistance && isFinite(e.getY())) {
                    bestDistance = d;
                    best = e;
                    bestSet = s;
                }
            }
        }
        if (best == null || (highlight != null && highlight.getX() == best.getX()
                && highlight.getDataSetIndex() == bestSet)) {
            // Tapping the selected point again, or where there is none, clears the selection.
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (selectionListener != null) {
                selectionListener.onValueSelected(best, highlight);
            }
        }
        invalidate();
    }

    // ---- Drawing ----

    private static boolean isFinite(float v) {
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private static String label(AxisBase axis, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        if (formatter != null) {
            return formatter.getAxisLabel(value, axis);
        }
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isEmpty()) {
            text.setColor(Color.rgb(247, 189, 51));
            text.setTextSize(dp(12));
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2f, h / 2f, text);
            return;
        }

        // Value ranges, from the axes where set, else from the finite values.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!isFinite(e.getX()) || !isFinite(e.getY())) {
                    continue;
                }
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        if (xAxis.isAxisMinCustom()) {
            minX = xAxis.getAxisMinimum();
        }
        if (xAxis.isAxisMaxCustom()) {
            maxX = xAxis.getAxisMaximum();
        }
        float span = maxY - minY;
        float pad = span > 0 ? span * 0.1f : Math.max(1f, Math.abs(maxY) * 0.1f);
        // Only the left axis sets the y range, and every data set is drawn against it whatever its
        // axis dependency, unlike MPAndroidChart, which scales each y axis on its own.
        minY = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : minY - pad;
        maxY = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : maxY + pad;
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        // Plot area.
        float left = axisLeft.isEnabled() ? dp(44) : dp(8);
        // The right axis only reserves margin here; its labels and line are never drawn, unlike
        // MPAndroidChart, which draws an enabled right axis.
        float right = w - (axisRight.isEnabled() ? dp(44) : dp(12));
        float top = dp(12);
        float bottom = h - (legend.isEnabled() ? dp(22) : dp(6)) - (xAxis.isEnabled() ? dp(28) : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        plotLeft = left;
        plotRight = right;
        xMin = minX;
        xMax = maxX;

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawGridBackground) {
            line.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, line);
        }

        // Always six labels at even steps of the range; the axis's label count is ignored, whereas
        // MPAndroidChart uses it and picks rounded intervals.
        int labels = 5;
        // Y axis labels and grid.
        if (axisLeft.isEnabled()) {
            text.setColor(axisLeft.getTextColor());
            text.setTextSize(dp(axisLeft.getTextSize()));
            text.setTextAlign(Paint.Align.RIGHT);
            line.setColor(Color.LTGRAY);
            line.setStrokeWidth(dp(0.5f));
            for (int i = 0; i <= labels; i++) {
                float value = minY + (maxY - minY) * i / labels;
                if (axisLeft.isGranularityEnabled() && axisLeft.getGranularity() > 0) {
                    value = (float) (Math.round(value / axisLeft.getGranularity()) * axisLeft.getGranularity());
                }
                float y = bottom - (value - minY) / (maxY - minY) * (bottom - top);
                if (y < top - 1 || y > bottom + 1) {
                    continue;
                }
                // Labels and the axis line are drawn even when they are turned off on the axis,
                // unlike MPAndroidChart, which honours those settings.
                canvas.drawText(label(axisLeft, value), left - dp(4), y + text.getTextSize() / 3, text);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, y, right, y, line);
                }
            }
            line.setColor(axisLeft.getTextColor());
            line.setStrokeWidth(axisLeft.getAxisLineWidth());
            canvas.drawLine(left, top, left, bottom, line);
        }
        // X axis labels and grid.
        if (xAxis.isEnabled()) {
            text.setColor(xAxis.getTextColor());
            text.setTextSize(dp(xAxis.getTextSize()));
            text.setTextAlign(Paint.Align.CENTER);
            line.setColor(Color.LTGRAY);
            line.setStrokeWidth(dp(0.5f));
            for (int i = 0; i <= labels; i++) {
                float value = minX + (maxX - minX) * i / labels;
                float x = left + (value - minX) / (maxX - minX) * (right - left);
                float y = bottom + dp(4) + text.getTextSize();
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(label(xAxis, value), x, y, text);
                canvas.restore();
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, top, x, bottom, line);
                }
            }
            line.setColor(xAxis.getTextColor());
            line.setStrokeWidth(xAxis.getAxisLineWidth());
            canvas.drawLine(left, bottom, right, bottom, line);
        }

        // Lines.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        line.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            line.setColor(set.getColor());
            line.setStrokeWidth(dp(set.getLineWidth()));
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!isFinite(e.getX()) || !isFinite(e.getY())) {
                    started = false;
                    continue;
                }
                float x = left + (e.getX() - minX) / (maxX - minX) * (right - left);
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
                if (set.isDrawCirclesEnabled()) {
                    Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                    dot.setColor(set.getCircleColor(i));
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), dot);
                }
            }
            canvas.drawPath(path, line);
        }
        if (highlight != null) {
            line.setColor(Color.rgb(255, 187, 115));
            line.setStrokeWidth(dp(1));
            float x = left + (highlight.getX() - minX) / (maxX - minX) * (right - left);
            canvas.drawLine(x, top, x, bottom, line);
        }
        canvas.restore();

        // Legend.
        if (legend.isEnabled()) {
            text.setColor(legend.getTextColor());
            text.setTextSize(dp(legend.getTextSize()));
            text.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float y = h - dp(6);
            Paint box = new Paint();
            for (ILineDataSet set : data.getDataSets()) {
                if (set.getLabel() == null) {
                    continue;
                }
                box.setColor(set.getColor());
                canvas.drawRect(x, y - dp(8), x + dp(8), y, box);
                x += dp(12);
                canvas.drawText(set.getLabel(), x, y, text);
                x += text.measureText(set.getLabel()) + dp(12);
            }
        }

        // Description.
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            text.setColor(description.getTextColor());
            text.setTextSize(dp(description.getTextSize()));
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), w - dp(4), h - dp(4), text);
        }
    }
}
