/*
 * Builds a table of per-distance splits for a recorded activity and shows it under headers that
 * follow the unit settings. buildSplits walks the track points of the record's type 0 sessions in
 * order, adds up the distance between points and interpolates the time at which each whole
 * kilometre or mile was passed. Each entry is a Vector3 of distance, speed in units per hour and
 * elevation change. onViewCreated takes the record and session from one of two summary hosts, sets
 * the header texts from display mode and unit system, and fills the adapter. For the owner's
 * summary, a Realm listener rebuilds the splits whenever the record changes, and onDestroyView
 * removes it.
 */
package app.activitysummary;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;

import app.ui.adapter.SplitsAdapter;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.WorkoutSession;
import app.data.model.Viewport;
import app.model2.Vector3;

import io.realm.RealmObjectChangeListener;
import io.realm.ObjectChangeSet;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;

public class SplitsFragment extends Fragment {
    /**
     * Created in onViewCreated; the change listener refreshes it only once it exists.
     */
    public SplitsAdapter adapter;
    public SyncRecord activity;
    public UserProfile session;
    public TextView speedView;
    public RecyclerView splitsList;
    public TextView speedUnitView;
    public TextView distanceUnitView;
    public TextView elevationDeltaView;
    public TextView elevationDeltaUnitView;
    public LinearLayout elevationDeltaLayout;
    /**
     * Registered only for FitnessActivitySummaryActivity hosts; null otherwise and after
     * onDestroyView.
     */
    private RealmObjectChangeListener changeListener;

    /**
     * Speeds treat point times as milliseconds, since the 3,600,000 factor turns units per
     * millisecond into units per hour. The list is empty when no type 0 session has points. Unit
     * systems other than 1 and 2 produce no whole splits and a single final entry of distance 0.
     */
    public final List<Vector3> buildSplits() {
        ArrayList<Vector3> splits = new ArrayList<>();
        // Number of track points in the active (type 0) sessions
        int totalPoints = 0;
        for (WorkoutSession workoutSession : activity.getSessions()) {
            if (workoutSession.getType() == 0L) {
                totalPoints += workoutSession.getPoints().size();
            }
        }
        // -1.0 marks a value not seen yet for these.
        double splitStartAltitude = -1.0;
        double previousTime = -1.0;
        double lastAltitude = -1.0;
        double previousLongitude = -1.0;
        double previousLatitude = -1.0;
        int pointIndex = 0;
        // Sum of the durations of non-type-0 sessions, subtracted from later point times so that
        // splits measure moving time only.
        double pausedTime = 0.0;
        // Time of the previous split boundary; it starts at 0, so the first split is timed from 0.
        double lastSplitTime = 0.0;
        double totalDistance = 0.0;
        // Whole units passed so far.
        int completedSplits = 0;
        for (WorkoutSession workoutSession : activity.getSessions()) {
            if (workoutSession.getType() == 0L) {
                int index = 0;
                while (index < workoutSession.getPoints().size()) {
                    Viewport viewport = workoutSession.getPoints().get(index);
                    if (index == 0) {
                        viewport.getAltitude();
                    }
                    // Point time with the paused intervals taken out
                    double time = viewport.getTime() - pausedTime;
                    // The first point, and the first point after a non-type-0 session, only set
                    // the previous position, so no distance is counted across the gap.
                    if (previousLongitude != -1.0 && previousLatitude != -1.0) {
                        float[] results = new float[3];
                        // results[0] is the distance in metres.
                        Location.distanceBetween(previousLatitude, previousLongitude, viewport.getLatitude(), viewport.getLongitude(), results);
                        double newTotalDistance = results[0] + totalDistance;
                        viewport.getAltitude();
                        double previousDistanceInUnits;
                        double distanceInUnits;
                        double stepInUnits;
                        if (this.session.getSettings().getUnitSystem() == 1L) {
                            // Unit system 1 counts kilometres.
                            distanceInUnits = newTotalDistance / 1000.0;
                            previousDistanceInUnits = totalDistance / 1000.0;
                            stepInUnits = results[0] / 1000.0F;
                        } else if (this.session.getSettings().getUnitSystem() == 2L) {
                            // Unit system 2 counts miles of 1.609344 km.
                            distanceInUnits = newTotalDistance / 1000.0 / 1.609344;
                            previousDistanceInUnits = totalDistance / 1000.0 / 1.609344;
                            stepInUnits = results[0] / 1000.0F / 1.609344;
                        } else {
                            stepInUnits = 0.0;
                            distanceInUnits = 0.0;
                            previousDistanceInUnits = 0.0;
                        }
                        int wholeUnits = (int) distanceInUnits;
                        // At least one new whole unit was reached in this step, and one step may
                        // pass several.
                        if (wholeUnits != completedSplits && wholeUnits != 0) {
                            double stepTime = time - previousTime;
                            completedSplits++;
                            int offset = 0;
                            int split = completedSplits;
                            // Interpolate the time at which each whole unit was crossed
                            while (split <= wholeUnits) {
                                double covered;
                                if (offset == 0) {
                                    covered = split - previousDistanceInUnits;
                                } else {
                                    // Here completedSplits + offset equals split, so later
                                    // crossings are found the same way; a previous 0.5 and a new
                                    // 2.5 give 0.5 and 1.5 covered for splits 1 and 2.
                                    covered = completedSplits - previousDistanceInUnits + offset;
                                }
                                double splitTime = covered / stepInUnits * stepTime + previousTime;
                                if (lastSplitTime != -1.0 || lastSplitTime == 0.0) {
                                    double splitDuration = splitTime - lastSplitTime;
                                    double elevationDelta;
                                    // Change since the previous boundary, using the last non-zero
                                    // altitude seen before this point; the start altitude then
                                    // moves up to the boundary.
                                    if (lastAltitude != -1.0) {
                                        elevationDelta = lastAltitude - splitStartAltitude;
                                        splitStartAltitude = lastAltitude;
                                    } else {
                                        elevationDelta = 0.0;
                                    }
                                    // Units per hour from milliseconds per unit
                                    double speed = 1.0 / splitDuration * 60.0 * 60.0 * 1000.0;
                                    Vector3 item = new Vector3();
                                    // Example: a split lasting 360000 ms gives 1 / 360000 *
                                    // 3600000 = 10 units per hour.
                                    item.x = split;
                                    item.y = speed;
                                    item.z = elevationDelta;
                                    splits.add(item);
                                }
                                offset++;
                                split++;
                                lastSplitTime = splitTime;
                            }
                        }
                        totalDistance = newTotalDistance;
                        // Stores the whole units of the running total, so the next step detects
                        // only newly passed units.
                        completedSplits = wholeUnits;
                    }
                    // The last point closes a partial split
                    if (pointIndex == totalPoints - 1) {
                        double finalDistance;
                        if (this.session.getSettings().getUnitSystem() == 1L) {
                            finalDistance = totalDistance / 1000.0;
                        } else if (this.session.getSettings().getUnitSystem() == 2L) {
                            finalDistance = totalDistance / 1000.0 / 1.609344;
                        } else {
                            finalDistance = 0.0;
                        }
                        // Elevation change since the last boundary, or 0 when no non-zero altitude
                        // was ever seen.
                        double finalElevationDelta = lastAltitude != -1.0 ? lastAltitude - splitStartAltitude : 0.0;
                        // Speed over the stretch past the last whole unit; e.g. 3.4 units with 3
                        // completed, over 144000 ms since the last boundary, gives 0.4 / 144000 *
                        // 3600000 = 10.
                        double finalSpeed = (finalDistance - completedSplits) / (time - lastSplitTime) * 60.0 * 60.0 * 1000.0;
                        Vector3 lastItem = new Vector3();
                        lastItem.x = finalDistance;
                        lastItem.y = finalSpeed;
                        lastItem.z = finalElevationDelta;
                        splits.add(lastItem);
                    }
                    // Stored after the distance step, so the next point measures from this one.
                    previousLatitude = viewport.getLatitude();
                    previousLongitude = viewport.getLongitude();
                    // Zero altitudes count as no reading; the first non-zero one becomes the start
                    // of the first split.
                    if (viewport.getAltitude() != 0.0) {
                        lastAltitude = viewport.getAltitude();
                        if (splitStartAltitude == -1.0) {
                            splitStartAltitude = lastAltitude;
                        }
                    }
                    viewport.getAltitude();
                    pointIndex++;
                    index++;
                    // The pause-adjusted time, matching how time is computed for the next point.
                    previousTime = time;
                }
            } else {
                // Non-type-0 sessions add their length to the paused time and break the distance
                // chain.
                pausedTime += (double) (workoutSession.getEndTime() - workoutSession.getStartTime());
                previousLatitude = -1.0;
                previousLongitude = -1.0;
            }
        }
        return splits;
    }

    public final boolean hasNoData() {
        // True when the record reports zero workouts; this drives hiding the elevation columns.
        return this.activity.getWorkoutCount() == 0L;
    }

    public final void hideEmptyViews() {
        // GONE takes the elevation header out of the layout instead of leaving an empty gap.
        int visibility = hasNoData() ? View.GONE : View.VISIBLE;
        this.elevationDeltaView.setVisibility(visibility);
        this.elevationDeltaUnitView.setVisibility(visibility);
        this.elevationDeltaLayout.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_fitness_activity_summary_splits, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Only the owner's summary gets a change listener; a friend's record is shown as it was
        // loaded.
        if (getActivity() instanceof FitnessActivitySummaryActivity) {
            FitnessActivitySummaryActivity fitnessActivitySummaryActivity = (FitnessActivitySummaryActivity) getActivity();
            SyncRecord syncRecord = fitnessActivitySummaryActivity.activity;
            this.activity = syncRecord;
            this.session = fitnessActivitySummaryActivity.session;
            // Rebuilds the splits, the elevation visibility and the list on any change to the
            // record.
            this.changeListener = new RealmObjectChangeListener() {
                @Override
                public void onChange(RealmModel model, ObjectChangeSet changeSet) {
                    // Ignores changes that arrive before the adapter is built.
                    if (SplitsFragment.this.adapter != null) {
                        SplitsFragment.this.hideEmptyViews();
                        SplitsFragment.this.adapter.splits = SplitsFragment.this.buildSplits();
                        SplitsFragment.this.adapter.hideElevation = SplitsFragment.this.hasNoData();
                        SplitsFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            };
            syncRecord.addChangeListener(this.changeListener);
        } else if (getActivity() instanceof FriendFitnessActivitySummaryActivity) {
            FriendFitnessActivitySummaryActivity friendFitnessActivitySummaryActivity = (FriendFitnessActivitySummaryActivity) getActivity();
            this.activity = friendFitnessActivitySummaryActivity.activity;
            this.session = friendFitnessActivitySummaryActivity.session;
        } else {
            getActivity().finish();
        }
        TextView distanceHeaderView = (TextView) getView().findViewById(R.id.tv_header_distance);
        this.speedView = (TextView) getView().findViewById(R.id.tv_header_speed);
        this.elevationDeltaView = (TextView) getView().findViewById(R.id.tv_header_elevation_delta);
        this.distanceUnitView = (TextView) getView().findViewById(R.id.tv_header_distance_unit);
        this.speedUnitView = (TextView) getView().findViewById(R.id.tv_header_speed_unit);
        this.elevationDeltaUnitView = (TextView) getView().findViewById(R.id.tv_header_elevation_delta_unit);
        this.elevationDeltaLayout = (LinearLayout) getView().findViewById(R.id.ll_header_elevation_delta);
        this.splitsList = (RecyclerView) getView().findViewById(R.id.rv_splits);
        // Needs activity set above, since hasNoData reads it.
        hideEmptyViews();
        long displayMode = this.session.getSettings().getDisplayMode();
        String title = null;
        String speedUnit;
        String elevationUnit;
        String distanceUnit;
        // Display mode 1 labels the second column as speed and 2 as pace; any other mode leaves
        // title and units null, which clears those texts.
        if (displayMode == 1L) {
            title = getString(R.string.g_speed);
            // Unit system 1 uses km and metres and 2 uses miles and feet; any other leaves the
            // units null.
            if (this.session.getSettings().getUnitSystem() == 1L) {
                distanceUnit = new StringBuilder("(").append(getString(R.string.unit_distance_km)).append(")")
                        .toString();
                elevationUnit = new StringBuilder("(").append(getString(R.string.unit_distance_meters)).append(")")
                        .toString();
                speedUnit = new StringBuilder("(").append(getString(R.string.unit_speed_km_h)).append(")")
                        .toString();
            } else if (this.session.getSettings().getUnitSystem() != 2L) {
                elevationUnit = null;
                speedUnit = null;
                distanceUnit = null;
            } else {
                distanceUnit = new StringBuilder("(").append(getString(R.string.unit_distance_miles)).append(")")
                        .toString();
                elevationUnit = new StringBuilder("(").append(getString(R.string.unit_distance_feet)).append(")")
                        .toString();
                speedUnit = new StringBuilder("(").append(getString(R.string.unit_speed_mph)).append(")")
                        .toString();
            }
        } else if (this.session.getSettings().getDisplayMode() != 2L) {
            distanceUnit = null;
            elevationUnit = null;
            speedUnit = null;
        } else {
            title = getString(R.string.g_pace);
            if (this.session.getSettings().getUnitSystem() == 1L) {
                distanceUnit = new StringBuilder("(").append(getString(R.string.unit_distance_km)).append(")")
                        .toString();
                elevationUnit = new StringBuilder("(").append(getString(R.string.unit_distance_meters)).append(")")
                        .toString();
                speedUnit = new StringBuilder("(").append(getString(R.string.unit_pace_min_per_km)).append(")")
                        .toString();
            } else if (this.session.getSettings().getUnitSystem() != 2L) {
                elevationUnit = null;
                speedUnit = null;
                distanceUnit = null;
            } else {
                distanceUnit = new StringBuilder("(").append(getString(R.string.unit_distance_miles)).append(")")
                        .toString();
                elevationUnit = new StringBuilder("(").append(getString(R.string.unit_distance_feet)).append(")")
                        .toString();
                speedUnit = new StringBuilder("(").append(getString(R.string.unit_pace_min_per_mi)).append(")")
                        .toString();
            }
        }
        this.speedView.setText(title);
        this.distanceUnitView.setText(distanceUnit);
        this.speedUnitView.setText(speedUnit);
        this.elevationDeltaUnitView.setText(elevationUnit);
        // 1 is the vertical orientation, drawing a divider between rows.
        androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(getContext(), 1);
        // The adapter gets the same display mode that chose the headers, and whether to hide
        // elevation.
        SplitsAdapter splitsAdapter = new SplitsAdapter(buildSplits(), this.session.getSettings().getDisplayMode(), hasNoData());
        this.adapter = splitsAdapter;
        this.splitsList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.splitsList.setHasFixedSize(true);
        this.splitsList.addItemDecoration(divider);
        this.splitsList.setAdapter(this.adapter);
    }

    @Override
    public void onDestroyView() {
        // Detaching stops later Realm changes from touching the adapter after the view is gone.
        if (this.changeListener != null && this.activity != null) {
            this.activity.removeChangeListener(this.changeListener);
        }
        this.changeListener = null;
        super.onDestroyView();
    }
}
