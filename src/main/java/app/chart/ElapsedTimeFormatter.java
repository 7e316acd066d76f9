/*
 * Labels a chart value of seconds either as decimal hours or as signed H:MM:SS, depending on the
 * time format given at construction.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Formats a duration given in seconds. Time format 1 shows decimal hours ("1.5 h"); any other
 * format shows H:MM:SS.
 */
public class ElapsedTimeFormatter extends ValueFormatter {

    public final long timeFormat;

    public ElapsedTimeFormatter(long timeFormat) {
        this.timeFormat = timeFormat;
    }

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        if (timeFormat == 1L) {
            return String.format(Locale.getDefault(), "%.1f h", value / 3600f);
        }
        // Rounds the magnitude and adds the sign separately, so -3725.4 gives "-1:02:05" (3725 s
        // is 1 h, 2 min, 5 s).
        long totalSeconds = Math.round(Math.abs(value));
        String sign = value < 0 ? "-" : "";
        return String.format(Locale.getDefault(), "%s%d:%02d:%02d", sign,
                totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }
}
