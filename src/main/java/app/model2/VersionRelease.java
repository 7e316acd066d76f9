/*
 * One release: its version string, its releaseDate in epoch milliseconds, and its ReleaseNote
 * list, which may be null.
 */
package app.model2;

import java.util.List;

public class VersionRelease {
    public String version;
    public long releaseDate;
    public List<ReleaseNote> changes;
}
