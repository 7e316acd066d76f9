/*
 * Labels a chart value of milliseconds as a signed clock time, leaving out the hours field below
 * one hour.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Formats a time span given in milliseconds as H:MM:SS, or M:SS under an hour.
 */
public class ElapsedTimeFormatter2 extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        // Rounds to whole seconds first, so 59,600 ms gives "1:00" and 3,725,000 ms gives
        // "1:02:05".
        long totalSeconds = Math.round(Math.abs(value) / 1000.0);
        String sign = value < 0 ? "-" : "";
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%s%d:%02d", sign, minutes, seconds);
    }
}
