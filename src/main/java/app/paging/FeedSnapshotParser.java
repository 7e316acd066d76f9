/*
 * Maps a Firestore feed document onto a FeedModel field by field, as a FirebaseUI SnapshotParser.
 * parseSnapshot delegates to the static toFeedModel, so other code can convert a snapshot without
 * a parser instance. Private helpers read numbers, flags and lists loosely: a missing field or a
 * value of the wrong type falls back to a default instead of throwing.
 */
package app.paging;

import android.app.Activity;

import com.firebase.ui.firestore.SnapshotParser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.nortalia.android.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a feed document into a FeedModel. The document id is the entry's uuid; every other value
 * is read from the field of the same name as the model's property ("ts" is the timestamp).
 * Missing numbers read as 0, missing flags as false and missing lists as empty.
 */
public class FeedSnapshotParser implements SnapshotParser<FeedModel> {
    public final Activity activity;

    public FeedSnapshotParser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FeedModel parseSnapshot(DocumentSnapshot snapshot) {
        return toFeedModel(snapshot);
    }

    public static FeedModel toFeedModel(DocumentSnapshot snapshot) {
        FeedModel model = new FeedModel();
        // The id comes from the snapshot itself rather than from a field.
        model.setUuid(snapshot.getId());
        // Text fields stay null when absent, unlike the number, flag and list fields.
        model.setUserId(snapshot.getString("userId"));
        model.setType(longValue(snapshot, "type"));
        model.setTimestamp(longValue(snapshot, "ts"));
        model.setStartTimestamp(longValue(snapshot, "startTimestamp"));
        model.setActivityType(longValue(snapshot, "activityType"));
        model.setChronoTime(longValue(snapshot, "chronoTime"));
        model.setDistance(doubleValue(snapshot, "distance"));
        model.setName(snapshot.getString("name"));
        model.setPrivacy(longValue(snapshot, "privacy"));
        model.setPrivacyMap(longValue(snapshot, "privacyMap"));
        model.setIndoor(booleanValue(snapshot, "indoor"));
        model.setManual(booleanValue(snapshot, "manual"));
        model.setHasLocationData(booleanValue(snapshot, "hasLocationData"));
        model.setRouteUUID(snapshot.getString("routeUUID"));
        model.setTrainingUUID(snapshot.getString("trainingUUID"));
        model.setGhostActivityUUID(snapshot.getString("ghostActivityUUID"));
        model.setImportedFromActivityUUID(snapshot.getString("importedFromActivityUUID"));
        model.setImportedFromUserID(snapshot.getString("importedFromUserID"));
        model.setRunWithUserIDList(stringList(snapshot, "runWithUserIDList"));
        model.setLikes(stringList(snapshot, "likes"));
        model.setCppList(stringList(snapshot, "cppList"));
        model.setcCount(longValue(snapshot, "cCount"));
        return model;
    }

    private static long longValue(DocumentSnapshot snapshot, String field) {
        Object value = snapshot.get(field);
        // Any Number is accepted, so a stored 12.7 is truncated to 12; null or a non-number gives
        // 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    private static double doubleValue(DocumentSnapshot snapshot, String field) {
        Object value = snapshot.get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    private static boolean booleanValue(DocumentSnapshot snapshot, String field) {
        // Only a stored boolean true gives true; a missing field, null or the string "true" gives
        // false.
        return Boolean.TRUE.equals(snapshot.get(field));
    }

    private static List<String> stringList(DocumentSnapshot snapshot, String field) {
        // A new list on each call, so a missing field leaves the model with an empty list, never
        // null.
        List<String> list = new ArrayList<>();
        Object value = snapshot.get(field);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                // Null entries are dropped and the rest are converted with toString, so ["a",
                // null, 5] becomes ["a", "5"].
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }
}
