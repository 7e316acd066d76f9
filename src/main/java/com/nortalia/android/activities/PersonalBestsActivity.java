/*
 * Builds a read-only list of personal bests from the user's stored activities, skipping deleted
 * and temporarily saved records. onCreate reads the unit and pace settings once into fields, runs
 * a series of Realm queries over one filtered result set, fills ListItem rows and hands the
 * finished list to PersonalBestAdapter. A fixed section for activity type 1 comes first, with
 * fastest times for four distance bands filled through bindRow. Then every activity type found in
 * the data gets rows for farthest distance, longest duration, fastest average speed or pace and
 * calories, plus elevation and temperature rows for kinds other than 2.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;

import app.data.model.SyncRecord;
import app.listeners.BaseActivity;
import app.listeners.PersonalBestsSummaryClickListenerN;
import app.listeners.PersonalBestsSummaryClickListenerQ;
import app.listeners.PersonalBestsSummaryClickListenerL;
import app.listeners.PersonalBestsSummaryClickListenerO;
import app.listeners.PersonalBestsSummaryClickListenerP;
import app.listeners.PersonalBestsSummaryClickListenerM;
import app.listeners.PersonalBestsSummaryClickListener;

import app.model2.ListItem;

import app.ui.adapter.PersonalBestAdapter;

import androidx.core.content.ContextCompat;

import app.util2.ActivityHelper;
import app.util2.AppUtils;

import units.UnitConverter;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Locale;

public class PersonalBestsActivity extends BaseActivity {

    public RecyclerView recyclerView;

    /**
     * Shared by onCreate and bindRow to render each record's start time; it is built in onCreate
     * before the first bindRow call, and that order must be kept.
     */
    public DateTimeFormatter dateFormatter;
    /**
     * Unit codes are copied from the user's settings once: distanceUnit 1 means metric and 2
     * imperial, temperatureUnit 1 Celsius and 2 Fahrenheit, paceMode 1 speed and 2 pace. Any other
     * code leaves the matching subtitle, or the pace title, null.
     */
    public long distanceUnit;
    public long temperatureUnit;
    public long paceMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to close the screen; returning here avoids
        // inflating views or querying data for a finishing activity.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_personal_bests);

        setToolbarTitle(R.string.g_personal_bests);

        recyclerView = findViewById(R.id.rv_personal_bests);

        distanceUnit = userProfile.getSettings().getDistanceUnit();
        paceMode = userProfile.getSettings().getPaceMode();
        temperatureUnit = userProfile.getSettings().getTemperatureUnit();

        // Medium localized date and time with US formatting, but shown in the device's time zone;
        // it is applied to every record's start time below.
        dateFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(Locale.US).withZone(ZoneId.systemDefault());

        ArrayList<ListItem> items = new ArrayList<>();

        boolean capsule;

        final ListItem fastest5k = new ListItem();
        final ListItem fastest10k = new ListItem();
        final ListItem halfMarathon = new ListItem();
        final ListItem marathon = new ListItem();

        // Detail rows carry 2L in timestamp and section headers carry 1L; every item handed to the
        // adapter follows this split.
        fastest5k.timestamp = 2L;
        fastest10k.timestamp = 2L;
        halfMarathon.timestamp = 2L;
        marathon.timestamp = 2L;

        fastest5k.title = getString(R.string.pb_fastest_5k);
        fastest10k.title = getString(R.string.pb_fastest_10k);
        halfMarathon.title = getString(R.string.pb_fastest_half_marathon);
        marathon.title = getString(R.string.pb_fastest_marathon);

        fastest5k.icon = ContextCompat.getDrawable(PersonalBestsActivity.this, R.drawable.ic_achievement_5k);
        fastest10k.icon = ContextCompat.getDrawable(PersonalBestsActivity.this, R.drawable.ic_achievement_10k);
        halfMarathon.icon = ContextCompat.getDrawable(PersonalBestsActivity.this, R.drawable.ic_achievement_21k);
        marathon.icon = ContextCompat.getDrawable(PersonalBestsActivity.this, R.drawable.ic_achievement_42k);

        // Base set for all later queries: only records that are neither deleted nor temporarily
        // saved. Each section starts a fresh query with results.where() instead of narrowing one
        // query in place, so filters never leak between sections.
        RealmResults<SyncRecord> results = userProfile.getActivities().where()
                .equalTo("isDeleted", false)
                .equalTo("isTemporarySave", false)
                .findAll();

        // 5k
        RealmQuery<SyncRecord> query = results.where();
        query.equalTo("activityType", 1L);
        // Bands are half-open and do not overlap, so each run lands in at most one band. A 7200 m
        // run counts only for 5k and a 12000 m run only for 10k, each with its whole chrono time.
        query.greaterThanOrEqualTo("finalDistance", 5000.0).and().lessThan("finalDistance", 10000.0);
        // Ascending chrono time makes findFirst the fastest run in the band, or null when the band
        // is empty, which bindRow renders as a faded row.
        query.sort("finalChronoTime", Sort.ASCENDING);
        bindRow(query.findFirst(), fastest5k);

        // 10k
        query = results.where();
        query.equalTo("activityType", 1L);
        query.greaterThanOrEqualTo("finalDistance", 10000.0).and().lessThan("finalDistance", 21097.5);
        query.sort("finalChronoTime", Sort.ASCENDING);
        bindRow(query.findFirst(), fastest10k);

        // half-marathon
        query = results.where();
        query.equalTo("activityType", 1L);
        query.greaterThanOrEqualTo("finalDistance", 21097.5).and().lessThan("finalDistance", 42195.0);
        query.sort("finalChronoTime", Sort.ASCENDING);
        bindRow(query.findFirst(), halfMarathon);

        // marathon
        query = results.where();
        query.equalTo("activityType", 1L);
        // The marathon band has no upper bound, so anything from 42195 m upward competes here.
        query.greaterThanOrEqualTo("finalDistance", 42195.0);
        query.sort("finalChronoTime", Sort.ASCENDING);
        bindRow(query.findFirst(), marathon);

        // The type-1 header is always added, even when the user has no records of that type, so
        // its four distance rows always show, faded if empty.
        ListItem header = new ListItem();
        header.timestamp = 1L;
        header.icon = ActivityHelper.getActivityIcon(PersonalBestsActivity.this, 1L);
        header.title = ActivityHelper.getActivityTitle(PersonalBestsActivity.this, 1L);
        items.add(header);

        items.add(fastest5k);
        items.add(fastest10k);
        items.add(halfMarathon);
        items.add(marathon);

        int n;
        long activityCategory;

        ListItem dFarthestDistance;
        ListItem dLongestDuration;
        ListItem dFastestAveragePaceSpeed;
        ListItem dCaloriesBurned;
        ListItem dCumulativeElevationGain;
        ListItem dHottestTemperature;
        ListItem dColdestTemperature;

        // Yields one record per distinct activity type above zero, ascending by type. Because 1 is
        // the smallest type that passes the filter, type 1's general rows, when present, follow
        // its distance rows directly.
        query = results.where();
        query.distinct("activityType");
        query.greaterThan("activityType", 0);
        query.and();
        query.sort("activityType", Sort.ASCENDING);

        RealmResults<SyncRecord> distinctResults = query.findAll();
        for (n = 0; n < distinctResults.size(); n++) {
            activityCategory = distinctResults.get(n).getActivityType();
            // Cleared below for activity kind 2; it then decides whether the elevation and
            // temperature rows are added.
            capsule = true;

            dFarthestDistance = new ListItem();
            dLongestDuration = new ListItem();
            dFastestAveragePaceSpeed = new ListItem();
            dCaloriesBurned = new ListItem();
            dCumulativeElevationGain = new ListItem();
            dHottestTemperature = new ListItem();
            dColdestTemperature = new ListItem();

            dFarthestDistance.timestamp = 2L;
            dLongestDuration.timestamp = 2L;
            dFastestAveragePaceSpeed.timestamp = 2L;
            dCaloriesBurned.timestamp = 2L;
            dCumulativeElevationGain.timestamp = 2L;
            dHottestTemperature.timestamp = 2L;
            dColdestTemperature.timestamp = 2L;

            // The speed-or-pace title is chosen later from paceMode, and the elevation and
            // temperature titles are set only once a matching record is found.
            dFarthestDistance.title = getString(R.string.pb_farthest_distance);
            dLongestDuration.title = getString(R.string.pb_longuest_duration);
            dCaloriesBurned.title = getString(R.string.pb_most_calories_burned);

            // the running header is already in the list
            if (activityCategory != 1L) {
                header = new ListItem();
                header.timestamp = 1L;
                header.icon = ActivityHelper.getActivityIcon(PersonalBestsActivity.this, activityCategory);
                header.title = ActivityHelper.getActivityTitle(PersonalBestsActivity.this, activityCategory);
                items.add(header);
            }

            // farthest
            query = results.where();
            query.equalTo("activityType", activityCategory);

            // No null check is needed: the type came from an existing record in results, so this
            // query finds at least that record. The same holds for the duration and speed queries.
            SyncRecord farthestRun = query.sort("finalDistance", Sort.DESCENDING).findFirst();
            dFarthestDistance.description = dateFormatter.format(Instant.ofEpochMilli(farthestRun.getStartTime()));
            dFarthestDistance.subtitle = AppUtils.formatDistanceWithUnit(distanceUnit, farthestRun.getDistance(), 2, true, false);
            dFarthestDistance.clickListener = new PersonalBestsSummaryClickListener(PersonalBestsActivity.this, farthestRun);

            // longuest duration
            query = results.where();
            query.equalTo("activityType", activityCategory);

            SyncRecord longestDurationRun = query.sort("finalChronoTime", Sort.DESCENDING).findFirst();
            dLongestDuration.description = dateFormatter.format(Instant.ofEpochMilli(longestDurationRun.getStartTime()));
            // Duration is stored in milliseconds and formatDuration receives whole seconds, so
            // 5,430,500 ms becomes 5430.
            dLongestDuration.subtitle = AppUtils.formatDuration(longestDurationRun.getDuration() / 1000L);  // milliseconds
            dLongestDuration.clickListener = new PersonalBestsSummaryClickListenerL(PersonalBestsActivity.this, longestDurationRun);

            // fastest average speed or pace
            query = results.where();
            query.equalTo("activityType", activityCategory);

            SyncRecord fastestAveragePaceSpeedRun = query.sort("finalAvgSpeed", Sort.DESCENDING).findFirst();

            String speedDescription = null;
            // The value is printed directly as km/h, so distance is taken as metres and duration
            // as milliseconds: 10000 m over 3,000,000 ms gives 10000 × 3600 / 3,000,000 = 12.0
            // km/h.
            double speed = fastestAveragePaceSpeedRun.getDistance() * 3600.0 / fastestAveragePaceSpeedRun.getDuration();

            if (paceMode == 1L) {
                dFastestAveragePaceSpeed.title = getString(R.string.pb_fastest_average_speed);

                if (distanceUnit == 1L) {
                    speedDescription = String.format(Locale.US, "%.1f", speed) + " " + getString(R.string.unit_speed_km_h);
                } else if (distanceUnit == 2L) {
                    // Dividing by kilometres per mile converts to mph: 12.0 / 1.609344 prints 7.5.
                    speedDescription = String.format(Locale.US, "%.1f", speed / 1.609344) + " " + getString(R.string.unit_speed_mph);
                }
            } else if (paceMode == 2L) {
                dFastestAveragePaceSpeed.title = getString(R.string.pb_fastest_average_pace);

                if (distanceUnit == 1L) {
                    // Pace is derived from the km/h value, or from the mph value in the miles
                    // branch, so it is per kilometre or per mile to match the unit string.
                    speedDescription = AppUtils.formatMinSec(UnitConverter.speedToPaceSeconds(speed)) + " " + getString(R.string.unit_pace_per_km);
                } else if (distanceUnit == 2L) {
                    speedDescription = AppUtils.formatMinSec(UnitConverter.speedToPaceSeconds(speed / 1.609344)) + " " + getString(R.string.unit_pace_per_mi);
                }
            }
            dFastestAveragePaceSpeed.description = dateFormatter.format(Instant.ofEpochMilli(fastestAveragePaceSpeedRun.getStartTime()));
            dFastestAveragePaceSpeed.subtitle = speedDescription;
            dFastestAveragePaceSpeed.clickListener = new PersonalBestsSummaryClickListenerM(PersonalBestsActivity.this, fastestAveragePaceSpeedRun);

            // calories burned
            query = results.where();
            query.equalTo("activityType", activityCategory);
            // Records with zero calories are excluded, so this query may find nothing; the
            // calories row is then left out when items are added.
            query.greaterThan("kCalories", 0L);

            SyncRecord caloriesBurnedRun = query.sort("kCalories", Sort.DESCENDING).findFirst();
            if (caloriesBurnedRun != null) {
                dCaloriesBurned.description = dateFormatter.format(Instant.ofEpochMilli(caloriesBurnedRun.getStartTime()));
                dCaloriesBurned.subtitle = String.valueOf(caloriesBurnedRun.getCalories()) + " " + getString(R.string.unit_energy_kcal);
                dCaloriesBurned.clickListener = new PersonalBestsSummaryClickListenerN(PersonalBestsActivity.this, caloriesBurnedRun);
            }

            // cumulative elevation gain
            if (ActivityHelper.getActivityKind(activityCategory) != 2L) {
                query = results.where();
                query.equalTo("activityType", activityCategory);

                // Only records with an elevation gain value count; if none has one, the local is
                // set to null so the row is skipped later.
                SyncRecord cumulativeElevationGainRun = query.sort("finalCumulativeElevationGain", Sort.DESCENDING).isNotNull("finalCumulativeElevationGain").findFirst();
                if (cumulativeElevationGainRun == null) {
                    dCumulativeElevationGain = null;
                } else {
                    dCumulativeElevationGain.description = dateFormatter.format(Instant.ofEpochMilli(cumulativeElevationGainRun.getStartTime()));

                    String valueDescription = null;
                    // intValue truncates the stored gain, and feet are then gain × 3.28084
                    // truncated again, so 100 m shows as 328 ft.
                    int gain = cumulativeElevationGainRun.getCumulativeElevationGain().intValue();

                    if (distanceUnit == 1L) {
                        // meters
                        valueDescription = String.valueOf(gain) + " " + getString(R.string.unit_distance_meters);
                    } else if (distanceUnit == 2L) {
                        // feet
                        valueDescription = String.valueOf((int) ((double) gain * 3.28084)) + " " + getString(R.string.unit_distance_feet);
                    }
                    dCumulativeElevationGain.title = getString(R.string.pb_biggest_cumulative_elevation_gain);
                    dCumulativeElevationGain.subtitle = valueDescription;
                    dCumulativeElevationGain.clickListener = new PersonalBestsSummaryClickListenerO(PersonalBestsActivity.this, cumulativeElevationGainRun);
                }

                // hottest temperature
                query = results.where();
                query.equalTo("activityType", activityCategory);

                // Only non-null readings above -999.0 count; with none, the local is nulled so the
                // row is skipped later.
                SyncRecord hottestTemperatureRun = query.greaterThan("temperatureC", -999.0).isNotNull("temperatureC")
                        .sort("temperatureC", Sort.DESCENDING).findFirst();

                if (hottestTemperatureRun == null) {
                    dHottestTemperature = null;
                } else {
                    dHottestTemperature.description = dateFormatter.format(Instant.ofEpochMilli(hottestTemperatureRun.getStartTime()));

                    String temperatureDescription = null;

                    if (temperatureUnit == 1L) {
                        // celsius
                        temperatureDescription = (int) AppUtils.roundTo(hottestTemperatureRun.getTemperatureC(), 0) + " " + getString(R.string.unit_temperature_celsius);
                    } else if (temperatureUnit == 2L) {
                        // fahrenheit
                        temperatureDescription = (int) AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(hottestTemperatureRun.getTemperatureC().doubleValue()), 0) + " " + getString(R.string.unit_temperature_fahrenheit);
                    }
                    dHottestTemperature.title = getString(R.string.pb_most_hottest_temperature);
                    dHottestTemperature.subtitle = temperatureDescription;
                    dHottestTemperature.clickListener = new PersonalBestsSummaryClickListenerP(PersonalBestsActivity.this, hottestTemperatureRun);
                }

                // coldest temperature
                query = results.where();
                query.equalTo("activityType", activityCategory);

                // Same filter as the hottest query with the sort reversed, so both rows point at
                // the same record when only one reading qualifies.
                SyncRecord coldestTemperatureRun = query.greaterThan("temperatureC", -999.0).isNotNull("temperatureC")
                        .sort("temperatureC", Sort.ASCENDING).findFirst();

                if (coldestTemperatureRun != null) {
                    dColdestTemperature.description = dateFormatter.format(Instant.ofEpochMilli(coldestTemperatureRun.getStartTime()));

                    String temperatureDescription = null;

                    if (temperatureUnit == 1L) {
                        // celsius
                        temperatureDescription = (int) AppUtils.roundTo(coldestTemperatureRun.getTemperatureC(), 0) + " " + getString(R.string.unit_temperature_celsius);
                    } else if (temperatureUnit == 2L) {
                        // fahrenheit
                        temperatureDescription = (int) AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(coldestTemperatureRun.getTemperatureC()), 0) + " " + getString(R.string.unit_temperature_fahrenheit);
                    }
                    dColdestTemperature.title = getString(R.string.pb_most_coldest_temperature);
                    dColdestTemperature.subtitle = temperatureDescription;
                    dColdestTemperature.clickListener = new PersonalBestsSummaryClickListenerQ(PersonalBestsActivity.this, coldestTemperatureRun);
                } else {
                    dColdestTemperature = null;
                }
            } else {
                capsule = false;
            }

            // Farthest, duration and speed rows are always added for each type; the calories row
            // only when a record qualified.
            items.add(dFarthestDistance);
            items.add(dLongestDuration);
            items.add(dFastestAveragePaceSpeed);
            if (caloriesBurnedRun != null) {
                items.add(dCaloriesBurned);
            }

            if (capsule) {
                // A null local marks a row with no qualifying record, and that row is skipped.
                if (dCumulativeElevationGain != null) items.add(dCumulativeElevationGain);
                if (dHottestTemperature != null) items.add(dHottestTemperature);
                if (dColdestTemperature != null) items.add(dColdestTemperature);
            }
        }

        // The list is complete before the adapter receives it; nothing in this class changes items
        // afterwards.
        PersonalBestAdapter adapter = new PersonalBestAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Fills a duration-based row from the fastest record in a distance band, or fades the row's
     * icon when the band had no record.
     */
    public final void bindRow(SyncRecord run, ListItem listItem) {
        if (run != null) {
            listItem.description = dateFormatter.format(Instant.ofEpochMilli(run.getStartTime()));
            listItem.subtitle = AppUtils.formatDuration(run.getDuration() / 1000L);  // milliseconds
            // Opens the summary screen for this record, passing its identifier as the extra.
            listItem.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalBestsActivity.this, FitnessActivitySummaryActivity.class);
                    intent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, run.getIdentifier());
                    startActivity(intent);
                }
            };
        } else {
            // no data to be shown, make the icon faded
            if (listItem.icon != null) (listItem.icon = listItem.icon.mutate()).setAlpha(70);
        }
    }
}
