package app.statistics;

import android.content.Context;

import com.nortalia.android.R;

import java.time.Instant;
import java.time.ZoneId;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.model2.SettingsRecord;
import app.model2.StatisticsConfig;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Statistics over the user's stored activities.
 *
 * The values of one period go into a SettingsRecord, whose fields hold, by chart parameter:
 * 0 scale = distance (m), 1 updatedAt = time spent (ms), 2 count = number of activities,
 * 3 offset = average speed (km/h), 4 ratio = average pace (s/km), 5 gain = average duration (ms),
 * 6 maxValue = average heart rate (bpm), 7 minValue = climb (m), 8 level = calories (kcal),
 * 9 retries = steps, 10 lowerBound = average cadence (steps/min), 11 upperBound = average
 * temperature (°C); recordId is the first day of the period (epoch day). The nullable values stay
 * null when no activity of the period has them.
 */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    /** The label of a chart parameter. */
    public static String parameterName(Context context, int parameter) {
        switch (parameter) {
            case 0: return context.getString(R.string.g_distance);
            case 1: return context.getString(R.string.g_time_spent);
            case 2: return context.getString(R.string.g_activity_count);
            case 3: return context.getString(R.string.g_avg_speed);
            case 4: return context.getString(R.string.g_avg_pace);
            case 5: return context.getString(R.string.g_avg_duration);
            case 6: return context.getString(R.string.g_avg_hr);
            case 7: return context.getString(R.string.g_climb);
            case 8: return context.getString(R.string.g_calories);
            case 9: return context.getString(R.string.g_steps);
            case 10: return context.getString(R.string.g_avg_cadence);
            case 11: return context.getString(R.string.g_avg_temperature);
            default: return "";
        }
    }

    /**
     * The user's activities that are not deleted, start within [start, end] and pass the filter,
     * oldest first. end 0 means no date range.
     */
    public static RealmResults<SyncRecord> findRecords(UserProfile user, long start, long end, StatisticsConfig filter) {
        RealmQuery<SyncRecord> query = user.getActivities().where().equalTo("isDeleted", Boolean.FALSE);
        if (end > 0) {
            query.between("startTimestamp", start, end);
        }
        if (filter != null) {
            if (!filter.activityTypes.isEmpty()) {
                query.in("activityType", toLongs(filter.activityTypes));
            }
            if (!filter.trainingTypes.isEmpty()) {
                query.in("trainingType", toLongs(filter.trainingTypes));
            }
            if (!filter.sentiments.isEmpty()) {
                query.in("feeling", toLongs(filter.sentiments));
            }
        }
        return query.sort("startTimestamp", Sort.ASCENDING).findAll();
    }

    /** The values of the activities in [start, end] (one chart point). */
    public static SettingsRecord computeRecord(UserProfile user, long start, long end, StatisticsConfig filter) {
        SettingsRecord record = computeSummary(user, start, end, filter);
        record.recordId = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        return record;
    }

    /** The values of the activities in [start, end]; end 0 means all of them. */
    public static SettingsRecord computeSummary(UserProfile user, long start, long end, StatisticsConfig filter) {
        SettingsRecord summary = new SettingsRecord();
        double climb = 0;
        int climbCount = 0;
        double heartRate = 0;
        int heartRateCount = 0;
        double cadence = 0;
        int cadenceCount = 0;
        double temperature = 0;
        int temperatureCount = 0;

        for (SyncRecord activity : findRecords(user, start, end, filter)) {
            summary.count++;
            summary.scale += activity.getDistance();
            summary.updatedAt += activity.getDuration();
            summary.level += (int) activity.getCalories();
            if (activity.getSteps() != null) {
                summary.retries += activity.getSteps().intValue();
            }
            Double value = present(activity.getElevationGain());
            if (value != null) {
                climb += value;
                climbCount++;
            }
            value = present(activity.getAvgHeartRate());
            if (value != null) {
                heartRate += value;
                heartRateCount++;
            }
            value = present(activity.getAvgCadence());
            if (value != null) {
                cadence += value;
                cadenceCount++;
            }
            if (activity.getTemperature() != null) {
                temperature += activity.getTemperature().doubleValue();
                temperatureCount++;
            }
        }

        if (summary.updatedAt > 0) {
            double hours = summary.updatedAt / 3600000.0;
            summary.offset = (summary.scale / 1000.0) / hours;
        }
        if (summary.scale > 0) {
            summary.ratio = (summary.updatedAt / 1000.0) / (summary.scale / 1000.0);
        }
        if (summary.count > 0) {
            summary.gain = summary.updatedAt / (double) summary.count;
        }
        summary.minValue = climbCount > 0 ? climb : null;
        summary.maxValue = heartRateCount > 0 ? heartRate / heartRateCount : null;
        summary.lowerBound = cadenceCount > 0 ? cadence / cadenceCount : null;
        summary.upperBound = temperatureCount > 0 ? temperature / temperatureCount : null;
        return summary;
    }

    /** A measured value: null, NaN and values of 0 or less mean not measured. */
    private static Double present(Number value) {
        if (value == null || Double.isNaN(value.doubleValue()) || value.doubleValue() <= 0) {
            return null;
        }
        return value.doubleValue();
    }

    private static Long[] toLongs(java.util.Set<Integer> values) {
        Long[] longs = new Long[values.size()];
        int i = 0;
        for (Integer value : values) {
            longs[i++] = value.longValue();
        }
        return longs;
    }
}
