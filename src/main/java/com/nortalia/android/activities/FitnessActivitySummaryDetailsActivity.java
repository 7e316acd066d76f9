/*
 * Shows a read-only list of diagnostic facts about one stored workout, found by the uuid in the
 * intent. The facts are its uuid, the total coordinate count over all sessions, the import and
 * elevation API types, elevation figures and an average grade. Each fact becomes one string row in
 * a ListView through an ArrayAdapter. If no record matches, the screen finishes without filling
 * the list.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.listeners.BaseActivity;
import app.listeners.ErrorCodeStrings;
import app.data.model.SyncRecord;

import com.nortalia.android.R;

import io.realm.RealmQuery;

import app.data.model.WorkoutSession;

import java.util.ArrayList;
import java.util.Locale;

public class FitnessActivitySummaryDetailsActivity extends BaseActivity {

    /**
     * Intent extra key, built from the class name, for the workout uuid.
     */
    public static final String EXTRA_RUN_ACTIVITY_UUID = FitnessActivitySummaryDetailsActivity.class.getName() + ".EXTRA_RUN_ACTIVITY_UUID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_fitness_activity_summary_details);
        setupToolbar(R.string.g_details);

        String workoutUuid = getIntent().getStringExtra(EXTRA_RUN_ACTIVITY_UUID);
        RealmQuery<SyncRecord> query = dataStore.getActivities().where();
        query.f("uuid", workoutUuid);
        SyncRecord workout = query.h();

        ListView detailsList = findViewById(R.id.lv_details);

        // The else branch keeps a missing record away from the getters below.
        if (workout == null) {
            finish();
        } else {
            // Summed as a long across every session; for example, sessions holding 120 and 80
            // coordinates give 200.
            long coordinatesCount = 0;

            for (WorkoutSession sl : workout.getSessions()) {
                coordinatesCount += sl.getCoordinates().size();
            }

            String uuidCount = "UUID: " + workout.getUuid();
            String coordinatesCountString = ErrorCodeStrings.concatWithLong("Coordinates count: ", coordinatesCount);
            String typeImport = "Import type: " + workout.getImportType();
            String typeElevation = "Elevation API type: " + workout.getElevationApiType();

            // Each elevation value may be null; a null value shows the localized unknown text
            // instead of the word null.
            String cumultivfeElevGain = "Cumulative Elevation Gain (m): "
                    + (workout.getElevationGain() != null
                    ? String.valueOf(workout.getElevationGain())
                    : getString(R.string.g_unknown_value));
            String cumultivfeElevLoss = "Cumulative Elevation Loss (m): "
                    + (workout.getElevationLoss() != null
                    ? String.valueOf(workout.getElevationLoss())
                    : getString(R.string.g_unknown_value));
            // Locale.US fixes the decimal separator to a dot, so the value reads the same on every
            // device, with two decimals.
            String averageElevation = "Average Elevation (m): "
                    + (workout.getAverageElevation() != null
                    ? String.format(Locale.US, "%.2f", workout.getAverageElevation())
                    : getString(R.string.g_unknown_value));
            String netElevation = "Net Elevation (m): "
                    + (workout.getNetElevation() != null
                    ? String.valueOf(workout.getNetElevation())
                    : getString(R.string.g_unknown_value));

            // The grade is net elevation divided by distance, times 100, with two decimals; net 50
            // and distance 2000 give "2.50". A null net elevation or a zero distance shows the
            // unknown text instead, so no division by zero happens.
            String averageGrade = "Average Grade (%): "
                    + (workout.getNetElevation() != null && workout.getDistance() != 0
                    ? String.format(
                    Locale.US,
                    "%.2f",
                    (workout.getNetElevation() / workout.getDistance()) * 100d)
                    : getString(R.string.g_unknown_value));

            // Rows appear in the order they are added here.
            ArrayList<String> detailsStrings = new ArrayList<>();
            detailsStrings.add(uuidCount);
            detailsStrings.add(coordinatesCountString);
            detailsStrings.add(typeImport);
            detailsStrings.add(typeElevation);
            detailsStrings.add(cumultivfeElevGain);
            detailsStrings.add(cumultivfeElevLoss);
            detailsStrings.add(averageElevation);
            detailsStrings.add(netElevation);
            detailsStrings.add(averageGrade);

            detailsList.setAdapter(new ArrayAdapter<String>(this, R.layout.view_simple_list_item, detailsStrings));
        }
    }
}
