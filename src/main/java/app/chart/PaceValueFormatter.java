package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Formats a pace given in seconds per distance unit as M:SS. A pace that is not finite (from a
 * speed of 0) shows "--:--".
 */
public class PaceValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0) {
            return "--:--";
        }
        long totalSeconds = Math.round(value);
        return String.format(Locale.getDefault(), "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
