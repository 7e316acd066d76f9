/*
 * Shows the point a user taps on the speed or pace chart as text in the fragment's speedValue
 * view: the formatted elapsed time, five spaces, then the formatted value.
 */
package app.activitysummary;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.ElapsedTimeFormatter2;


public class SpeedValueListener implements OnChartValueSelectedListener {
   public final FitnessSummaryChartsFragment fragment;
   public final ElapsedTimeFormatter2 xFormatter;
   /**
    * This is the generic ValueFormatter type because the fragment passes a DecimalValueFormatter
    * in speed mode and a PaceValueFormatter in pace mode.
    */
   public final ValueFormatter yFormatter;

   public SpeedValueListener(@NonNull FitnessSummaryChartsFragment fragment, @NonNull ElapsedTimeFormatter2 xFormatter, @NonNull ValueFormatter yFormatter) {
      super();

      this.fragment = fragment;
      this.xFormatter = xFormatter;
      this.yFormatter = yFormatter;
   }

   @Override
   public void onValueSelected(Entry e, Highlight h) {
      String xLabel = xFormatter.getFormattedValue(e.getX());
      String yLabel = yFormatter.getFormattedValue(e.getY());

      String fullLabel = xLabel + "     " + yLabel;

      this.fragment.speedValue.setText(fullLabel);
   }

   @Override
   public void onNothingSelected() {
      // Clearing the highlight sets the text to null, so no old reading stays.
      this.fragment.speedValue.setText(null);
   }
}
