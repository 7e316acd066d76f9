package filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drops typed characters that the display-name pattern does not allow. Each character is checked
 * in its place in the whole name as it would then read: it is kept while that name matches the
 * pattern or could still match it as more is typed. A null or empty pattern lets everything through.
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
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            Matcher matcher = pattern.matcher(before + kept + c + after);
            if (matcher.matches() || matcher.hitEnd()) {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        return changed ? kept.toString() : null;
    }
}
