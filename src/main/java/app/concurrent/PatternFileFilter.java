/*
 * Accepts a file only if its whole name matches the pattern; "cpu3" matches cpu[0-9]+, but
 * "cpufreq" does not.
 */
package app.concurrent;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class PatternFileFilter implements FileFilter {
    public final Pattern pattern;

    public PatternFileFilter(Pattern pattern)
    {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file)
    {
        return pattern.matcher(file.getName()).matches();
    }
}
