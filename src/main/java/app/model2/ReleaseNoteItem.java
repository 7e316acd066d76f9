/*
 * Flattens a list of VersionRelease objects into rows for a release-notes list. For each release,
 * buildItems emits a heading row (type 1) holding a short date and the version string. It then
 * emits body rows (type 2): one per ReleaseNote, with a category taken from the note's type
 * string, or a single placeholder row from a string resource when changes is null or empty. Rows
 * keep the order of the input list and of each release's changes.
 */
package app.model2;

import android.content.Context;

import com.nortalia.android.R;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReleaseNoteItem {
    public int type;
    public String date;
    public String title;
    public String text;
    public int category;

    public static List<ReleaseNoteItem> buildItems(Context context, List<VersionRelease> dataList) {
        List<ReleaseNoteItem> list = new ArrayList<>();
        for (VersionRelease release : dataList) {
            ReleaseNoteItem heading = new ReleaseNoteItem();
            heading.type = 1;
            // releaseDate is read as epoch milliseconds and shown in the device's default zone, so
            // a release stamped at midnight UTC can show as the previous day in a zone west of
            // UTC.
            String dateStr = DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.SHORT)
                    .withLocale(Locale.US)
                    .withZone(ZoneId.systemDefault())
                    .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(release.releaseDate), ZoneId.systemDefault()));
            heading.date = dateStr;
            heading.title = release.version;
            list.add(heading);

            if (release.changes == null || release.changes.isEmpty()) {
                ReleaseNoteItem empty = new ReleaseNoteItem();
                empty.type = 2;
                empty.category = 0;
                empty.text = context.getString(R.string.g_msg_no_release_notes_for_that_version);
                list.add(empty);
            } else {
                for (ReleaseNote note : release.changes) {
                    ReleaseNoteItem item = new ReleaseNoteItem();
                    item.type = 2;
                    String label = note.type;
                    // The comparison is case-sensitive: "fixed" gives 1, "changed" gives 2,
                    // "feature" gives 3, and any other or null type also gives 2. Category 0
                    // appears only on the placeholder row.
                    if ("changed".equals(label)) {
                        item.category = 2;
                    } else if ("feature".equals(label)) {
                        item.category = 3;
                    } else if ("fixed".equals(label)) {
                        item.category = 1;
                    } else {
                        item.category = 2;
                    }
                    item.text = note.note;
                    list.add(item);
                }
            }
        }
        return list;
    }
}
