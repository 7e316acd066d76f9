/*
 * Shows the live screen of a structured run: it flattens the training's blocks into a list of
 * segment samples, then updates timers, distance, speed and the segment list as a bound RunService
 * reports progress through a listener. onCreate registers a broadcast receiver and binds the
 * service, and the listener is attached only once the binding hands back the service. onDestroy
 * detaches the listener, unregisters the receiver and unbinds. Fields such as currentPhase,
 * completedDistance and completedDistanceWhole are written by one callback and read by later ones.
 * Display follows the training's duration type (0 distance, 1 time) and the user's unit system (1
 * km, 2 miles).
 */
package app.activitysummary;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.Post;
import app.data.model.UserProfile;
import app.listeners.RealmQueryFactory;
import app.model2.MetricSample;
import app.ui.adapter.RunSegmentAdapter;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.BluethoothHeartRateService2;
import com.nortalia.android.services.RunService;
import com.nortalia.android.views.CalibrationBar;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Times handled here are milliseconds on the SystemClock.elapsedRealtime clock. As the restore
 * path in onViewCreated passes them, tick is the current time and tickStart the accumulated active
 * time, so tick minus tickStart is the Chronometer base at which the timer shows the active time.
 */
public class RunTrainingFragment extends Fragment {

    public static final int NO_VALUE = 0;

    public FitnessActivityActivity activity;
    public Realm realm;
    public UserProfile session;
    public Post training;
    /**
     * Elapsed-realtime moment the activity started, used as the Chronometer base on a fresh start.
     */
    public long startBase;
    /**
     * Sum of the objectives of all segments before the current one, rewritten by onSegmentChanged;
     * onDistanceChanged subtracts 1000 times this from the total distance.
     */
    public double completedDistance;
    /**
     * Same sum as completedDistance but as a long; in time mode it is added to the duration timer
     * base so earlier segments' objectives drop out of the shown time.
     */
    public long completedDistanceWhole;
    // -1 = warmup, 0 = training, 1 = cooldown
    public long currentPhase = 0L;
    /**
     * One sample per step to run, in order: value holds the objective, error the target speed and
     * timestamp the step type. valid marks the current segment and is read by the adapter.
     */
    public List<MetricSample> segments;

    public ConstraintLayout trainingLayout;
    public LinearLayout warmupCooldownLayout;
    public Chronometer warmupCooldownTimer;
    public TextView warmupCooldownLabel;

    public TextView currentDurationLabel;
    public LinearLayout currentDurationValueLayout;
    public TextView currentDurationValue;
    public Chronometer currentDurationTimer;
    public TextView currentDurationUnit;
    public TextView currentObjectiveValue;
    public TextView currentObjectiveUnit;

    public TextView currentTargetValue;
    public TextView currentTargetUnit;
    public TextView currentTargetObjective;
    public TextView currentTargetObjectiveUnit;
    public RecyclerView runList;
    public CalibrationBar objectiveBar;

    /**
     * Seconds from the user settings; multiplied by 1000 whenever used as a Chronometer offset.
     * Zero skips the warmup countdown on a fresh start.
     */
    public long warmupSeconds;
    public long cooldownSeconds;

    public RunService runService;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            RunService.LocalBinder binder = (RunService.LocalBinder) service;
            runService = binder.getService();
            // Registering here means callbacks arrive only after binding succeeds; onDestroy
            // removes the listener again when runService is set.
            if (runService != null) {
                runService.addListener(runListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluethoothHeartRateService2.ACTION_GATT_STATE.equals(action)) {
            } else if (BluethoothHeartRateService2.ACTION_GATT_DATA.equals(action)) {
            }
        }
    };

    public RunService.RunListener runListener = new RunService.RunListener() {
        @Override
        public void onStateChanged(long phase, long tick, long tickStart, long tickPaused) {
            // Kept so onPaused and onResumed know which timer to freeze or restart.
            currentPhase = phase;
            if (phase == -1L) {
                trainingLayout.setVisibility(View.GONE);
                warmupCooldownLayout.setVisibility(View.VISIBLE);
                warmupCooldownLabel.setText(getString(R.string.g_warmup));
                warmupCooldownTimer.setCountDown(true);
                // Countdown base is now minus active time plus the warmup length. With a 300 s
                // warmup, tick 1,000,000 and tickStart 60,000, the base is 1,240,000, so the
                // countdown shows 240 s left, which is 300 s minus the 60 s already run.
                warmupCooldownTimer.setBase((warmupSeconds * 1000) + (tick - tickStart));
                warmupCooldownTimer.start();
            } else if (phase == 0L) {
                trainingLayout.setVisibility(View.VISIBLE);
                warmupCooldownLayout.setVisibility(View.GONE);
                // Only time mode shows the Chronometer; distance mode shows a text value updated
                // by onDistanceChanged.
                if (training.getDurationType() == 1) {
                    currentDurationTimer.setBase(tick - tickStart);
                    currentDurationTimer.start();
                }
            } else if (phase == 1L) {
                trainingLayout.setVisibility(View.GONE);
                warmupCooldownLayout.setVisibility(View.VISIBLE);
                warmupCooldownLabel.setText(getString(R.string.g_cooldown));
                warmupCooldownTimer.setCountDown(true);
                // Same formula as the warmup branch, using the cooldown length.
                warmupCooldownTimer.setBase((cooldownSeconds * 1000) + (tick - tickStart));
                warmupCooldownTimer.start();
            }
        }

        @Override
        public void onCurrentSpeedChanged(double speed) {
            currentTargetValue.setText(AppUtils.formatSpeed(0, session.getSettings().getUnitSystem(), speed, false));
            // The bar compares this live speed with the target speed set per segment through
            // setTargetValue.
            objectiveBar.setValue((float) speed);
        }

        @Override
        public void onDistanceChanged(double distance) {
            // Shows the distance covered within the current segment. With distance 3500 and
            // completedDistance 3.0, the label shows 3500 - 3000 = 500.
            currentDurationValue.setText(AppUtils.formatDistance(session.getSettings().getUnitSystem(), distance - 1000.0 * completedDistance));
        }

        @Override
        public void onSegmentChanged(int segment) {
            // Walks the segments once, marking only the one at index segment as valid and showing
            // its objective and target speed. It also sums the values of every segment before it.
            int i = 0;
            boolean foundSegment = false;
            long wholeDistance = 0;
            double currentDistance = 0.0;
            for (final MetricSample segmentItem : segments) {
                if (i == segment) {
                    currentObjectiveValue.setText(AppUtils.formatDistanceOrTime(training.getDurationType(), session.getSettings().getUnitSystem(), segmentItem.value, false));
                    currentTargetObjective.setText(AppUtils.formatSpeed(0, session.getSettings().getUnitSystem(), segmentItem.error, false));
                    objectiveBar.setTargetValue((float) segmentItem.error);
                    segmentItem.valid = true;
                    foundSegment = true;
                } else {
                    segmentItem.valid = false;
                }
                // foundSegment is set before this check on the matching index, so the current
                // segment and all later ones are left out of the sums. With values 1000, 2000 and
                // 500 and segment 2, both sums become 3000.
                if (!foundSegment) {
                    wholeDistance += segmentItem.value;
                    currentDistance += segmentItem.value;
                }
                i++;
            }

            completedDistanceWhole = wholeDistance;
            completedDistance = currentDistance;

            if (training.getDurationType() == 1) {
                if (currentDurationTimer != null) {
                    // In time mode the duration timer counts the active time since the summed
                    // objectives (ms) of the earlier segments.
                    currentDurationTimer.setBase(SystemClock.elapsedRealtime() - RunService.computeActiveTime(runService) + completedDistanceWhole);
                }
            }
            // The adapter redraws rows from the valid flags just rewritten above.
            runList.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onResumed(long tick, long tickStart, long tickPaused) {
            // Recomputes the base with the same formulas as onStateChanged. setBase refreshes the
            // shown text, so the timer resumes from the service's active time rather than from
            // where it was stopped.
            if (currentPhase == -1L) {
                warmupCooldownTimer.setBase((warmupSeconds * 1000) + (tick - tickStart));
                warmupCooldownTimer.start();
            } else if (currentPhase == 0L) {
                if (currentDurationTimer != null && training.getDurationType() == 1) {
                    currentDurationTimer.setBase(tick - tickStart + completedDistanceWhole);
                    currentDurationTimer.start();
                }
            }
        }

        @Override
        public void onPaused(long tick, long tickStart, long tickPaused) {
            // Setting the base before stop makes the frozen display show the active time at the
            // moment of pausing.
            if (currentPhase == -1L) {
                warmupCooldownTimer.setBase((warmupSeconds * 1000) + (tick - tickStart));
                warmupCooldownTimer.stop();
            } else if (currentPhase == 0L) {
                if (currentDurationTimer != null && training.getDurationType() == 1) {
                    currentDurationTimer.setBase(tick - tickStart + completedDistanceWhole);
                    currentDurationTimer.stop();
                }
            }
        }
    };

    public RunTrainingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the receiver and the binding use the host activity, so onDestroy must unregister
        // and unbind on that same activity.
        getActivity().registerReceiver(actionReceiver, makeGattUpdateIntentFilter());
        Intent intent = new Intent(getContext(), RunService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_run_training, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(actionReceiver);
        if (runService != null) {
            runService.removeListener(runListener);
        }
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be a FitnessActivityActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (FitnessActivityActivity) getActivity();
        realm = activity.realm;
        session = activity.userProfile;
        RealmQuery query = RealmQueryFactory.createQuery(realm, realm, Post.class);
        query.f("uuid", activity.trainingUuid);
        training = (Post) query.h();
        startBase = activity.activityStartElapsedRealTime;
        warmupSeconds = session.getSettings().getWarmupDuration();
        cooldownSeconds = session.getSettings().getCooldownDuration();

        objectiveBar = getView().findViewById(R.id.cb_objective);
        runList = getView().findViewById(R.id.rv_run_training);
        warmupCooldownLayout = getView().findViewById(R.id.ll_warmup_cooldown);
        trainingLayout = getView().findViewById(R.id.cl_training);
        warmupCooldownTimer = getView().findViewById(R.id.chrono_warmup_cooldown);
        warmupCooldownLabel = getView().findViewById(R.id.tv_warmup_cooldown);
        currentDurationLabel = getView().findViewById(R.id.tv_current_duration);
        currentDurationValue = getView().findViewById(R.id.tv_current_duration_value);
        currentDurationValueLayout = getView().findViewById(R.id.ll_current_duration_value);
        currentDurationTimer = getView().findViewById(R.id.chrono_current_duration_value);
        currentDurationUnit = getView().findViewById(R.id.tv_current_duration_value_unit);
        currentObjectiveValue = getView().findViewById(R.id.tv_current_duration_objective);
        currentObjectiveUnit = getView().findViewById(R.id.tv_current_duration_objective_unit);
        TextView currentTarget = getView().findViewById(R.id.tv_current_target);
        currentTargetValue = getView().findViewById(R.id.tv_current_target_value);
        currentTargetUnit = getView().findViewById(R.id.tv_current_target_value_unit);
        currentTargetObjective = getView().findViewById(R.id.tv_current_target_objective);
        currentTargetObjectiveUnit = getView().findViewById(R.id.tv_current_target_objective_unit);

        // Distance mode shows the text value and hides the Chronometer; time mode does the reverse
        // and starts the timer from the activity start.
        if (training.getDurationType() == 0) {
            currentDurationValueLayout.setVisibility(View.VISIBLE);
            currentDurationTimer.setVisibility(View.GONE);
            currentDurationLabel.setText(getString(R.string.g_distance));
        } else if (training.getDurationType() == 1) {
            currentDurationValueLayout.setVisibility(View.GONE);
            currentObjectiveUnit.setVisibility(View.GONE);
            currentDurationTimer.setVisibility(View.VISIBLE);
            currentDurationLabel.setText(getString(R.string.g_time));
            currentDurationTimer.setBase(startBase);
            currentDurationTimer.start();
        }

        // Unit systems other than 1 and 2 leave the unit labels with the layout's own text.
        if (session.getSettings().getUnitSystem() == 1) {
            currentDurationUnit.setText(getString(R.string.unit_distance_km));
            currentObjectiveUnit.setText(getString(R.string.unit_distance_km));
            currentTargetUnit.setText(getString(R.string.unit_speed_km_h));
            currentTargetObjectiveUnit.setText(getString(R.string.unit_speed_km_h));
        } else if (session.getSettings().getUnitSystem() == 2) {
            currentDurationUnit.setText(getString(R.string.unit_distance_miles));
            currentObjectiveUnit.setText(getString(R.string.unit_distance_miles));
            currentTargetUnit.setText(getString(R.string.unit_speed_mph));
            currentTargetObjectiveUnit.setText(getString(R.string.unit_speed_mph));
        }

        final DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        segments = new ArrayList<>();
        // Each block is expanded by its repetition count, so a block with 2 repetitions and 3
        // steps adds 6 samples, in the order the steps will be run.
        for (final Comment segment : training.getBlocks()) {
            for (int i = 0; i < segment.getRepetitions(); ++i) {
                for (final GeoPoint2 item : segment.getSteps()) {
                    final MetricSample newSegment = new MetricSample();
                    // The first sample becomes the current segment, so its objective, target speed
                    // and the bar's threshold are shown before any service callback arrives.
                    if (segments.size() == 0) {
                        newSegment.valid = true;
                        currentObjectiveValue.setText(AppUtils.formatDistanceOrTime(training.getDurationType(), session.getSettings().getUnitSystem(), item.getObjective(), false));
                        currentTargetObjective.setText(AppUtils.formatSpeed(0, session.getSettings().getUnitSystem(), item.getSpeed(), false));
                        objectiveBar.setTargetValue((float) item.getSpeed());
                        objectiveBar.setThreshold((float) session.getSettings().getSpeedThreshold());
                    }
                    // A step's objective becomes the sample value and its speed the sample error,
                    // matching how onSegmentChanged reads them back.
                    newSegment.value = item.getObjective();
                    newSegment.error = item.getSpeed();
                    newSegment.timestamp = item.getType();
                    item.load();
                    segments.add(newSegment);
                }
            }
        }

        // The adapter keeps the same segments list, so the valid flags set later are what
        // notifyDataSetChanged shows.
        final RunSegmentAdapter adapter = new RunSegmentAdapter(getContext(), segments, training.getDurationType(), session.getSettings().getUnitSystem());
        runList.setLayoutManager(new LinearLayoutManager(getContext()));
        runList.setHasFixedSize(true);
        runList.addItemDecoration(divider);
        runList.setAdapter(adapter);

        // When the activity was reopened from the running service, the phase and timers are
        // rebuilt from the totals stored on the activity instead of starting at zero.
        if (activity.isStartedFromService) {
            // restore the running state kept by the activity
            final long now = SystemClock.elapsedRealtime();
            final boolean isPausedByUser = activity.isPaused;
            final long phase = activity.state;
            long tickStart = activity.stateTotalActiveTime;
            long tickPaused = activity.stateTotalPauseTime;
            if (isPausedByUser) {
                // While paused, the time since the last pause is added to the pause total, and
                // active time stays frozen.
                tickPaused = activity.stateTotalPauseTime + (now - activity.lastPauseElapsedRealTime);
            } else {
                // While running, the time since the last resume is added to the active total. For
                // example, 60,000 stored plus 10,000 since resuming gives 70,000.
                tickStart = activity.stateTotalActiveTime + (now - activity.lastResumeElapsedRealTime);
            }
            // Replays the callbacks the service would send, so the same code sets layouts and
            // timer bases for both live and restored state.
            runListener.onStateChanged(phase, now, tickStart, tickPaused);
            if (isPausedByUser) {
                runListener.onPaused(now, tickStart, tickPaused);
            }
        } else {
            // On a fresh start with a warmup, the screen opens on a countdown. For example, 300 s
            // gives a base 300,000 ms after startBase, so the countdown shows 5:00 at the start.
            // Without a warmup, currentPhase stays 0 and the training layout remains.
            if (warmupSeconds != 0) {
                currentPhase = -1L;
                trainingLayout.setVisibility(View.GONE);
                warmupCooldownLayout.setVisibility(View.VISIBLE);
                warmupCooldownLabel.setText(getString(R.string.g_warmup));
                warmupCooldownTimer.setBase(startBase + (warmupSeconds * 1000));
                warmupCooldownTimer.setCountDown(true);
                warmupCooldownTimer.start();
            }
        }
    }

    /**
     * Builds the filter for the receiver registered in onCreate, covering the three heart-rate
     * service actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluethoothHeartRateService2.CONNECTED_ACTION);
        intentFilter.addAction(BluethoothHeartRateService2.ACTION_GATT_DATA);
        intentFilter.addAction(BluethoothHeartRateService2.ACTION_GATT_STATE);
        return intentFilter;
    }
}
