package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Formats an x value as a short date. Large values are read as epoch milliseconds, middle ones as
 * epoch seconds and small ones as epoch days.
 */
public class DateAxisFormatter extends ValueFormatter {

    private final DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

    @Override
    public String getFormattedValue(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "";
        }
        double v = value;
        LocalDate date;
        if (Math.abs(v) >= 1e11) {
            date = Instant.ofEpochMilli((long) v).atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (Math.abs(v) >= 1e8) {
            date = Instant.ofEpochSecond((long) v).atZone(ZoneId.systemDefault()).toLocalDate();
        } else {
            date = LocalDate.ofEpochDay((long) v);
        }
        return formatter.format(date);
    }
}
