package app.model2;

import java.util.HashSet;
import java.util.Set;

/**
 * The statistics filter shared by the statistics screens. An empty set lets every value through;
 * otherwise only activities whose activity type, training type (see TrainingTypeHelper) and
 * sentiment are in the sets count.
 */
public class StatisticsConfig {
    /** The filter the screen started from (StatisticsActivity.DEFAULT_FILTER). */
    public final int preset;
    public final Set<Integer> activityTypes = new HashSet<>();
    public final Set<Integer> trainingTypes = new HashSet<>();
    public final Set<Integer> sentiments = new HashSet<>();

    public StatisticsConfig(int preset) {
        this.preset = preset;
    }
}
