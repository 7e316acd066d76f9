package filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Drops typed characters that the display-name pattern does not allow. Each character is checked
 * on its own against the pattern, so a pattern made of one character class repeated (such as
 * {@code [\p{L} '-]+}) filters letter by letter. A null or empty pattern lets everything through.
 */
public class DisplayNameFilter implements InputFilter {

    private final Pattern pattern;

    public DisplayNameFilter(String regex) {
        pattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (pattern == null) {
            return null;
        }
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (pattern.matcher(String.valueOf(c)).matches()) {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        return changed ? kept.toString() : null;
    }
}
