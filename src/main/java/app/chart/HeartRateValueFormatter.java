package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Formats a heart rate in beats per minute as a whole number.
 */
public class HeartRateValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        return String.valueOf(Math.round(value));
    }
}
