package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.nortalia.android.R;

import java.util.ArrayList;
import java.util.List;

import app.data.model.Checkpoint;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.model2.AppEntry;
import app.model2.IconEntry;

/**
 * The catalogue of activity types and the rules that depend on an activity's type.
 *
 * Every type has an id (stored as activityType), a name, an icon, an environment (0 indoors or
 * outdoors, 1 outdoors only, 2 indoors only), a kind (1 on foot, 2 on wheels or skis, 3 other)
 * and a MET value for calorie estimates. Types of environment 0 are group 0: they can also be
 * recorded indoors, and then show as "Indoor ...".
 */
public final class ActivityHelper {

    public static final long RUNNING = 1L;
    public static final long CYCLING = 2L;
    public static final long WALKING = 3L;
    public static final long INLINE_SKATING = 4L;
    public static final long CROSS_COUNTRY_SKIING = 5L;
    public static final long HIKING = 6L;
    public static final long TRAIL_RUNNING = 7L;
    public static final long MOUNTAIN_BIKING = 8L;
    public static final long NORDIC_WALKING = 9L;
    public static final long SWIMMING = 10L;
    public static final long ROWING = 11L;
    public static final long TREADMILL = 12L;
    public static final long ELLIPTICAL = 13L;
    public static final long STRENGTH_TRAINING = 14L;
    public static final long YOGA = 15L;
    public static final long OTHER = 16L;

    /** Per type id (index): name, icon, environment, kind, MET. Index 0 is unused. */
    private static final int[] NAMES = {
        0, R.string.g_running, R.string.g_cycling, R.string.g_walking, R.string.g_inline_skating,
        R.string.g_cross_country_skiing, R.string.g_hiking, R.string.g_trail_running,
        R.string.g_mountain_biking, R.string.g_nordic_walking, R.string.g_swimming, R.string.g_rowing,
        R.string.g_treadmill, R.string.g_elliptical, R.string.g_strength_training, R.string.g_yoga,
        R.string.g_other
    };
    private static final int[] ICONS = {
        0, R.drawable.ic_activity_running, R.drawable.ic_activity_cycling,
        R.drawable.ic_activity_walking, R.drawable.ic_activity_inline_skating,
        R.drawable.ic_activity_cross_country_skiing, R.drawable.ic_activity_hiking,
        R.drawable.ic_activity_trail_running, R.drawable.ic_activity_mountain_biking,
        R.drawable.ic_activity_nordic_walking, R.drawable.ic_activity_swimming,
        R.drawable.ic_activity_rowing, R.drawable.ic_activity_treadmill,
        R.drawable.ic_activity_elliptical, R.drawable.ic_activity_strength_training,
        R.drawable.ic_activity_yoga, R.drawable.ic_activity_other
    };
    private static final long[] ENVIRONMENTS = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 2, 2, 2, 2, 0};
    private static final long[] KINDS = {0, 1, 2, 1, 2, 2, 1, 1, 2, 1, 3, 3, 1, 3, 3, 3, 3};
    private static final double[] METS = {
        0, 9.8, 7.5, 3.5, 7.5, 9.0, 6.0, 10.0, 8.5, 4.8, 7.0, 7.0, 9.0, 5.0, 5.0, 2.5, 4.0
    };

    /** Weight used for calorie estimates when the profile holds no body mass entry. */
    public static final double DEFAULT_MASS_KG = 70.0;

    private ActivityHelper() {
    }

    private static int index(long activityType) {
        return activityType >= 1 && activityType < NAMES.length ? (int) activityType : (int) OTHER;
    }

    /** Every activity type: label, icon, environment (size) and id (timestamp). */
    public static List<AppEntry> getActivityTypes(Context context) {
        List<AppEntry> types = new ArrayList<>();
        for (int id = 1; id < NAMES.length; id++) {
            AppEntry entry = new AppEntry();
            entry.timestamp = id;
            entry.label = context.getString(NAMES[id]);
            entry.icon = ContextCompat.getDrawable(context, ICONS[id]);
            entry.size = ENVIRONMENTS[id];
            types.add(entry);
        }
        return types;
    }

    public static String getActivityTypeName(Context context, long activityType) {
        return context.getString(NAMES[index(activityType)]);
    }

    public static String getTypeName(Context context, long activityType) {
        return getActivityTypeName(context, activityType);
    }

    public static String getName(Context context, long activityType) {
        return getActivityTypeName(context, activityType);
    }

    public static String getActivityName(Context context, long activityType) {
        return getActivityTypeName(context, activityType);
    }

    public static String getActivityTypeLabel(Context context, long activityType) {
        return getActivityTypeName(context, activityType);
    }

    public static String getActivityTitle(Context context, long activityType) {
        return getActivityTypeName(context, activityType);
    }

    public static int getTypeIcon(long activityType) {
        return ICONS[index(activityType)];
    }

    public static Drawable getActivityTypeIcon(Context context, long activityType) {
        return ContextCompat.getDrawable(context, getTypeIcon(activityType));
    }

    public static Drawable getActivityIcon(Context context, long activityType) {
        return getActivityTypeIcon(context, activityType);
    }

    public static Drawable getIcon(Context context, long activityType) {
        return getActivityTypeIcon(context, activityType);
    }

    /** 0 indoors or outdoors, 1 outdoors only, 2 indoors only. */
    public static long getEnvironment(long activityType) {
        return ENVIRONMENTS[index(activityType)];
    }

    /** 0 for the types that can be recorded both indoors and outdoors, 1 for the others. */
    public static long getActivityGroup(long activityType) {
        return getEnvironment(activityType) == 0L ? 0L : 1L;
    }

    /** 1 on foot, 2 on wheels or skis, 3 other. */
    public static long getActivityKind(long activityType) {
        return KINDS[index(activityType)];
    }

    /** The label of a sentiment: -2 terrible, -1 bad, 1 ok, 2 happy, 3 great; anything else none. */
    public static String getSentimentName(Context context, long sentiment) {
        int resId;
        if (sentiment == -2L) {
            resId = R.string.g_sentiment_terrible;
        } else if (sentiment == -1L) {
            resId = R.string.g_sentiment_bad;
        } else if (sentiment == 1L) {
            resId = R.string.g_sentiment_ok;
        } else if (sentiment == 2L) {
            resId = R.string.g_sentiment_happy;
        } else if (sentiment == 3L) {
            resId = R.string.g_sentiment_great;
        } else {
            resId = R.string.g_sentiment_none;
        }
        return context.getString(resId);
    }

    /** Hiking, trail running and mountain biking, which go off road. */
    public static boolean isTrailActivity(SyncRecord activity) {
        long type = activity.getActivityType();
        return type == HIKING || type == TRAIL_RUNNING || type == MOUNTAIN_BIKING;
    }

    /** Only outdoor activities can follow a route. */
    public static boolean supportsRoute(SyncRecord activity) {
        return !activity.isIndoor() && getEnvironment(activity.getActivityType()) != 2L;
    }

    /** True when the activity has at least one recorded GPS point. */
    public static boolean hasLocationData(SyncRecord activity) {
        if (activity == null || activity.getSessions() == null) {
            return false;
        }
        for (int i = 0; i < activity.getSessions().size(); i++) {
            if (!activity.getSessions().get(i).getPoints().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRoute(SyncRecord activity) {
        return supportsRoute(activity) && hasLocationData(activity);
    }

    /** The summary map draws and fits only a session of two points or more. */
    public static boolean hasMap(SyncRecord activity) {
        if (hasRoute(activity)) {
            for (int i = 0; i < activity.getSessions().size(); i++) {
                if (activity.getSessions().get(i).getPoints().size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasMapData(SyncRecord activity) {
        return hasRoute(activity);
    }

    /** A stored, not deleted activity. */
    public static boolean isValid(SyncRecord activity) {
        return activity.isValid() && !activity.isDeleted();
    }

    /** Outdoor GPS activities get their elevation from the elevation service. */
    public static boolean needsElevationUpdate(SyncRecord activity) {
        return hasRoute(activity);
    }

    /**
     * The summary tabs for the activity: summary (1), map (2, with a route only), charts (3),
     * splits (4, with a distance only) and pictures (5, with photos only). color holds the id.
     */
    public static List<IconEntry> getNavigationItems(Context context, SyncRecord activity) {
        List<IconEntry> items = new ArrayList<>();
        items.add(navItem(context, 1, R.string.g_summary, R.drawable.ic_nav_summary));
        if (hasMap(activity)) {
            items.add(navItem(context, 2, R.string.g_map, R.drawable.ic_map));
        }
        items.add(navItem(context, 3, R.string.g_charts, R.drawable.ic_nav_charts));
        if (activity.getDistance() > 0) {
            items.add(navItem(context, 4, R.string.g_splits, R.drawable.ic_nav_splits));
        }
        if (hasPictures(activity)) {
            items.add(navItem(context, 5, R.string.g_pictures, R.drawable.ic_nav_pictures));
        }
        return items;
    }

    /** Whether the activity has a photo that is not marked deleted. */
    private static boolean hasPictures(SyncRecord activity) {
        if (activity.getPhotos() != null) {
            for (RunActivity photo : activity.getPhotos()) {
                if (!photo.isDeleted()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static IconEntry navItem(Context context, int id, int labelResId, int iconResId) {
        IconEntry entry = new IconEntry();
        entry.color = id;
        entry.label = context.getString(labelResId);
        entry.icon = ContextCompat.getDrawable(context, iconResId);
        return entry;
    }

    /** The latest body mass of the profile in kg, or DEFAULT_MASS_KG without any entry. */
    private static double getBodyMassKg(UserProfile user) {
        double mass = DEFAULT_MASS_KG;
        long latest = Long.MIN_VALUE;
        if (user != null && user.getBodyMassEntries() != null) {
            for (Checkpoint entry : user.getBodyMassEntries()) {
                if (entry.getTimestamp() > latest && entry.getMass() > 0) {
                    latest = entry.getTimestamp();
                    mass = entry.getMass();
                }
            }
        }
        return mass;
    }

    /**
     * kcal = MET of the type x body mass in kg x active hours. The duration is in milliseconds.
     * 0 when the activity has no duration.
     */
    public static long estimateCalories(UserProfile user, SyncRecord activity) {
        double hours = activity.getDuration() / 3600000.0;
        if (hours <= 0) {
            return 0L;
        }
        return Math.round(METS[index(activity.getActivityType())] * getBodyMassKg(user) * hours);
    }

    public static long calculateCaloriesBurned(UserProfile user, SyncRecord activity) {
        return estimateCalories(user, activity);
    }

    /** One point per full active minute. */
    public static long calculatePoints(UserProfile user, SyncRecord activity) {
        return activity.getDuration() / 60000L;
    }

    /**
     * The file id of the user's stored activity that is the same activity as this one (same type
     * and start time, other uuid), or 0 when there is none.
     */
    public static long findFileId(UserProfile user, SyncRecord activity) {
        if (user == null || user.getActivities() == null) {
            return 0L;
        }
        for (SyncRecord other : user.getActivities()) {
            if (other.getActivityType() == activity.getActivityType()
                && other.getStartTime() == activity.getStartTime()
                && !other.getUuid().equals(activity.getUuid())
                && other.getFileId() != 0L) {
                return other.getFileId();
            }
        }
        return 0L;
    }

    /**
     * The next sync id for the record: one above the highest last sync id among the user's
     * activities. 0 for a record without uuid, which can't be synced.
     */
    public static long resolveSyncId(UserProfile user, SyncRecord record) {
        if (record.getUuid() == null || user == null || user.getActivities() == null) {
            return 0L;
        }
        long max = 0L;
        for (SyncRecord other : user.getActivities()) {
            if (other.lastSyncId != null) {
                max = Math.max(max, other.lastSyncId);
            }
        }
        return max + 1;
    }
}
