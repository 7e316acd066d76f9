package app.training;

import android.content.Context;

import com.nortalia.android.R;

/**
 * Names of the training types an activity can be recorded with: 0 none (free activity),
 * 1 endurance, 2 interval, 3 speed, 4 recuperation, as the plan generator plans them.
 */
public final class TrainingTypeHelper {

    private TrainingTypeHelper() {
    }

    public static String getTrainingTypeName(Context context, long trainingType) {
        if (trainingType == 1L) {
            return context.getString(R.string.g_training_type_endurance);
        } else if (trainingType == 2L) {
            return context.getString(R.string.g_training_type_interval);
        } else if (trainingType == 3L) {
            return context.getString(R.string.g_training_type_speed);
        } else if (trainingType == 4L) {
            return context.getString(R.string.g_training_type_recuperation);
        }
        return context.getString(R.string.g_training_type_none);
    }
}
