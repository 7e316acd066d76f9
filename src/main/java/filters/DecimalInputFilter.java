package filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a text field to a decimal number with at most {@code integerDigits} digits before the
 * separator and {@code fractionDigits} after it. With no fraction digits no separator is accepted.
 * Either '.' or ',' counts as the separator.
 */
public class DecimalInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalInputFilter(int integerDigits, int fractionDigits) {
        String regex = "\\d{0," + integerDigits + "}";
        if (fractionDigits > 0) {
            regex += "([.,]\\d{0," + fractionDigits + "})?";
        }
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed, "" drops it
        return pattern.matcher(result).matches() ? null : "";
    }
}
