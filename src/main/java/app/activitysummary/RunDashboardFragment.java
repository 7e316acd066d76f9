/*
 * Shows a live workout dashboard inside FitnessActivityActivity, with a main chronometer, a
 * warmup/cooldown countdown, distance, speed or pace, and heart rate. onCreate registers a
 * heart-rate broadcast receiver and binds RunService. Once the service connects, runListener
 * receives run callbacks and writes them into the views that onViewCreated looked up. onDestroy
 * undoes the registration, the listener and the binding. The shared phase field picks which
 * chronometer is driven (-1 warmup countdown, 0 main dashboard, 1 cooldown countdown), and the
 * tracking flag picks which callbacks update distance and speed.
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

import androidx.fragment.app.Fragment;

import app.data.model.UserProfile;
import app.util2.AppUtils;

import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.BluethoothHeartRateService2;
import com.nortalia.android.services.RunService;

import io.realm.Realm;

import java.util.Locale;

import units.UnitConverter;

import java.util.Timer;

/**
 * This Fragment implements the RunDashboard, which displays the metrics taking
 * place at the moment as chronometer, distance/speed if used in outdoor,
 * main HR if available. This Fragment runs on the FitnessActivityActivity
 **/
public class RunDashboardFragment extends Fragment {

	/**
	 * Value of phase for the main dashboard; the click handler speaks cues only in this phase.
	 */
	public static final int PHASE_MAIN = 0;

	public LinearLayout hrLayout;
	/**
	 * Current run phase as passed to onStateChanged: -1 warmup, 0 main, 1 cooldown. It starts at
	 * main until onViewCreated or the service sets it.
	 */
	public long phase = PHASE_MAIN;
	public Chronometer chronometer;
	public Chronometer warmupChronometer;
	public Timer tracker = new Timer();
	public TextView distanceValue;
	public TextView heartRateValue;
	public TextView averageSpeedValue;
	public TextView currentSpeedValue;
	public View rootView;
	public TextView headerCurrentSpeed;
	public TextView headerAverageSpeed;
	public TextView averageSpeedUnit;
	public TextView currentSpeedUnit;
	/**
	 * Set in onViewCreated to whether the activity has a routeUuid. When true, distance and speed
	 * come from onLocationUpdate, onPaceChanged and onSpeedAndHeartRate; otherwise they come from
	 * onDistanceChanged, onCurrentSpeedChanged and onAverageSpeedChanged.
	 */
	public boolean tracking = false;
	public LinearLayout dashboardLayout;
	public LinearLayout warmupCooldownLayout;
	public TextView warmupText;
	/**
	 * Elapsed-realtime milliseconds at which the activity started; a fresh start uses it as the
	 * chronometer base.
	 */
	public long elapsedOffset;
	/**
	 * Warmup and cooldown lengths in seconds from the user settings. They are multiplied by 1000
	 * before being added to millisecond chronometer bases.
	 */
	public long warmupSeconds;
	public long cooldownSeconds;
	/**
	 * Copied from activity.isReadOnly. When true, the indoor layout is used, where the
	 * current-speed views are not looked up and stay null.
	 */
	public boolean indoor;

	public Realm realm;
	public UserProfile userProfile;
	public RunService runService;
	public FitnessActivityActivity activity;

	/**
	 * Static helper that takes the fragment explicitly. The null check skips updates that arrive
	 * before onViewCreated has found the distance view, such as service callbacks after the bind
	 * made in onCreate.
	 */
	public static void showDistance(RunDashboardFragment thiz, double distance) {
		if (thiz.distanceValue != null) {
			thiz.distanceValue.setText(AppUtils.formatDistance(thiz.userProfile.getSettings().getUnitSystem(), distance));
		}
	}

	/**
	 * Turns a speed into display text from two settings: unit system 1 or 2, and speed display 1
	 * (speed) or 2 (pace). Imperial divides by 1.609344, the kilometres in a mile, so 10.0 becomes
	 * "6.2" in speed mode while metric gives "10.0". Any other pair of settings falls through to
	 * null.
	 */
	public final String formatSpeed(double speed) {
		if (userProfile.getSettings().getUnitSystem() == 1) { // metric
			if (userProfile.getSettings().getSpeedDisplay() == 1) { // speed
				// Locale.US keeps the decimal separator a dot whatever the device locale is.
				return String.format(Locale.US, "%.1f", speed);
			} else if (userProfile.getSettings().getSpeedDisplay() == 2) { // pace
				return AppUtils.formatMinSec(UnitConverter.toPace(speed));
			}
		} else if (userProfile.getSettings().getUnitSystem() == 2) { // imperial
			if (userProfile.getSettings().getSpeedDisplay() == 1) { // speed
				return String.format(Locale.US, "%.1f", speed / 1.609344d);
			} else if (userProfile.getSettings().getSpeedDisplay() == 2) { // pace
				return AppUtils.formatMinSec(UnitConverter.toPace(speed / 1.609344d));
			}
		}
		return null;
	}

	/**
	 * Connection for the bind made in onCreate. On connect it fetches the service through its
	 * LocalBinder and subscribes runListener.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			runService = ((RunService.LocalBinder) service).getService();
			if (runService != null) {
				runService.addListener(runListener);
				// When the activity reopened an ongoing run, the service already holds a total
				// distance, so it is shown at once instead of waiting for the next distance
				// callback.
				if (activity.isStartedFromService) {
					if (distanceValue != null) {
						distanceValue.setText(AppUtils.formatDistance(userProfile.getSettings().getUnitSystem(), runService.totalDistance));
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * Receives broadcasts filtered by makeIntentFilter. For action E it reveals the heart-rate row
	 * and shows the int extra; 0, which is also the default when the extra is missing, is shown as
	 * the unknown-value string. Action D resets the value to that same string.
	 */
	public final BroadcastReceiver heartRateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluethoothHeartRateService2.E.equals(action)) {
				hrLayout.setVisibility(View.VISIBLE);
				int currentHr = intent.getIntExtra(BluethoothHeartRateService2.EXTRA_HR_VALUE,
						0);
				if (currentHr == 0) {
					heartRateValue.setText(getString(com.nortalia.android.R.string.g_unknown_value));
				} else {
					heartRateValue.setText(String.valueOf(currentHr));
				}
			} else if (BluethoothHeartRateService2.D.equals(action)) {
				heartRateValue.setText(getString(com.nortalia.android.R.string.g_unknown_value));
			}
		}
	};

	/**
	 * Receives run events from RunService once bound. Each handler writes into views found in
	 * onViewCreated and is gated by the tracking flag or by the phase.
	 */
	public RunService.RunListener runListener = new RunService.RunListener() {
		@Override
		public void onLocationUpdate(double lat, double lon, double accuracy,
				int locationPointSequence) {
			if (tracking) {
				showDistance(RunDashboardFragment.this, lat);
			}
		}

		// Switches the visible layout and chronometer for the new phase. Bases are
		// elapsed-realtime milliseconds: timestamp minus the duration is when the phase
		// effectively began, so the main chronometer counts up from there and the countdowns add
		// the warmup or cooldown length. For a 300 s warmup with timestamp 1,000,000 and duration
		// 60,000, the base is 1,240,000, so the countdown shows 4:00 left.
		@Override
		public void onStateChanged(long newState, long timestamp,
				long totalDurationSeconds, long totalPauseSeconds) {
			phase = newState;
			if (phase == -1L) {
				dashboardLayout.setVisibility(View.GONE);
				warmupCooldownLayout.setVisibility(View.VISIBLE);
				warmupText.setText(getString(com.nortalia.android.R.string.g_warmup));
				warmupChronometer.setCountDown(true);
				warmupChronometer.setBase(warmupSeconds * 1000 + (timestamp - totalDurationSeconds));
				warmupChronometer.start();
			} else if (phase == 0L) {
				dashboardLayout.setVisibility(View.VISIBLE);
				warmupCooldownLayout.setVisibility(View.GONE);
				chronometer.setBase(timestamp - totalDurationSeconds);
				chronometer.start();
			} else if (phase == 1L) {
				dashboardLayout.setVisibility(View.GONE);
				warmupCooldownLayout.setVisibility(View.VISIBLE);
				warmupText.setText(getString(com.nortalia.android.R.string.g_cooldown));
				warmupChronometer.setCountDown(true);
				warmupChronometer.setBase(cooldownSeconds * 1000 + (timestamp - totalDurationSeconds));
				warmupChronometer.start();
			}
		}

		// Both chronometers are stopped because either one may be running, depending on the phase.
		@Override
		public void onDistanceTooShort() {
			chronometer.stop();
			warmupChronometer.stop();
		}

		@Override
		public void onDistanceChanged(double totalDistance) {
			if (!tracking) {
				showDistance(RunDashboardFragment.this, totalDistance);
			}
		}

		@Override
		public void onFinished(String routeUuid) {
			chronometer.stop();
			warmupChronometer.stop();
		}

		@Override
		public void onCurrentSpeedChanged(double speed) {
			if (!tracking) {
				if (currentSpeedValue != null) {
					currentSpeedValue.setText(formatSpeed(speed));
				}
			}
		}

		@Override
		public void onAverageSpeedChanged(double avgPace) {
			if (!tracking) {
				if (averageSpeedValue != null) {
					averageSpeedValue.setText(formatSpeed(avgPace));
				}
			}
		}

		@Override
		public void onPaceChanged(double pace, int speedDurationSeconds) {
			if (tracking) {
				if (currentSpeedValue != null) {
					currentSpeedValue.setText(formatSpeed(pace));
				}
			}
		}

		// Re-bases before stopping so that the frozen display shows exactly the active time up to
		// the pause.
		@Override
		public void onPaused(long timestamp, long totalDuration,
				long totalPauseSeconds) {
			if (phase == 0L) {
				if (chronometer != null) {
					chronometer.setBase(timestamp - totalDuration);
					chronometer.stop();
				}
			} else if (phase == -1L) {
				warmupChronometer.setBase(warmupSeconds * 1000 + (timestamp - totalDuration));
				warmupChronometer.stop();
			}
		}

		// Moves the base to timestamp minus the total active time, so the paused interval is left
		// out of the displayed time. For example, 90,000 ms of active time resumed at 500,000
		// gives a base of 410,000, and the clock continues from 1:30.
		@Override
		public void onResumed(long timestamp, long totalDuration, long totalPauseSeconds) {
			if (phase == 0L) {
				if (chronometer != null) {
					chronometer.setBase(timestamp - totalDuration);
					chronometer.start();
				}
			} else if (phase == -1L) {
				warmupChronometer.setBase(warmupSeconds * 1000 + (timestamp - totalDuration));
				warmupChronometer.start();
			}
		}

		@Override
		public void onSpeedAndHeartRate(double hr, int locationPointSequence) {
			if (tracking) {
				if (averageSpeedValue != null) {
					averageSpeedValue.setText(formatSpeed(hr));
				}
			}
		}
	};

	/**
	 * BIND_AUTO_CREATE creates RunService if it is not already running. Both the receiver
	 * registration and the binding must be undone in onDestroy, or the receiver and the connection
	 * outlive the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register for heart rate broadcast intents
		getActivity().registerReceiver(heartRateReceiver, makeIntentFilter());
		// binds to RunService
		Intent intent = new Intent(getContext(), RunService.class);
		getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity reference is stored here because onViewCreated reads its run state and
		// profile and relies on this method having run first.
		activity = (FitnessActivityActivity) getActivity();
		indoor = activity.isReadOnly;
		if (indoor) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(
					com.nortalia.android.R.layout.fragment_fitness_activity_dashboard_indoor,
					container, false);
		} else {
			rootView = inflater.inflate(
					com.nortalia.android.R.layout.fragment_fitness_activity_dashboard_outdoor,
					container, false);
		}

		return rootView;
	}

	/**
	 * Releases what onCreate and the connection set up: the receiver, the service listener, the
	 * Timer's thread and the binding. The listener is removed only if the service ever connected.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(heartRateReceiver); // cancel the
																												// heart rate broadcast intent
		if (runService != null) {
			runService.removeListener(runListener); // Stops receiving updates
																							// from Run service
		}
		tracker.cancel();
		getActivity().unbindService(serviceConnection); // unbinds from
																										// RunService
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Copies run state and settings from the host activity. These must be set before the state
		// replay below, which reads warmupSeconds and the views.
		realm = activity.realm;
		userProfile = activity.userProfile;
		tracking = activity.routeUuid != null;
		elapsedOffset = activity.activityStartElapsedRealTime;
		warmupSeconds = userProfile.getSettings().getWarmupSeconds();
		cooldownSeconds = userProfile.getSettings().getCooldownSeconds();

		// dashboard UI elements
		dashboardLayout = (LinearLayout) getView().findViewById(com.nortalia.android.R.id.ll_dashboard);
		LinearLayout timeLayout = (LinearLayout) getView().findViewById(com.nortalia.android.R.id.ll_time);
		hrLayout = (LinearLayout) getView().findViewById(com.nortalia.android.R.id.ll_hr);
		// The heart-rate row stays hidden until a broadcast with a value makes it visible.
		hrLayout.setVisibility(View.GONE);
		LinearLayout distanceLayout = (LinearLayout) getView().findViewById(
				com.nortalia.android.R.id.ll_distance);
		LinearLayout speedLayout = (LinearLayout) getView().findViewById(
				com.nortalia.android.R.id.ll_speed);
		LinearLayout averageSpeedLayout = (LinearLayout) getView().findViewById(
				com.nortalia.android.R.id.ll_average_speed);
		LinearLayout currentSpeedLayout = (LinearLayout) getView().findViewById(
				com.nortalia.android.R.id.ll_current_speed);

		// warmup/cooldown UI elements
		warmupCooldownLayout = (LinearLayout) getView().findViewById(
				com.nortalia.android.R.id.ll_warmup_cooldown);
		chronometer = (Chronometer) getView().findViewById(com.nortalia.android.R.id.chrono);
		distanceValue = (TextView) getView().findViewById(com.nortalia.android.R.id.tv_distance_value);
		heartRateValue = (TextView) getView().findViewById(com.nortalia.android.R.id.tv_hr_value);
		averageSpeedValue = (TextView) getView().findViewById(
				com.nortalia.android.R.id.tv_average_speed_value);
		warmupChronometer = (Chronometer) getView().findViewById(
				com.nortalia.android.R.id.chrono_warmup_cooldown);
		warmupText = (TextView) getView().findViewById(com.nortalia.android.R.id.tv_warmup_cooldown);
		headerAverageSpeed = (TextView) getView().findViewById(
				com.nortalia.android.R.id.tv_header_average_speed);
		averageSpeedUnit = (TextView) getView().findViewById(
				com.nortalia.android.R.id.tv_average_speed_value_unit);
		// Current-speed views exist only in the outdoor layout, which is why the listener
		// null-checks currentSpeedValue. Headers and units are chosen from the same two settings
		// that formatSpeed uses.
		if (!indoor) {
			headerCurrentSpeed = (TextView) getView().findViewById(
					com.nortalia.android.R.id.tv_header_current_speed);
			currentSpeedValue = (TextView) getView().findViewById(
					com.nortalia.android.R.id.tv_current_speed_value);
			currentSpeedUnit = (TextView) getView().findViewById(
					com.nortalia.android.R.id.tv_current_speed_value_unit);
			if (userProfile.getSettings().getSpeedDisplay() == 1) { // speed
				headerCurrentSpeed.setText(getString(com.nortalia.android.R.string.g_speed));
				headerAverageSpeed.setText(getString(com.nortalia.android.R.string.g_avg_speed));
				if (userProfile.getSettings().getUnitSystem() == 1L) { // metric
					currentSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_speed_km_h));
					averageSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_speed_km_h));
				} else if (userProfile.getSettings().getUnitSystem() == 2L) { // imperial
					currentSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_speed_mph));
					averageSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_speed_mph));

				}
			} else if (userProfile.getSettings().getSpeedDisplay() == 2) { // pace
				headerCurrentSpeed.setText(getString(com.nortalia.android.R.string.g_current_pace));
				headerAverageSpeed.setText(getString(com.nortalia.android.R.string.g_average_pace));
				if (userProfile.getSettings().getUnitSystem() == 1L) { // metric
					currentSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_pace_per_km));
					averageSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_pace_per_km));
				} else if (userProfile.getSettings().getUnitSystem() == 2L) { // imperial
					currentSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_pace_per_mi));
					averageSpeedUnit.setText(getString(com.nortalia.android.R.string.unit_pace_per_mi));

				}
			}
		}

		// Displays warmup countdown or cooldown countdown (depending on the
		// state) or the main chronometer
		if (activity.isStartedFromService) {
			// Rebuilds the totals up to now when reopening a run the service already holds: the
			// time since the last pause or resume is added to the pause total or the active total.
			// For example, an active total of 120,000 ms with the last resume at 50,000 and now at
			// 80,000 gives 150,000, so the chronometer shows 2:30. The totals are then replayed
			// through onStateChanged and, if paused, through onPaused to freeze the display.
			long timestamp = SystemClock.elapsedRealtime();
			long totalDuration = activity.stateTotalActiveTime;
			long totalPause = activity.stateTotalPauseTime;
			boolean isPaused = activity.isPaused;
			if (isPaused) {
				totalPause += timestamp - activity.lastPauseElapsedRealTime;
			} else {
				totalDuration += timestamp - activity.lastResumeElapsedRealTime;
			}
			runListener.onStateChanged(activity.state, timestamp,
					totalDuration, totalPause);
			if (isPaused) {
				runListener.onPaused(timestamp, totalDuration,
						totalPause);
			}
		} else {
			// On a fresh start, a warmup counts down from the start time plus its length: a start
			// at 10,000 ms with a 60 s warmup gives a base of 70,000, showing 1:00 at the start.
			// Without a warmup, the main chronometer counts up from the start.
			if (warmupSeconds != 0) {
				// workout has warmup time
				phase = -1L;
				dashboardLayout.setVisibility(View.GONE);
				warmupCooldownLayout.setVisibility(View.VISIBLE);
				warmupText.setText(getString(com.nortalia.android.R.string.g_warmup));
				warmupChronometer.setBase(elapsedOffset + warmupSeconds * 1000);
				warmupChronometer.setCountDown(true);
				warmupChronometer.start();
			} else {
				// workout doesn't have warmup time
				phase = 0L;
				chronometer.setBase(elapsedOffset);
				chronometer.start();
			}
		}

		// Tapping the dashboard asks the voice coach for cues, but only in the main phase with a
		// bound, unfinished service. A ghost run takes precedence over an active training, and
		// interval cues are the fallback.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (runService != null && phase == PHASE_MAIN) {
					RunService.VoiceCoach coach = runService.voiceCoach;
					if (coach == null || runService.finished) return;
					if (coach.ghostRun != null) {
						coach.speakGhostCue();
					} else if (coach.activeTraining != null) {
						coach.speakTrainingCues();
					} else {
						coach.speakIntervalCues(true);
					}
				}
			}
		});
	}

	/*
	 * Useful to register multiple broadcasts with one broadcast receiver.
	 */
	private static IntentFilter makeIntentFilter() {
		// Collects the heart-rate service actions into one filter so that a single receiver
		// handles them all.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluethoothHeartRateService2.CONNECTED_ACTION);
		// Heart rate value is no longer available.
		intentFilter.addAction(BluethoothHeartRateService2.D);
		// A new heart rate value is available.
		intentFilter.addAction(BluethoothHeartRateService2.E);

		return intentFilter;
	}
}
