/*
 * Prepares and interprets Firestore data. It turns a flag bitmask into a list of ids, estimates
 * how many bytes a document write takes, and parses a release list from a snapshot into
 * VersionRelease objects sorted newest first. It also fills field maps where zero, false or empty
 * values can be swapped for wf.j_2.a. The logging helpers report failed Tasks through AppLogger to
 * Crashlytics only, never to the log file. The methods keep no state, so they can be called in any
 * order.
 */
package app.util2;

import android.util.Log;

import io.realm.RealmList;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import app.model2.ReleaseNote;
import app.model2.VersionRelease;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import com.google.android.gms.tasks.Task;

public class FirestoreDataUtils {

    /**
     * Bit k (0 to 9) of the mask adds id k + 1, so ids come out in ascending order and bits above
     * 512 are ignored; for example 13 (1 + 4 + 8) gives [1, 3, 4], and 0 gives an empty list.
     */
    public static RealmList<Long> bitmaskToIds(long bitmask) {
        RealmList<Long> ids = new RealmList();

        boolean notShared = (bitmask & 1) == 1;
        if (notShared) {
            ids.add(1L);
        }

        boolean list = (bitmask & 2) == 2;
        if (list) {
            ids.add(2L);
        }

        boolean gps = (bitmask & 4) == 4;
        if (gps) {
            ids.add(3L);
        }

        boolean heartRate = (bitmask & 8) == 8;
        if (heartRate) {
            ids.add(4L);
        }

        boolean cumulativeElevation = (bitmask & 16) == 16;
        if (cumulativeElevation) {
            ids.add(5L);
        }

        boolean averageSpeed = (bitmask & 32) == 32;
        if (averageSpeed) {
            ids.add(6L);
        }

        boolean averageHeartRateBySet = (bitmask & 64) == 64;
        if (averageHeartRateBySet) {
            ids.add(7L);
        }

        boolean averageHeartRateByRepeat = (bitmask & 128) == 128;
        if (averageHeartRateByRepeat) {
            ids.add(8L);
        }

        boolean heartRateAt85 = (bitmask & 256) == 256;
        if (heartRateAt85) {
            ids.add(9L);
        }

        boolean heartRateAt70 = (bitmask & 512) == 512;
        if (heartRateAt70) {
            ids.add(10L);
        }

        return ids;
    }

    /**
     * Counts the UTF-8 bytes of each slash-separated segment of the string from e(), plus one byte
     * per segment, then adds 16; for example users/abc gives (5 + 1) + (3 + 1) + 16 = 26.
     */
    public static long estimatePathSize(DocumentReference docRef) {
        long size = 0;
        String path = docRef.e();
        String[] pathSegments = path.split("/");
        for (int i = 0; i < pathSegments.length; i++) {
            size += pathSegments[i].getBytes(StandardCharsets.UTF_8).length + 1;
        }

        return 16L + size;
    }

    // Estimates the stored size in bytes of a document with the given fields
    public static long estimateDocumentSize(DocumentReference docRef, Map<String, Object> values) {
        long size = 0L;

        // Add 16 bytes overhead
        size += 16L;

        // Add the path size
        size += estimatePathSize(docRef);

        // Add on the fields overhead
        size += 16L;

        // Each field adds its key's UTF-8 length plus one, then its value's size; with the 26-byte
        // path above and one field a holding a Long, the total is 16 + 26 + 16 + 2 + 8 = 68.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            long entrySize = entry.getKey().getBytes(StandardCharsets.UTF_8).length + 1;
            size += entrySize; //size of key

            Object value = entry.getValue();
            size += estimateValueSize(entrySize, value);
        }

        return size;
    }

    /**
     * Scalars get fixed sizes, strings their bytes plus a terminator, references their path size,
     * and lists and maps a recursive sum; entrySize is the size of the key holding the value and
     * is added once more for every list element.
     */
    public static long estimateValueSize(long entrySize, Object value) {
        long size = 0L;

        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return 8L;
        } else if (value instanceof Boolean) {
            return 1L;
        } else if (value instanceof Float || value instanceof Double) {
            return 8L;
        } else if (value instanceof GeoPoint) {
            return 16L;
        } else if (value instanceof Timestamp) {
            return 8L;
        } else if (value == null) {
            return 1L;
        } else if (value instanceof String) {
            // One extra byte for the string termination
            size += ((String) value).getBytes(StandardCharsets.UTF_8).length + 1;
            return size;
        } else if (value instanceof DocumentReference) {
            size = estimatePathSize((DocumentReference) value);
            return size;
        } else if (value instanceof List) {
            // Example: key tags (entrySize 5) holding ["a", "b"] gives (2 + 5) + (2 + 5) = 14,
            // while an empty list gives 0.
            List<Object> objects = (List<Object>) value;
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                size += estimateValueSize(entrySize, object);
                size += entrySize;
            }
            return size;
        } else if (value instanceof Map) {
            // initial overhead
            size += 16L + 16L + 16L;
            Map<String, Object> map = (Map<String, Object>) value;
            for (Map.Entry<String, Object> mapEntry : map.entrySet()) {
                // Nested keys must be Strings or the cast throws ClassCastException; each nested
                // key's own size replaces entrySize for its value, so a list inside the map
                // repeats that inner key size.
                entrySize = ((String) mapEntry.getKey()).getBytes(StandardCharsets.UTF_8).length + 1;
                size += estimateValueSize(entrySize, mapEntry.getValue());
                size += entrySize;
            }
            return size;
        } else if (value instanceof Blob) {
            // Blobs count only their raw byte length, with no terminator or overhead.
            return ((Blob) value).toBytes().length;
        }

        // Any other type counts as 8 bytes
        return 8L;
    }

    /**
     * Returns an empty list when the snapshot is null or when either c() or b("versions") is
     * false; otherwise each map in the versions array becomes one VersionRelease.
     */
    public static List<VersionRelease> parseVersions(DocumentSnapshot document) {
        List<VersionRelease> versions = new ArrayList();

        if ((document == null) || (!document.c()) || (!document.b("versions"))) {
            return versions;
        }

        List<Map<String, Object>> values = (List<Map<String, Object>>) document.d("versions");
        for (int j = 0; j < values.size(); j++) {
            Map<String, Object> value = values.get(j);
            VersionRelease versionRelease = new VersionRelease();

            String uuid = document.i();

            String key = (String) value.get("buildId");
            long versionCode = (long) value.get("versionCode");
            versionRelease.version = (String) value.get("versionName");
            versionRelease.releaseDate = (Long) value.get("timestamp");

            // changes stays unset when releaseNotes is missing or null; each note map yields one
            // ReleaseNote holding its type and note strings.
            if (value.containsKey("releaseNotes") && (value.get("releaseNotes") != null)) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) value.get("releaseNotes");
                ArrayList<ReleaseNote> entries = new ArrayList<>();

                for (Map<String, Object> item : list) {
                    ReleaseNote releaseNote = new ReleaseNote();
                    releaseNote.type = (String) item.get("type");
                    releaseNote.note = (String) item.get("note");
                    entries.add(releaseNote);
                }

                versionRelease.changes = entries;
            }

            versions.add(versionRelease);
        }

        // Newest release first
        Collections.sort(versions, new Comparator<VersionRelease>() {
            @Override
            public int compare(VersionRelease o1, VersionRelease o2) {
                return Long.compare(o1.releaseDate, o2.releaseDate);
            }
        }.reversed());

        return versions;
    }

    /**
     * Logs only when the task holds an exception, at ERROR level to Crashlytics with file output
     * off; the message carries the string from e() and the exception's toString.
     */
    public static void logDocumentError(Task<DocumentSnapshot> task, DocumentReference docRef, final String TAG) {
        Exception exception = task.getException();
        if (exception != null) {
            AppLogger.log(Log.ERROR, TAG, "Error getting document " + docRef.e() + " on Firestore: " + exception.toString() , true, false);
        }
    }

    /**
     * Works like logDocumentError, but names the query by its toString.
     */
    public static void logQuerySnapshotError(Task<QuerySnapshot> task, Query queryWrapper, final String TAG) {
        Exception exception = task.getException();
        if (exception != null) {
            AppLogger.log(Log.ERROR, TAG, "Error getting QuerySnapshot " + queryWrapper.toString() + " on Firestore: " + exception.toString() , true, false);
        }
    }

    /**
     * The caller's message gets ": " and the exception text appended; tasks without an exception
     * log nothing.
     */
    public static void logTaskError(Task task, String message, final String TAG) {
        Exception exception = task.getException();
        if (exception != null) {
            message += ": " + exception.toString();
            AppLogger.log(Log.ERROR, TAG, message, true, false);
        }
    }

    /**
     * With inverseAdd, a value equal to 0.0 (including -0.0, which == treats as equal) is stored
     * as wf.j_2.a; any other value, or any value without inverseAdd, is stored as a boxed Double,
     * and NaN never matches.
     */
    public static void putNullableDouble(Map<String, Object> values, String key, double value, boolean inverseAdd) {
        if (inverseAdd && (value == 0D)) {
            values.put(key, wf.j_2.a);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Same rule for longs: only 0 with inverseAdd is replaced by wf.j_2.a.
     */
    public static void putNullableLong(Map<String, Object> values, String key, long value, boolean inverseAdd) {
        if (inverseAdd && (value == 0L)) {
            values.put(key, wf.j_2.a);
        } else {
            values.put(key, value);
        }
    }

    /**
     * A non-null, non-empty list is stored as given; a null or empty one becomes wf.j_2.a with
     * inverseAdd, or else an explicit null entry, so the key is always written.
     */
    public static void putNullableList(Map<String, Object> values, String key, List list, boolean inverseAdd) {
        if ((list != null) && (!list.isEmpty())) {
            values.put(key, list);
        } else if (inverseAdd) {
            values.put(key, wf.j_2.a);
        } else {
            values.put(key, null);
        }
    }

    /**
     * With inverseAdd, false is stored as wf.j_2.a and true as itself; without it, both are stored
     * as Booleans.
     */
    public static void putNullableBoolean(Map<String, Object> values, String key, boolean value, boolean inverseAdd) {
        if (inverseAdd && (!value)) {
            values.put(key, wf.j_2.a);
        } else {
            values.put(key, value);
        }
    }

    /**
     * The bytes are copied with copyOfRange before wrapping, so later changes to the caller's
     * array do not reach the stored Blob; null or empty input stores an explicit null under the
     * key.
     */
    public static void putBlob(Map<String, Object> data, String key, byte[] blobData) {
        if ((blobData != null) && (blobData.length > 0)) {
            byte[] bytes = Arrays.copyOfRange(blobData, 0, blobData.length);
            Blob blob = Blob.fromBytes(bytes);
            data.put(key, blob);
        } else {
            data.put(key, null);
        }
    }

    // Names under which callers in other files call the same members.
    public static void putLong(Map<String, Object> values, String key, long value, boolean inverseAdd) {
        FirestoreDataUtils.putNullableLong(values, key, value, inverseAdd);
    }

    public static void putBoolean(Map<String, Object> values, String key, boolean value, boolean inverseAdd) {
        FirestoreDataUtils.putNullableBoolean(values, key, value, inverseAdd);
    }

    public static void putDouble(Map<String, Object> values, String key, double value, boolean inverseAdd) {
        FirestoreDataUtils.putNullableDouble(values, key, value, inverseAdd);
    }

    public static void putList(Map<String, Object> values, String key, List list, boolean inverseAdd) {
        FirestoreDataUtils.putNullableList(values, key, list, inverseAdd);
    }

    public static void putBytes(Map<String, Object> data, String key, byte[] blobData) {
        FirestoreDataUtils.putBlob(data, key, blobData);
    }

    public static void logTaskFailure(Task task, String message, final String TAG) {
        FirestoreDataUtils.logTaskError(task, message, TAG);
    }

    public static void logCollectionFailure(Task<QuerySnapshot> task, Query queryWrapper, final String TAG) {
        FirestoreDataUtils.logQuerySnapshotError(task, queryWrapper, TAG);
    }

    public static void logDocumentFailure(Task<DocumentSnapshot> task, DocumentReference docRef, final String TAG) {
        FirestoreDataUtils.logDocumentError(task, docRef, TAG);
    }
}
