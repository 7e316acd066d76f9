/*
 * Mirrors the tapped point of the cadence chart into the fragment's cadenceValue view as formatted
 * elapsed time followed by the cadence, and clears the view when the selection goes away.
 */
package app.activitysummary;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.ElapsedTimeFormatter2;


public class CadenceValueListener implements OnChartValueSelectedListener {
    public final FitnessSummaryChartsFragment fragment;
    public final ElapsedTimeFormatter2 xFormatter;

    public CadenceValueListener(@NonNull FitnessSummaryChartsFragment fragment, @NonNull ElapsedTimeFormatter2 xFormatter) {
        super();

        this.fragment = fragment;
        this.xFormatter = xFormatter;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        String xLabel = xFormatter.getFormattedValue(e.getX());
        // No y formatter is used here; the float is cut to an int, so 87.9 shows as 87.
        String yLabel = String.valueOf((int) e.getY());

        String fullLabel = xLabel + "     " + yLabel;

        this.fragment.cadenceValue.setText(fullLabel);
    }

    @Override
    public void onNothingSelected() {
        this.fragment.cadenceValue.setText(null);
    }
}
