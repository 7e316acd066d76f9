// Stand-in for Google Fit (play-services-fitness, not served): activity names.
package com.google.android.gms.fitness;

public final class FitnessActivities {

    public static final String RUNNING = "running";

    private FitnessActivities() {
    }
}
