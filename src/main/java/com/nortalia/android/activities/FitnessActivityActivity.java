/*
 * Runs the live workout screen. onCreate reads the workout setup and any saved timing state from
 * the launching intent, starts RunService unless one is already running or the screen was opened
 * from its notification, binds to it, and shows either a dashboard or a training fragment above a
 * bottom navigation bar. Once bound, serviceConnection registers activityEventListener, whose
 * callbacks keep state and the control buttons in step with the service through
 * updateControlButtons. A finished run opens the edit screen under request code 3, and
 * onActivityResult then opens the summary, closes, or resumes the run; camera photos return under
 * request code 1 and are added to the service's extra metrics.
 */
package com.nortalia.android.activities;


import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.activitysummary.RunDashboardFragment;
import app.activitysummary.RunTrainingFragment;
import app.data.model.RunActivity;
import app.listeners.BaseActivity;
import app.listeners.ServiceLapClickListener;
import app.listeners.ServicePauseClickListener;
import app.listeners.ServiceResumeClickListener;
import app.listeners.ServiceSaveClickListener;
import app.listeners.ServiceStopClickListener;
import app.ui.dialog.TextToSpeechSettingsFragment;
import app.util2.ActivityHelper;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.ImagePickerHelper;

import callbacks.BottomNavigationSelectionHandler;

import com.nortalia.android.R;
import com.nortalia.android.services.RunService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.realm.Realm;

public class FitnessActivityActivity extends BaseActivity {
	/**
	 * Intent extra keys are prefixed with this class's full name so they stay distinct from keys
	 * built the same way by other classes; the weather, route, ghost mode and location sharing
	 * keys are read in onCreate and forwarded to RunService for a new run.
	 */
	public static final String EXTRA_WEATHER = FitnessActivityActivity.class.getName() + ".EXTRA_WEATHER";
	public static final String EXTRA_TEMPERATURE = FitnessActivityActivity.class.getName() + ".EXTRA_TEMPERATURE";
	public static final String EXTRA_FEELS_LIKE_TEMPERATURE = FitnessActivityActivity.class.getName() + ".EXTRA_FEELS_LIKE_TEMPERATURE";
	public static final String EXTRA_HUMIDITY = FitnessActivityActivity.class.getName() + ".EXTRA_HUMIDITY";
	public static final String EXTRA_WIND_SPEED = FitnessActivityActivity.class.getName() + ".EXTRA_WIND_SPEED";
	public static final String EXTRA_WIND_BEARING = FitnessActivityActivity.class.getName() + ".EXTRA_WIND_BEARING";
	public static final String EXTRA_PRESSURE = FitnessActivityActivity.class.getName() + ".EXTRA_PRESSURE";
	public static final String EXTRA_UV_INDEX = FitnessActivityActivity.class.getName() + ".EXTRA_UV_INDEX";
	public static final String EXTRA_VISIBILITY = FitnessActivityActivity.class.getName() + ".EXTRA_VISIBILITY";
	public static final String EXTRA_ROUTE_UUID = FitnessActivityActivity.class.getName() + ".EXTRA_ROUTE_UUID";
	public static final String EXTRA_GHOST_MODE_ACTIVITY_UUID = FitnessActivityActivity.class.getName() + ".EXTRA_GHOST_MODE_ACTIVITY_UUID";
	public static final String EXTRA_LOCATION_SHARING_UUID = FitnessActivityActivity.class.getName() + ".EXTRA_LOCATION_SHARING_UUID";
	public static final String EXTRA_STARTED_FROM_SERVICE_NOTIFICATION = FitnessActivityActivity.class.getName() + ".EXTRA_STARTED_FROM_SERVICE_NOTIFICATION";

	/**
	 * Timing and state keys used to rebuild the UI when the screen is opened again for a run
	 * already in progress; each falls back to a default in onCreate when absent.
	 */
	public static final String EXTRA_STATE = FitnessActivityActivity.class.getName() + ".EXTRA_STATE";
	public static final String EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME = FitnessActivityActivity.class.getName() + ".EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME";
	public static final String EXTRA_STATE_START_ELAPSED_REAL_TIME = FitnessActivityActivity.class.getName() + ".EXTRA_STATE_START_ELAPSED_REAL_TIME";
	public static final String EXTRA_STATE_TOTAL_ACTIVE_TIME = FitnessActivityActivity.class.getName() + ".EXTRA_STATE_TOTAL_ACTIVE_TIME";
	public static final String EXTRA_STATE_TOTAL_PAUSE_TIME = FitnessActivityActivity.class.getName() + ".EXTRA_STATE_TOTAL_PAUSE_TIME";
	public static final String EXTRA_LAST_PAUSE_ELAPSED_REALTIME = FitnessActivityActivity.class.getName() + ".EXTRA_LAST_PAUSE_ELAPSED_REALTIME";
	public static final String EXTRA_LAST_RESUME_ELAPSED_REALTIME = FitnessActivityActivity.class.getName() + ".EXTRA_LAST_RESUME_ELAPSED_REALTIME";

	public static final String EXTRA_IS_PAUSED = FitnessActivityActivity.class.getName() + ".EXTRA_IS_PAUSED";
	/** Restored run values that RunService takes over when it is started again for a saved run. */
	public static final String EXTRA_SAVED_DURATION = FitnessActivityActivity.class.getName() + ".EXTRA_SAVED_DURATION";
	public static final String EXTRA_INITIAL_TRAINING_VALUE_A = FitnessActivityActivity.class.getName() + ".EXTRA_INITIAL_TRAINING_VALUE_A";
	public static final String EXTRA_INITIAL_TRAINING_VALUE_B = FitnessActivityActivity.class.getName() + ".EXTRA_INITIAL_TRAINING_VALUE_B";
	public static final String EXTRA_INITIAL_TRAINING_VALUE_C = FitnessActivityActivity.class.getName() + ".EXTRA_INITIAL_TRAINING_VALUE_C";
	public static final String EXTRA_INITIAL_TRAINING_VALUE_D = FitnessActivityActivity.class.getName() + ".EXTRA_INITIAL_TRAINING_VALUE_D";
	public static final String EXTRA_INITIAL_TRAINING_VALUE_E = FitnessActivityActivity.class.getName() + ".EXTRA_INITIAL_TRAINING_VALUE_E";

	// Main views and fragments
	public RunService runService;
	public BottomNavigationView bottomNavigationView;
	public ImageButton pauseButton, startButton, stopButton, skipButton, previousButton;
	/**
	 * currentFragment tracks the fragment shown in the main container; in this class
	 * historyFragment and liveStreamFragment are only looked up by tag after recreation.
	 */
	public Fragment currentFragment, trainingFragment, dashboardFragment, liveStreamFragment, historyFragment;

	// Service connection
	public boolean isServiceBound = false;

	// State variables
	public boolean isVolumeMuted = false;
	public boolean isStartedFromService = false;
	/**
	 * Run phase mirrored from the service: 0 by default, -1 when a start countdown is configured,
	 * then replaced by EXTRA_STATE and by onStateChanged; updateControlButtons handles -1, 0 and 1
	 * as separate cases.
	 */
	public long state = 0;
	public long lastPauseElapsedRealTime = 0;
	public long lastResumeElapsedRealTime = 0;
	/**
	 * These timestamps are SystemClock.elapsedRealtime values, which count from boot and ignore
	 * wall-clock changes, so differences between them are durations.
	 */
	public long activityStartElapsedRealTime;
	public long stateStartElapsedRealTime;
	public long stateTotalActiveTime;
	public long stateTotalPauseTime;
	public boolean isPaused;
	public long activityId;
	/**
	 * Filled from RunService.IS_INDOOR_EXTRA; when true the map tab is removed, and the value is
	 * forwarded to a newly started service.
	 */
	public boolean isReadOnly;
	public String trainingUuid;
	public long weatherId;
	/**
	 * Weather values are boxed so that null can mark a value missing from the launching intent.
	 */
	public Double temperature;
	public Double feelsLikeTemperature;
	public Long humidity;
	public Double windSpeed;
	public Long windBearing;
	public String routeUuid;
	public String ghostModeActivityUuid;
	public String locationSharingUuid;

	// Final activity uuid
	public String finalActivityUuid;

	// Fragments
	public FragmentManager fragmentManager = getSupportFragmentManager();

	// Photo / Picture taking
	public ImagePickerHelper locationTracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is already finishing after super.onCreate, nothing else is set up, so
		// no service is started or bound.
		if (isFinishing()) {
			return;
		} else {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "onCreate", false, true);
		}
		
		// Default start time for a new run; replaced below by
		// EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME when the intent carries one.
		activityStartElapsedRealTime = SystemClock.elapsedRealtime();

		setContentView(R.layout.activity_fitness_activity);

		// Get info from intent
		activityId = getIntent().getLongExtra(RunService.ACTIVITY_TYPE_EXTRA, 1L);
		isReadOnly = getIntent().getBooleanExtra(RunService.IS_INDOOR_EXTRA, false);
		// activityId defaults to 1 when the extra is missing, and the name of that activity type
		// becomes the action bar title.
		setActionBarTitle(ActivityHelper.getActivityTypeName(this, activityId));

		// Configure action bar
		actionBarHomeEnabled = false;
		// Both the up arrow and the home icon are turned off, in line with onBackPressed doing
		// nothing, so the screen has no back navigation.
		androidx.appcompat.app.ActionBar supportActionBar = actionBar;
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(actionBarHomeEnabled);
		}

		// Get navigation view and bottom navigation
		bottomNavigationView = findViewById(R.id.bottom_navigation);

		// Get control buttons
		pauseButton = findViewById(R.id.ib_pause);
		startButton = findViewById(R.id.ib_start);
		stopButton = findViewById(R.id.ib_stop);
		skipButton = findViewById(R.id.ib_skip);
		previousButton = findViewById(R.id.ib_previous);

		// Activity state
		if (dataManager.getSettings().getStartCountdown() != 0) {
			// A nonzero countdown setting starts the screen in state -1; an EXTRA_STATE in the
			// intent still overrides this a few steps later.
			state = -1;
		}

		// Get main information from intent
		trainingUuid = getIntent().getStringExtra(TrainingActivity.TRAINING_UUID_EXTRA);
		weatherId = getIntent().getLongExtra(EXTRA_WEATHER, 0);
		// Double.MIN_VALUE (the smallest positive double) and Long.MIN_VALUE act as not-supplied
		// markers: a missing extra returns the marker, which is then turned into null. A real
		// reading exactly equal to the marker would also become null.
		temperature = getIntent().getDoubleExtra(EXTRA_TEMPERATURE, Double.MIN_VALUE);
		if (temperature == Double.MIN_VALUE) {
			temperature = null;
		}
		feelsLikeTemperature = getIntent().getDoubleExtra(EXTRA_FEELS_LIKE_TEMPERATURE, Double.MIN_VALUE);
		if (feelsLikeTemperature == Double.MIN_VALUE) {
			feelsLikeTemperature = null;
		}
		humidity = getIntent().getLongExtra(EXTRA_HUMIDITY, Long.MIN_VALUE);
		if (humidity == Long.MIN_VALUE) {
			humidity = null;
		}
		windSpeed = getIntent().getDoubleExtra(EXTRA_WIND_SPEED, Double.MIN_VALUE);
		if (windSpeed == Double.MIN_VALUE) {
			windSpeed = null;
		}
		windBearing = getIntent().getLongExtra(EXTRA_WIND_BEARING, Long.MIN_VALUE);
		if (windBearing == Long.MIN_VALUE) {
			windBearing = null;
		}
		routeUuid = getIntent().getStringExtra(EXTRA_ROUTE_UUID);
		ghostModeActivityUuid = getIntent().getStringExtra(EXTRA_GHOST_MODE_ACTIVITY_UUID);
		locationSharingUuid = getIntent().getStringExtra(EXTRA_LOCATION_SHARING_UUID);

		// Check if started from the service notification or the service is already running
		isStartedFromService = getIntent().getBooleanExtra(EXTRA_STARTED_FROM_SERVICE_NOTIFICATION, false);
		// When not opened from the notification, an already running RunService is detected by
		// comparing class names across the running services; in either case the run is treated as
		// existing and no new service start is sent.
		if (!isStartedFromService) {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (RunService.class.getName().equals(service.service.getClassName())) {
					isStartedFromService = true;
					break;
				}
			}
		}

		// Get state extras to initialize UI
		state = getIntent().getLongExtra(EXTRA_STATE, state);
		activityStartElapsedRealTime = getIntent().getLongExtra(EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME, activityStartElapsedRealTime);
		// Order matters: stateStartElapsedRealTime defaults to activityStartElapsedRealTime after
		// that value may have been replaced from the intent, so both point to the same run start
		// when only the activity start is given.
		stateStartElapsedRealTime = getIntent().getLongExtra(EXTRA_STATE_START_ELAPSED_REAL_TIME, activityStartElapsedRealTime);
		stateTotalActiveTime = getIntent().getLongExtra(EXTRA_STATE_TOTAL_ACTIVE_TIME, 0);
		stateTotalPauseTime = getIntent().getLongExtra(EXTRA_STATE_TOTAL_PAUSE_TIME, 0);
		lastPauseElapsedRealTime = getIntent().getLongExtra(EXTRA_LAST_PAUSE_ELAPSED_REALTIME, 0);
		lastResumeElapsedRealTime = getIntent().getLongExtra(EXTRA_LAST_RESUME_ELAPSED_REALTIME, 0);
		isPaused = getIntent().getBooleanExtra(EXTRA_IS_PAUSED, false);
		// Passes !isPaused as the flag, so a run restored as paused gets false: start and stop are
		// shown, and in state 0 or -1 pause and skip are hidden.
		updateControlButtons(!isPaused, state);

		// Start service through an intent
		Intent serviceIntent = new Intent(this, RunService.class);
		// Only a new run gets the setup extras and a service start; for an existing run the intent
		// is used just for binding, and the service keeps the state it already has.
		if (!isStartedFromService) {

			// Add basic information
			serviceIntent.putExtra(RunService.ACTIVITY_START_ELAPSED_TIME_EXTRA, activityStartElapsedRealTime);
			if (trainingUuid != null) {
				serviceIntent.putExtra(TrainingActivity.TRAINING_UUID_EXTRA, trainingUuid);
			}
			serviceIntent.putExtra(EXTRA_WEATHER, weatherId);
			serviceIntent.putExtra(EXTRA_TEMPERATURE, temperature);
			serviceIntent.putExtra(EXTRA_FEELS_LIKE_TEMPERATURE, feelsLikeTemperature);
			serviceIntent.putExtra(EXTRA_HUMIDITY, humidity);
			serviceIntent.putExtra(EXTRA_WIND_SPEED, windSpeed);
			serviceIntent.putExtra(EXTRA_WIND_BEARING, windBearing);
			serviceIntent.putExtra(RunService.ACTIVITY_TYPE_EXTRA, activityId);
			serviceIntent.putExtra(RunService.IS_INDOOR_EXTRA, isReadOnly);

			// Add special activity type
			serviceIntent.putExtra(RunService.GHOST_MODE_ACTIVITY_UUID_EXTRA, ghostModeActivityUuid);
			serviceIntent.putExtra(RunService.LOCATION_SHARING_UUID_EXTRA, locationSharingUuid);
			serviceIntent.putExtra(RunService.ROUTE_UUID_EXTRA, routeUuid);

			// Add run activity intent
			serviceIntent.putExtra(RunService.RUN_ACTIVITY_INTENT_EXTRA, getIntent());

			// Start service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android O on, a service that must keep running while the app is in the
				// background is started as a foreground service, which then has to call
				// startForeground shortly after starting.
				androidx.core.content.ContextCompat.startForegroundService(this, serviceIntent);
			} else {
				startService(serviceIntent);
			}
		}
		// Binding happens in both cases, and BIND_AUTO_CREATE creates the service if needed.
		// runService is only set later in onServiceConnected, so it can still be null in the menu
		// and result handlers.
		isServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Click listener
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationSelectionHandler(this, 2));
		// The livestream tab stays only when livestream is both available and enabled in settings.
		if (!dataManager.isLivestreamAvailable() || !dataManager.getSettings().isLivestreamEnabled()) {
			bottomNavigationView.getMenu().removeItem(R.id.action_livestream);
		}
		if (isReadOnly) {
			bottomNavigationView.getMenu().removeItem(R.id.action_map);
		}

		// Get fragments
		if (trainingUuid == null) {
			// Without a training only the dashboard is used and the training tab is removed; the
			// tag lookup reuses a fragment the FragmentManager restored after recreation instead
			// of adding a second one.
			bottomNavigationView.getMenu().removeItem(R.id.action_training);
			dashboardFragment = fragmentManager.findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
			if (dashboardFragment == null) {
				dashboardFragment = new RunDashboardFragment();
				fragmentManager.beginTransaction().add(R.id.main_fragment_container, dashboardFragment, "DASHBOARD_FRAGMENT_TAG").commit();
			}
			currentFragment = dashboardFragment;

			// Change layout
			updateLayoutConstraints(false);
		} else {
			// With a training uuid the training fragment fills the main container, found by tag or
			// added once in the same way.
			trainingFragment = fragmentManager.findFragmentByTag("TRAINING_FRAGMENT_TAG");
			if (trainingFragment == null) {
				trainingFragment = new RunTrainingFragment();
				fragmentManager.beginTransaction().add(R.id.main_fragment_container, trainingFragment, "TRAINING_FRAGMENT_TAG").commit();
			}
			currentFragment = trainingFragment;

			// Change layout
			updateLayoutConstraints(false);
		}
		// After recreation the other tabs' fragments are picked up again and the shown one stays current.
		if (savedInstanceState != null) {
			if (dashboardFragment == null) {
				dashboardFragment = fragmentManager.findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
			}
			historyFragment = fragmentManager.findFragmentByTag("MAP_FRAGMENT_TAG");
			liveStreamFragment = fragmentManager.findFragmentByTag("LIVESTREAM_FRAGMENT_TAG");
			// If several restored fragments are visible, the last one in this array order becomes
			// current.
			for (Fragment restored : new Fragment[]{dashboardFragment, trainingFragment, historyFragment, liveStreamFragment}) {
				if (restored != null && !restored.isHidden()) {
					currentFragment = restored;
				}
			}
		}

		// Buttons
		pauseButton.setOnClickListener(new ServiceSaveClickListener(this));
		skipButton.setOnClickListener(new ServiceResumeClickListener(this));
		startButton.setOnClickListener(new ServiceStopClickListener(this));
		stopButton.setOnClickListener(new ServiceLapClickListener(this));
		previousButton.setOnClickListener(new ServicePauseClickListener(this));
	}

	/**
	 * Moves the bottom edge of the main fragment container: with true it ends at the top of the
	 * bottom navigation, with false at the top of the ll_controls row; onCreate passes false in
	 * both branches.
	 */
	public final void updateLayoutConstraints(boolean hideNavigationView) {
		ConstraintLayout mainLayout = findViewById(R.id.cl_main);
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(mainLayout);

		if (hideNavigationView) {
			constraintSet.connect(R.id.main_fragment_container, ConstraintSet.BOTTOM, R.id.bottom_navigation, ConstraintSet.TOP, 0);
		} else {
			constraintSet.connect(R.id.main_fragment_container, ConstraintSet.BOTTOM, R.id.ll_controls, ConstraintSet.TOP, 0);
		}

		// Applies the constraints, clears the layout's constraint set and requests a new layout
		constraintSet.applyTo(mainLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the camera result; the photo is recorded only while the service is bound,
		// otherwise the result is dropped.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			if (runService != null) {
				// locationTracker was set just before the camera was launched, in
				// onOptionsItemSelected or onRequestPermissionsResult, and supplies the photo's
				// uuid and file path.
				ImagePickerHelper photoAttributes = locationTracker;
				String uuid = photoAttributes.uuid;
				String photoPath = photoAttributes.photoPath;

				// Add picture to the activity media
				RunActivity media = new RunActivity();
				media.setUuid(uuid);
				media.setLocalPath(photoPath);
				// The photo entry gets type 2 and is placed on the run by the service's last known
				// position, the time since the run started and the current distance; for example,
				// elapsedRealtime 700000 with activityStartTime 100000 gives an elapsed time of
				// 600000 ms.
				media.setType(2L);
				media.setLatitude(runService.lastLatitude);
				media.setLongitude(runService.lastLongitude);
				media.setElapsedTime(SystemClock.elapsedRealtime() - runService.activityStartTime);
				media.setDistance(runService.getCurrentDistance());
				runService.extraMetrics.add(media);

				// Show message acknowledging that picture has been saved
				ActivityStatsBinder.showSnackbar(this, getString(R.string.g_msg_picture_saved_successfully), 0, false);
			}
		} else if (requestCode == 3) {
			// Request 3 is the edit screen opened when the run finished. The pending summary
			// intent is cleared in the service and its change callback is run, so a later bind
			// from the notification does not reopen the edit screen.
			if (runService != null) {
				runService.summaryIntent = null;
				Runnable summaryIntentChangedCallback = runService.summaryIntentChangedCallback;
				if (summaryIntentChangedCallback != null) {
					runService.summaryIntentChanged = true;
					summaryIntentChangedCallback.run();
				}
			}

			// Handle return from edit activity
			if ((resultCode == RESULT_OK) || (resultCode == 1)) {

				// Start activity summary activity
				if ((finalActivityUuid != null) && (resultCode != 1)) {
					// RESULT_OK with a known uuid opens the summary of the saved run, while result
					// code 1 closes without it; both finish this screen.
					Intent intent = new Intent(this, FitnessActivitySummaryActivity.class);
					intent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, finalActivityUuid);
					startActivity(intent);
				}

				// Close
				finish();
			} else if (runService != null) {
				// Any other code, such as RESULT_CANCELED, keeps this screen open and resumes the
				// run in the service.
				runService.resumeActivity();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_run, menu);

		// Audio cue settings are hidden for training and ghost mode runs.
		if ((trainingUuid != null) || (ghostModeActivityUuid != null)) {
			MenuItem item = (MenuItem)menu.findItem(R.id.action_audio_cues);
			if (item != null) {
				item.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Toggling does nothing until the service is bound. Muting releases the voice coach's
		// speech engine through VoiceCoach.destroy; unmuting builds a new TextToSpeech on the
		// service context with the coach's existing init listener. The menu icon then shows the
		// new state.
		if (id == R.id.action_volume) {
			if (runService == null) {
				return true;
			}
			isVolumeMuted = !isVolumeMuted;
			if (isVolumeMuted) {
				RunService.VoiceCoach.destroy(runService.voiceCoach);
			} else {
				RunService.VoiceCoach textToSpeechHelper = runService.voiceCoach;
				textToSpeechHelper.textToSpeech = new TextToSpeech(runService, textToSpeechHelper.ttsInitListener);
			}

			if (isVolumeMuted) {
				item.setIcon(R.drawable.ic_volume_off);
			} else {
				item.setIcon(R.drawable.ic_volume_on);
			}

			return true;
		} else if (id == R.id.action_audio_cues) {
			TextToSpeechSettingsFragment textToSpeechSettingsFragment = new TextToSpeechSettingsFragment();
			textToSpeechSettingsFragment.show(getSupportFragmentManager(), "0");
			return true;
		} else if (id == R.id.action_camera) {
			// Request code 2 is the one onRequestPermissionsResult checks before launching the
			// camera itself.
			if (AppUtils.requestMediaPermissions(this, 2)) {
				locationTracker = new ImagePickerHelper(this, 0, 1, null, null);
				locationTracker.launchCamera();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Realm getRealm() {
		return realm;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLogger.log(Log.INFO, "FitnessActivityActivity", "onDestroy", false, true);

		// Clean up service
		if (isServiceBound) {
			// The listener is removed before unbinding so the service stops calling into this
			// destroyed screen; runService is null here if the connection never completed.
			if (runService != null) {
				runService.removeListener(activityEventListener);
			}
			unbindService(serviceConnection);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 2) {
			// Starts false for an empty result array, as returned for a cancelled request, so the
			// camera opens only when at least one result exists and every result is granted.
			boolean hasAllPermissions = grantResults.length > 0;
			for (int i = 0, length = grantResults.length; i < length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					hasAllPermissions = false;
					break;
				}
			}
			if (hasAllPermissions) {
				locationTracker = new ImagePickerHelper(this, 0, 1, null, null);
				locationTracker.launchCamera();
			}
		}
	}

	// Deactivate on back pressed
	@Override
	public void onBackPressed() {
	}

	/**
	 * Bind callback: stores the service taken from its local binder, registers
	 * activityEventListener, and when the run existed before this screen, reopens a pending edit
	 * screen stored by onFinished.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isServiceBound = true;
			RunService.LocalBinder binder = (RunService.LocalBinder) service;
			runService = binder.getService();

			if (runService == null) {
				return;
			}

			// Get service and subscribe for receiving activity event
			runService.addListener(activityEventListener);

			// Start summary intent
			if (isStartedFromService) {
				// The summary intent is the edit screen intent saved in onFinished; starting it
				// again with request 3 lets onActivityResult complete the flow as if the run had
				// just ended.
				Intent summaryIntent = runService.summaryIntent;
				if (summaryIntent != null) {
					startActivityForResult(summaryIntent, 3);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// runService keeps its last reference; onDestroy still unbinds.
		}
	};

	/**
	 * Receives run events from the service and keeps state and the control buttons in step;
	 * onFinished and onDistanceTooShort lead out of this screen.
	 */
	public RunService.RunListener activityEventListener = new RunService.RunListener() {
		@Override
		public void onStateChanged(long state, long laps, long occlusions, long clabs) {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "activityEventListener:onStateChanged", false, true);
			FitnessActivityActivity.this.state = state;
			// State changes and resumes pass true as the updateControlButtons flag, pauses pass
			// false, and the stored state is reused.
			updateControlButtons(true, state);
		}

		@Override
		public void onPaused(long laps, long occlusions, long clabs) {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "activityEventListener:onPause", false, true);
			updateControlButtons(false, state);
		}

		@Override
		public void onResumed(long laps, long occlusions, long clabs) {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "activityEventListener:onResume", false, true);
			updateControlButtons(true, state);
		}

		@Override
		public void onFinished(String activityUuid) {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "activityEventListener:onFinalSave", false, true);
			// The uuid is kept so onActivityResult can open the summary once the edit screen
			// returns RESULT_OK.
			finalActivityUuid = activityUuid;

			// Open activity edit activity
			Intent intent = new Intent(FitnessActivityActivity.this, FitnessActivityEditActivity.class);
			intent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, finalActivityUuid);
			intent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_JUST_DONE, true);

			// Store summary intent in service
			RunService runService = FitnessActivityActivity.this.runService;
			if (runService != null) {
				// Storing the intent in the service lets a screen reopened from the notification
				// show the same edit screen if this one is gone before it returns.
				runService.summaryIntent = intent;
				Runnable summaryIntentChangedCallback = runService.summaryIntentChangedCallback;
				if (summaryIntentChangedCallback != null) {
					runService.summaryIntentChanged = true;
					summaryIntentChangedCallback.run();
				}
			}

			startActivityForResult(intent, 3);
		}

		@Override
		public void onDistanceTooShort() {
			AppLogger.log(Log.INFO, "FitnessActivityActivity", "activityEventListener:onActivityInvalid", false, true);

			// Ask whether to discard the activity
			com.google.android.material.dialog.MaterialAlertDialogBuilder alertBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(FitnessActivityActivity.this);
			// Shown when the run is too short; cancel only dismisses the dialog, while discard
			// stops RunService and closes this screen.
			alertBuilder.setTitle(FitnessActivityActivity.this.getString(R.string.g_discard) + " " + getString(R.string.g_activity));
			alertBuilder.setIcon(R.drawable.ic_warning);
			alertBuilder.setMessage(getString(R.string.dialog_minimum_distance_save_message));
			alertBuilder.setNegativeButton(FitnessActivityActivity.this.getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertBuilder.setPositiveButton(FitnessActivityActivity.this.getString(R.string.g_discard), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Stop service
					Intent serviceIntent = new Intent(FitnessActivityActivity.this, RunService.class);
					stopService(serviceIntent);

					// Finish activity
					FitnessActivityActivity.this.finish();
				}
			});

			// Show dialog
			alertBuilder.create().show();
		}
	};

	/**
	 * Sets pause, skip and previous by state and flag, and start and stop by the flag alone,
	 * hiding them when it is true. Example: state 1 with true shows skip and previous and hides
	 * pause, start and stop; a state other than -1, 0 or 1 leaves pause, skip and previous
	 * unchanged.
	 */
	public final void updateControlButtons(boolean isPaused, long state) {
		if (state == -1) {
			pauseButton.setVisibility(isPaused ? View.VISIBLE : View.GONE);
			skipButton.setVisibility(isPaused ? View.VISIBLE : View.GONE);
			previousButton.setVisibility(View.GONE);
		} else if (state == 1) {
			pauseButton.setVisibility(View.GONE);
			skipButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		} else if (state == 0) {
			pauseButton.setVisibility(isPaused ? View.VISIBLE : View.GONE);
			skipButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
		}
		startButton.setVisibility(isPaused ? View.GONE : View.VISIBLE);
		stopButton.setVisibility(isPaused ? View.GONE : View.VISIBLE);
	}
}
