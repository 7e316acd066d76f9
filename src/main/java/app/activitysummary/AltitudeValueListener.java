/*
 * Shows the point a user taps on the altitude chart as text. The fragment registers one instance
 * on its altitude chart. Each selection writes the formatted elapsed time and value into the
 * fragment's altitudeValue view, and clearing the selection empties that view.
 */
package app.activitysummary;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.AltitudeValueFormatter;
import app.chart.ElapsedTimeFormatter2;


public class AltitudeValueListener implements OnChartValueSelectedListener {
   public final FitnessSummaryChartsFragment fragment;
   public final ElapsedTimeFormatter2 xFormatter;
   public final AltitudeValueFormatter yFormatter;

   public AltitudeValueListener(@NonNull FitnessSummaryChartsFragment fragment, @NonNull ElapsedTimeFormatter2 xFormatter, @NonNull AltitudeValueFormatter yFormatter) {
      super();

      this.fragment = fragment;
      this.xFormatter = xFormatter;
      this.yFormatter = yFormatter;
   }

   @Override
   public void onValueSelected(Entry e, Highlight h) {
      String xLabel = xFormatter.getFormattedValue(e.getX());
      // This is the same formatter the fragment set on the chart's left axis, so the reading is
      // formatted like the axis labels.
      String yLabel = yFormatter.getFormattedValue(e.getY());

      String fullLabel = xLabel + "     " + yLabel;

      this.fragment.altitudeValue.setText(fullLabel);
   }

   @Override
   public void onNothingSelected() {
      // Setting null clears the text, so no old reading stays after the highlight is removed.
      this.fragment.altitudeValue.setText(null);
   }
}
