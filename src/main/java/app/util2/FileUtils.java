/*
 * Copies content from a URI into a file, builds per-user cache paths for feed map thumbnails, and
 * trims a directory tree by size. Thumbnail names have the form timestamp-uuid.jpg, the
 * digit-prefix pattern trimDirectory parses, so trimming such a folder drops the oldest
 * thumbnails. The path helpers create their directories as a side effect.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;

import app.ui.adapter.ViewInflater;
import androidx.core.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    /**
     * Copies through a 1 KB buffer until read returns a non-positive count (-1 at end of stream);
     * try-with-resources closes both streams even when a read or write throws, and the IOException
     * propagates.
     */
    public static void copyUriToFile(Context context, Uri uri, File file) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
    }

    // Keeps the newest timestamp-named files and deletes the rest once their total size reaches the limit.
    public static void trimDirectory(String filePath, long TWENTYFIVE_M) {
        // TWENTYFIVE_M is simply the byte limit passed in; a missing path or one that is not a
        // directory leaves everything untouched.
        File directory = new File(filePath);
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        collectFiles(directory, files);

        ArrayList<Pair> tFiles = new ArrayList<>();
        long totalSize = 0;
        // Only files whose name before the first hyphen is non-empty and all digits are counted or
        // ever deleted: "123-abc.jpg" and a bare "456" qualify, "abc-123.jpg" does not. A digit
        // prefix too large for a long makes parseLong throw NumberFormatException out of this
        // method.
        for (File f : files) {
            String name = f.getName();
            String[] split = name.split("-");

            if (split.length > 0) {
                String tsString = split[0];
                boolean isNumeric = false;
                if (!android.text.TextUtils.isEmpty(tsString)) {
                    isNumeric = true;
                    for (int i = 0; i < tsString.length(); i++) {
                        if (!Character.isDigit(tsString.charAt(i))) {
                            isNumeric = false;
                            break;
                        }
                    }
                }
                if (isNumeric) {
                    long ts = Long.parseLong(tsString);
                    tFiles.add(new Pair(ts, f));
                    totalSize += f.length();
                }
            }
        }

        // A total below the limit means nothing is deleted; a total exactly at the limit goes on
        // to trimming.
        if (totalSize < TWENTYFIVE_M) {
            return;
        }

        // Sorted by parsed timestamp, largest first, so newer files are counted first.
        Collections.sort(tFiles, Comparator.<Pair, Long>comparing((pair) -> (Long) pair.first).reversed());

        ArrayList<File> toDelete = new ArrayList<>();
        long acc = 0;
        // Sizes are summed newest first; the file that brings the running total to the limit and
        // every older file are deleted. E.g. limit 25 and sizes 10, 10, 10 give totals 10, 20, 30,
        // so only the oldest file goes. Deletion happens after the scan, and results of delete are
        // ignored.
        for (Pair f : tFiles) {
            acc += ((File) f.second).length();
            if (acc >= TWENTYFIVE_M) {
                toDelete.add((File) f.second);
            }
        }

        for (File f : toDelete) {
            f.delete();
        }
    }

    /**
     * Depth-first. Only plain files are added, never the subdirectories themselves, and the
     * directory must be listable because the listFiles result is iterated directly.
     */
    public static void collectFiles(File directory, List<File> outList) {
        for (File f : directory.listFiles()) {
            if (f.isDirectory()) {
                collectFiles(f, outList);
            } else {
                outList.add(f);
            }
        }
    }

    /**
     * The path lies under the app cache dir in a local/feedMapThumbs folder plus the user segment
     * added by ViewInflater.appendAndBuild; that directory is created if missing before the
     * timestamp-uuid.jpg name is returned.
     */
    public static String localThumbPath(Context context, String currentUserId, String activityUuid, long timestamp) {
        StringBuilder builder = new StringBuilder()
                .append(context.getCacheDir().getAbsolutePath())
                .append("/")
                .append("com.nortalia.android")
                .append("/");
        builder.append("local").append("/").append("feedMapThumbs").append("/");
        String rootPath = ViewInflater.appendAndBuild(builder, currentUserId, "/");

        File directory = new File(rootPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return rootPath + timestamp + "-" + activityUuid + ".jpg";
    }

    /**
     * Same layout as localThumbPath but under a server folder, so server and local thumbnails
     * never share a directory.
     */
    public static String serverThumbPath(Context context, String currentUserId, String activityUuid, long timestamp) {
        StringBuilder builder = new StringBuilder()
                .append(context.getCacheDir().getAbsolutePath())
                .append("/")
                .append("com.nortalia.android")
                .append("/");
        builder.append("server").append("/").append("feedMapThumbs").append("/");
        String rootPath = ViewInflater.appendAndBuild(builder, currentUserId, "/");

        File directory = new File(rootPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return rootPath + timestamp + "-" + activityUuid + ".jpg";
    }


    /**
     * Returns the logs folder inside the app's internal files dir, with a trailing slash, after
     * creating it if missing.
     */
    public static String logsDirectory(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath() + "/logs/";
        File directory = new File(rootPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return rootPath;
    }
}
