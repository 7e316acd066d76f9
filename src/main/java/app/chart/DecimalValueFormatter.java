/*
 * Turns a chart value into a one-decimal label; non-finite values get an empty label.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Formats a value with one decimal, e.g. 12.34 as "12.3".
 */
public class DecimalValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        // The device locale picks the decimal separator, so 12.34 may show as "12,3".
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
