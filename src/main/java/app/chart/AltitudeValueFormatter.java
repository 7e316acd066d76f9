package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Formats an altitude as a whole number (metres or feet, as the data holds them).
 */
public class AltitudeValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        return String.valueOf(Math.round(value));
    }
}
