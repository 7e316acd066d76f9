/*
 * Keeps the heart-rate value line in step with the chart selection. Each tapped point is written
 * to the fragment's heartRateValue view as elapsed time and rate, using the same formatters the
 * fragment set on the chart's axes, and the text is cleared when nothing is selected.
 */
package app.activitysummary;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.ElapsedTimeFormatter2;
import app.chart.HeartRateValueFormatter;


public class HeartRateValueListener implements OnChartValueSelectedListener {
    public final FitnessSummaryChartsFragment fragment;
    public final ElapsedTimeFormatter2 xFormatter;
    public final HeartRateValueFormatter yFormatter;

    public HeartRateValueListener(@NonNull FitnessSummaryChartsFragment fragment, @NonNull ElapsedTimeFormatter2 xFormatter, @NonNull HeartRateValueFormatter yFormatter) {
        super();

        this.fragment = fragment;
        this.xFormatter = xFormatter;
        this.yFormatter = yFormatter;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        String xLabel = xFormatter.getFormattedValue(e.getX());
        String yLabel = yFormatter.getFormattedValue(e.getY());

        // Five spaces separate the time and the rate on one line of text.
        String fullLabel = xLabel + "     " + yLabel;

        this.fragment.heartRateValue.setText(fullLabel);
    }

    @Override
    public void onNothingSelected() {
        this.fragment.heartRateValue.setText(null);
    }
}
