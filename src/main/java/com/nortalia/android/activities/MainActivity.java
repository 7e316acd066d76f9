/*
 * Runs the home screen where the user sets up and starts a workout. Each resume reloads the stored
 * user settings and shows one of three things in the shared container: a map with the chosen
 * route, or for indoor types a treadmill or indoor fragment. It also reports location, weather,
 * heart-rate monitor and notification state. The training, activity type and route screens are
 * opened for a result, and onActivityResult writes each choice back into the user settings and
 * schedules a sync. launchFitnessActivity reads the public fields kept here and passes the setup
 * to the workout screen as Intent extras, either at once or after a countdown. While that
 * countdown runs, busy blocks most clicks.
 */
package com.nortalia.android.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.nortalia.android.R;
import com.nortalia.android.services.BluethoothHeartRateService2;
import com.nortalia.android.services.RunService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import account.ViewFinder;
import app.listeners.BaseActivity;
import base.MainActivityCancelClickListener;
import app.listeners.MainActivityConfirmClickListener;
import app.listeners.MainActivityCountdownTimer;
import app.listeners.MainActivityLayoutListener;
import app.listeners.MainActivityLocationResultCallback;
import app.listeners.RealmQueryFactory;
import dialog.OptionsDialog;
import app.activitysummary.MainIndoorFragment;
import app.activitysummary.TreadmillFragment;
import app.data.model.Album;
import app.data.model.GeoPoint;
import app.data.model.Post;
import app.data.model.SyncRecord;
import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.UserSettings;
import app.util2.ActivityHelper;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.RouteMapUtils;
import app.util2.SyncJobScheduler;
import app.util2.ThemeUtils;
import app.util2.TraceLog;

import io.realm.RealmQuery;
import io.realm.RealmList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import units.UnitConverter;

import polar.com.sdk.api.errors.PolarInvalidArgument;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.Source;

/**
 * Implementing OnMapReadyCallback means the map reaches onMapReady. Until then googleMap is null,
 * and setupMap, clearRouteOverlay and the route redraws in onActivityResult skip their map work.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    // ==================================================
    // Constants
    // ==================================================

    public static final int NO_FLAG = 0;

    // ==================================================
    // Fields
    // ==================================================

    // UI Components

    // Main

    public Chip gpsSignalChip;
    /**
     * This chip shows an icon and temperature text only when updateWeather finds stored weather
     * younger than 15 minutes; otherwise it shows the unknown-value text.
     */
    public Chip weatherChip;
    /**
     * This chip has three states, all set by updateHeartRateChip: a warning colour when Bluetooth
     * is off, a plain heart when connected, and a spinner while connecting.
     */
    public Chip heartRateChip;
    /**
     * This chip is visible only for an outdoor setup with location permission and location
     * enabled, sharing switched on and a stored shared location id.
     */
    public Chip locationSharingChip;

    /**
     * Tapping this bar opens the training list with request code 2. The bar stops taking clicks
     * while a ghost is selected.
     */
    public ConstraintLayout trainingConfigBar;
    public ConstraintLayout activityTypeConfigBar;

    public ConstraintLayout advancedOptionsBar;
    public ImageButton advancedConfigButton;

    public ImageView trainingIcon;
    public TextView trainingLabel;
    public TextView trainingChoiceText;

    public ImageView activityTypeIcon;
    public TextView activityTypeText;

    public MaterialButton startButton;
    public MaterialButton cancelButton;

    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public SimpleDraweeView profilePicture;
    public TextView usernameText;

    public FrameLayout alertRedCircle;
    public TextView alertCountText;

    public GoogleMap googleMap;
    public FrameLayout fragmentContainer;
    /**
     * Each ghost image added by spawnGhosts keeps its running AnimatorSet in its view tag, so
     * onDestroy and the non-ghost branch of onResume can cancel it before the view is dropped.
     */
    public List<ImageView> ghostViews = new ArrayList<>();
    public ImageButton myLocationButton;
    public ImageButton routeLocationButton;
    public TextView mainBannerText;
    public ConstraintLayout mainBannerLayout;
    public MaterialButton mainBannerAction;
    public TextView countdownText;
    public MaterialButton subscribeButton;

    // Form field values
    public boolean indoor = false;
    /**
     * No shown code reads or writes this flag apart from this initial value.
     */
    public boolean gpsFixPending = false;
    public boolean mapInitialized = false;
    /**
     * A value of -1.0 in either coordinate means no location has been received. Every freshness
     * check tests both coordinates against -1.0 before it looks at locationTimestamp.
     */
    public double longitude = -1.0;
    public double latitude = -1.0;
    /**
     * Compared against SystemClock.elapsedRealtime(), so it must be set on that clock. A reading
     * older than 120000 ms (two minutes) counts as stale for starting a route and for passing the
     * last valid position to child screens.
     */
    public long locationTimestamp = 0L;
    public long lastLocationCheckTime = 0L;
    public boolean ghostSelected;

    // Weather values
    public long weatherCode = 0L;
    /**
     * The weather values are boxed so that null can mean no recent data. updateWeather nulls them
     * when the cached weather is too old, and they are still put into the workout intent as
     * extras.
     */
    public Double temperature = null;
    public Double humidity = null;
    public Long pressure = null;
    public Double uvIndex = null;
    public Long visibility = null;
    public long lastUpdateTime = 0L;

    // Service
    public boolean hasBluetooth = false;
    public boolean bluetoothEnabled = false;
    public boolean heartRateConnected = false;
    /**
     * True only between onServiceConnected and an unbind. updateBluetoothService uses it so it
     * does not start and bind the heart-rate service twice.
     */
    public boolean serviceBound = false;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect or when the monitor is
     * deselected. Its heartRateManager is used once, at connect time, to connect to
     * heartRateDeviceAddress.
     */
    public BluethoothHeartRateService2 service;
    public int heartRate = 0;
    /**
     * Read from the user settings on each resume. Null means no monitor is chosen: the heart-rate
     * chip is hidden, and a bound service is unbound and stopped.
     */
    public String heartRateDeviceAddress = null;

    // User Settings
    public long activityTypeId = 1L;
    /**
     * Null or the string "NONE" both mean no training. launchFitnessActivity checks for both, and
     * onActivityResult turns "NONE" into null before saving.
     */
    public String trainingUuid;
    public String routeUuid = null;
    public String ghostUuid = null;
    public boolean locationSharingEnabled = false;
    public String sharedLocationId = null;

    /**
     * Set when any requested permission is refused. Only onResume clears it, and only after
     * checking that every required permission is now granted. While it is true, the map has no
     * user-location layer and the banner asks the user to grant permission.
     */
    public boolean locationPermissionDenied = false;
    public boolean locationDisabled = false;
    /**
     * True while the start countdown runs. Most click handlers and onOptionsItemSelected return
     * early while it is set, so the setup cannot change under a pending start. The cancel button
     * resets it.
     */
    public boolean busy = false;

    /**
     * Stamped with SystemClock.elapsedRealtime() just before the app document is requested from
     * Firestore, so it can be compared with the same clock later.
     */
    public long releaseNotesRequestTime;

    // Approximate Location
    public long approxLocationThreshold = 50000L;

    // Google API location
    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;

    public LocationCallback locationCallback;

    // Map

    public LocationSource.OnLocationChangedListener mapCameraListener;
    /**
     * The route record currently drawn. clearRouteOverlay resets it to null. launchFitnessActivity
     * only applies the route distance check and route extras when both this and routeUuid are
     * non-null.
     */
    public Album route;
    /**
     * One slot per stored track point. A slot stays null when its track point is null.
     */
    public LatLng[] routePoints;

    // Countdown timer
    public CountDownTimer countDownTimer;

    // ==================================================
    // Methods
    // ==================================================

    public static void launchFitnessActivity(MainActivity activity, boolean skipRouteCheck) {
        // Builds the workout intent in stages and returns early, with a toast or a dialog, when a
        // check fails. With skipRouteCheck true, the location freshness check, the 200 m
        // start-distance dialog and all route and ghost extras are skipped, so the workout starts
        // without a route. After the checks pass, the intent starts at once when the countdown
        // setting is 0; otherwise a countdown timer starts it later.
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, FitnessActivityActivity.class);

        String selectedTrainingUuid = activity.trainingUuid;
        // The training lookup and the heart-rate check run only for a real selection. If the
        // training record is missing, no training extra is added and the start goes ahead.
        if (selectedTrainingUuid != null && !selectedTrainingUuid.equals("NONE")) {
            RealmQuery query = activity.dataManager.getTrainings().q();
            query.f("uuid", activity.trainingUuid);
            Post post = (Post) query.h();
            if (post != null) {
                // A training with a heart rate target needs a connected HR device
                stepLoop:
                for (Comment step : (RealmList<Comment>) post.getSteps()) {
                    // This loop scans one step's targets for one whose type is 1. If none has it,
                    // the labelled continue moves on to the next step. On the first match, the
                    // start is refused when no heart-rate monitor is connected; otherwise the
                    // outer loop stops, because one passed check is enough. Example: step A has
                    // only type 2 targets and step B has a type 1 target; with heartRateConnected
                    // false, this shows the toast and returns at step B.
                    Iterator iterator = step.getTargets().iterator();
                    do {
                        if (!iterator.hasNext()) {
                            continue stepLoop;
                        }
                    } while (((GeoPoint2) iterator.next()).getTargetType() != 1L);
                    if (!activity.heartRateConnected) {
                        Toast.makeText(activity, "This training need an HR device connected!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    break;
                }
                // Added after the step scan, so a training that needs a monitor reaches this line
                // only when the scan passed.
                intent.putExtra(TrainingActivity.EXTRA_TRAINING_UUID, activity.trainingUuid);
            }
        }

        if (activity.routeUuid != null && activity.route != null && !skipRouteCheck) {
            // A route start needs a recent position. Example: a location stamped 130000 ms ago
            // fails because 130000 > 120000, and the same toast covers the case where no location
            // was ever received.
            if (activity.latitude == -1.0 || activity.longitude == -1.0
                    || SystemClock.elapsedRealtime() - activity.locationTimestamp > 120000L) {
                Toast.makeText(activity, "Location not init!", Toast.LENGTH_LONG).show();
                return;
            }
            // The first track point is taken as the route start. The distance check measures from
            // here, not from the nearest point on the route.
            GeoPoint routeStart = (GeoPoint) activity.route.getTracks().get(0);
            if (routeStart == null) {
                Toast.makeText(activity, "Invalid Route", Toast.LENGTH_LONG).show();
                return;
            }
            // Location.distanceBetween writes the distance in metres into results[0]. The other
            // two slots get the initial and final bearings, which are not used here.
            float[] results = new float[3];
            Location.distanceBetween(activity.latitude, activity.longitude,
                    routeStart.getLatitude(), routeStart.getLongitude(), results);
            // Warn when the user is too far from the route start
            if (results[0] > 200.0) {
                // The dialog's cancel and continue listeners both receive the activity. Returning
                // here means nothing starts until the user chooses. Continuing can only restart
                // through a later call, since this call has already ended.
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
                builder.setTitle(activity.getString(R.string.g_route));
                builder.setIcon(R.drawable.ic_warning);
                builder.setMessage(activity.getString(R.string.dialog_minimum_distance_route_start));
                builder.setNegativeButton(activity.getString(R.string.g_cancel), new MainActivityCancelClickListener(activity));
                builder.setPositiveButton(activity.getString(R.string.g_continue), new MainActivityConfirmClickListener(activity));
                builder.create().show();
                return;
            }
            intent.putExtra(FitnessActivityActivity.EXTRA_ROUTE_UUID, activity.routeUuid);
        }

        String selectedRouteUuid = activity.routeUuid;
        // Sets the route extra under the same conditions as the check above. The ghost activity is
        // added only when ghostSelected is set, and ghostSelected is tied to a stored ghost uuid
        // in onResume.
        if (selectedRouteUuid != null && activity.route != null && !skipRouteCheck) {
            intent.putExtra(FitnessActivityActivity.EXTRA_ROUTE_UUID, selectedRouteUuid);
            if (activity.ghostSelected) {
                intent.putExtra(FitnessActivityActivity.EXTRA_GHOST_MODE_ACTIVITY_UUID, activity.ghostUuid);
            }
        }

        // The sharing id is sent only when sharing is switched on and onResume found a stored id.
        // Otherwise no sharing extra is set.
        if (activity.locationSharingEnabled) {
            String locationId = activity.sharedLocationId;
            if (locationId != null) {
                intent.putExtra(FitnessActivityActivity.EXTRA_LOCATION_SHARING_UUID, locationId);
            }
        }

        // Weather values go in as they are, including nulls, when updateWeather found no recent
        // data. The receiving screen has to handle missing weather.
        intent.putExtra(FitnessActivityActivity.EXTRA_WEATHER, activity.weatherCode);
        intent.putExtra(FitnessActivityActivity.EXTRA_TEMPERATURE, activity.temperature);
        intent.putExtra(FitnessActivityActivity.EXTRA_HUMIDITY, activity.humidity);
        intent.putExtra(FitnessActivityActivity.EXTRA_PRESSURE, activity.pressure);
        intent.putExtra(FitnessActivityActivity.EXTRA_UV_INDEX, activity.uvIndex);
        intent.putExtra(FitnessActivityActivity.EXTRA_VISIBILITY, activity.visibility);
        intent.putExtra(RunService.ACTIVITY_TYPE_EXTRA, activity.activityTypeId);
        intent.putExtra(RunService.IS_INDOOR_EXTRA, activity.indoor);

        // With a non-zero countdown, the start button is hidden and disabled, cancel is shown and
        // busy is set before the timer starts. Example: a setting of 5 shows "5" and builds a
        // timer of 5000 ms with a 1000 ms tick. The cancel button's listener reverses every one of
        // these UI changes.
        if (activity.dataManager.getUserSettings().getCountdownSeconds() == 0L) {
            activity.startActivity(intent);
        } else {
            activity.countdownText.setVisibility(View.VISIBLE);
            activity.countdownText.setText(String.valueOf(activity.dataManager.getUserSettings().getCountdownSeconds()));
            activity.startButton.setVisibility(View.GONE);
            activity.startButton.setEnabled(false);
            activity.cancelButton.setVisibility(View.VISIBLE);
            activity.busy = true;
            activity.countDownTimer = new MainActivityCountdownTimer(activity,
                    1000L * activity.dataManager.getUserSettings().getCountdownSeconds(), 1000L, intent).start();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The map trace started here is stopped in onResume when mapInitialized is first set.
        TraceLog.startTrace("cirGoogleMap");
        // Stored before setupMap, because setupMap does nothing while googleMap is null.
        this.googleMap = map;
        setupMap();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 2 training list, 3 activity type list, 4 route list, 5 activity type for
        // a new manual entry, 8 that entry's form, 6 Bluetooth enable, 7 location settings.
        // Results with any other code are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) { // Training List Activity Result

            if (resultCode == RESULT_OK) {

                // Get the selected training UUID (or NONE if no training was selected)
                this.trainingUuid = data.getStringExtra(TrainingActivity.EXTRA_TRAINING_UUID);

                // Save the user settings directly
                UserSettings settings = dataManager.getUserSettings();

                // Either branch stores the choice, passes false to setSyncRequired, schedules a
                // sync and updates the label. A "NONE" result is saved as null, so later reads
                // only have to test for null.
                if (trainingUuid != null && !trainingUuid.equals("NONE")) {
                    realm.a();
                    settings.setTrainingUuid(trainingUuid);
                    dataManager.setSyncRequired(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(this, 300000, false, false);

                    // Looks up the chosen training only to show its title. If the record cannot be
                    // found, the label keeps its previous text.
                    Post post = (Post) RealmQueryFactory.create(realm, realm, Post.class)
                            .f("uuid", trainingUuid)
                            .h();

                    if (post != null) {
                        trainingChoiceText.setText(post.getTitle());
                    }

                } else {
                    realm.a();
                    settings.setTrainingUuid(null);
                    dataManager.setSyncRequired(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(this, 300000, false, false);

                    trainingChoiceText.setText(R.string.g_none);
                    this.trainingUuid = null;
                }

            } else {
                // Even when the list was dismissed, the current training may have been deleted
                // there. A missing or deleted record resets the stored choice and the label to
                // none.
                if (trainingUuid != null) {
                    Post post = (Post) RealmQueryFactory.create(realm, realm, Post.class)
                            .f("uuid", trainingUuid)
                            .h();

                    if (post == null || post.isDeleted()) {
                        realm.a();
                        dataManager.getUserSettings().setTrainingUuid(null);
                        dataManager.setSyncRequired(false);
                        realm.i();
                        SyncJobScheduler.scheduleSync(this, 300000, false, false);
                        trainingChoiceText.setText(R.string.g_none);
                        trainingUuid = null;
                    }

                }
            }
        } else if (requestCode == 3) { // Activity Type List Activity Result

            if (resultCode == RESULT_OK) {
                // Falls back to type 1 and outdoor when the extras are missing.
                activityTypeId = data.getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, 1L);
                indoor = data.getBooleanExtra(FitnessActivityTypeListActivity.EXTRA_IS_INDOOR, false);

                // Save the user settings directly
                boolean changedRoute = !Objects.equals(routeUuid, dataManager.getUserSettings().getRouteUuid());
                // routeUuid and ghostUuid are compared with the stored values because the field
                // and the stored setting can differ. A change in any of the four values writes all
                // four together.
                boolean changedGhost = !Objects.equals(ghostUuid, dataManager.getUserSettings().getGhostUuid());
                if (dataManager.getUserSettings().getActivityTypeId() != activityTypeId
                        || dataManager.getUserSettings().isIndoor() != indoor
                        || changedRoute
                        || changedGhost) {
                    realm.a();
                    dataManager.getUserSettings().setActivityTypeId(activityTypeId);
                    dataManager.getUserSettings().setIndoor(indoor);
                    dataManager.getUserSettings().setRouteUuid(routeUuid);
                    dataManager.getUserSettings().setGhostUuid(ghostUuid);
                    dataManager.setSyncRequired(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(this, 300000, false, false);
                    // The map overlay is redrawn only when the route changed and the map exists.
                    // Otherwise the next setupMap call draws it through drawRoute.
                    if (changedRoute && googleMap != null) {
                        if (routeUuid == null) {
                            routeLocationButton.setVisibility(View.GONE);
                            clearRouteOverlay();
                        } else {
                            clearRouteOverlay();
                            routeLocationButton.setVisibility(View.VISIBLE);
                            drawRoute();
                        }
                    }

                }
            }
        } else if (requestCode == 4) { // Route List Activity Result

            if (resultCode == RESULT_OK) {
                routeUuid = data.getStringExtra(RouteListActivity.EXTRA_ROUTE_UUID);

                // The route list reports "no route" as "NONE", which is stored as null.
                if (Objects.equals(routeUuid, "NONE")) {
                    routeUuid = null;
                }

                // Ghost mode should be available only when route is selected
                ghostUuid = null;

                // Save the user settings directly
                if (!Objects.equals(routeUuid, dataManager.getUserSettings().getRouteUuid())) {
                    // A route change always clears the stored ghost as well, because a ghost
                    // belongs to one route.
                    realm.a();
                    dataManager.getUserSettings().setRouteUuid(routeUuid);
                    dataManager.getUserSettings().setGhostUuid(null);
                    dataManager.setSyncRequired(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(this, 300000, false, false);
                    if (googleMap != null) {
                        if (routeUuid == null) {
                            routeLocationButton.setVisibility(View.GONE);
                            clearRouteOverlay();
                        } else {
                            clearRouteOverlay();
                            routeLocationButton.setVisibility(View.VISIBLE);
                            drawRoute();
                        }
                    }
                }
            }

        } else if (requestCode == 5) { // Activity Type List Activity New Form Result

            if (resultCode == RESULT_OK) {
                // The manual-entry flow chains two screens: the type picked here is passed to the
                // edit form, whose result comes back as request 8.
                long formActivityTypeId = data.getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, 1L);
                Intent formIntent = new Intent(MainActivity.this, FitnessActivityEditActivity.class);
                formIntent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_LOG, true);
                formIntent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_LOG_ACTIVITY_TYPE, formActivityTypeId);
                startActivityForResult(formIntent, 8);
            }

        } else if (requestCode == 8) { // Activity Form Activity Result

            // Result code 1 is accepted but opens nothing. Only RESULT_OK opens the summary for
            // the returned activity uuid.
            if (resultCode == RESULT_OK || resultCode == 1) {

                if (resultCode != 1) {
                    Intent summaryIntent = new Intent(MainActivity.this, FitnessActivitySummaryActivity.class);
                    summaryIntent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, data.getStringExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID));
                    startActivity(summaryIntent);
                }
            }

        } else if (requestCode == 6) { // enabling bluethooth

            if (resultCode == RESULT_OK) {
                // Re-reads the adapter state instead of trusting the result code.
                // updateBluetoothService runs either way so the chip matches the current state.
                bluetoothEnabled = AppUtils.isBluetoothEnabled(this);
            }
            updateBluetoothService();

        } else if (requestCode == 7) { // enabling location

            // Only the location settings result changes locationDisabled.
            // updateBannerForPermissions shows it the next time onResume runs.
            if (resultCode == RESULT_OK) {
                locationDisabled = false;
            } else {
                locationDisabled = true;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Clear the back stack
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The fragment back stack is emptied first, so a single back press leaves the activity
        // instead of stepping through map or indoor fragments added by onResume.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the activity is already finishing after the base onCreate, nothing below runs, so
        // no views or listeners are set up.
        if (this.isFinishing()) {
            return;
        }

        // The file-logging flag is copied into a static before anything else logs during setup.
        AppLogger.fileLoggingEnabled = dataManager.isFileLoggingEnabled();

        setContentView(R.layout.activity_main);

        setToolbarTitle(R.string.app_name);
        // The typeface is set before setupToolbar, which presumably applies it.
        toolbarTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.orbitron_black);
        setupToolbar();

        // App Bar Menu Icon
        Context applicationContext = getApplicationContext();
        Object x = androidx.core.content.ContextCompat.class;
        Drawable menuIcon = androidx.core.content.ContextCompat.getDrawable(applicationContext, R.drawable.ic_menu);
        if (menuIcon != null) {
            this.menuIcon = menuIcon;
            // mutate() gives this screen its own drawable state, so the tint does not change the
            // menu icon loaded elsewhere.
            Drawable tintedIcon = menuIcon.mutate();
            tintedIcon.setTint(ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary));
            tintedIcon.setTintMode(PorterDuff.Mode.SRC_IN);
            androidx.appcompat.app.ActionBar bar = actionBar;
            if (bar != null) {
                bar.setHomeAsUpIndicator(tintedIcon);
            }
        }

        // Overwrites the 50000 default with the remote value. No shown code reads this field.
        approxLocationThreshold = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("approx_location_change_threshold");

        gpsSignalChip = findViewById(R.id.chip_gps_signal);
        weatherChip = findViewById(R.id.chip_weather);
        heartRateChip = findViewById(R.id.chip_hr);
        locationSharingChip = findViewById(R.id.chip_location_sharing);

        trainingConfigBar = findViewById(R.id.cl_run_configuration_bar_training);
        activityTypeConfigBar = findViewById(R.id.cl_run_configuration_bar_activity_type);
        advancedOptionsBar = findViewById(R.id.cl_run_configuration_bar_advanced_options);
        advancedConfigButton = findViewById(R.id.ib_advanced_configuration);

        trainingIcon = findViewById(R.id.iv_training);
        trainingLabel = findViewById(R.id.tv_training);
        trainingChoiceText = findViewById(R.id.tv_training_choice);

        activityTypeIcon = findViewById(R.id.iv_activity_type_choice);
        activityTypeText = findViewById(R.id.tv_activity_type_choice);

        startButton = findViewById(R.id.mbtn_start);
        cancelButton = findViewById(R.id.mbtn_cancel);

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);

        // The profile picture and user name sit in the navigation header, which is reached through
        // header view 0. The subscribe button is looked up in the navigation view itself.
        View headerView = navigationView.getHeaderView(0);
        profilePicture = headerView.findViewById(R.id.spv_profile_picture);
        usernameText = headerView.findViewById(R.id.tv_profile_username);
        subscribeButton = navigationView.findViewById(R.id.mbtn_subscribe);

        fragmentContainer = findViewById(R.id.main_fragment_container);
        myLocationButton = findViewById(R.id.ib_my_location);

        routeLocationButton = findViewById(R.id.ib_route_location);

        mainBannerText = findViewById(R.id.tv_main_banner);
        mainBannerLayout = findViewById(R.id.cl_main_banner);
        mainBannerAction = findViewById(R.id.mbtn_main_banner_action);

        mainBannerLayout.setVisibility(View.GONE);

        countdownText = findViewById(R.id.tv_countdown_timer);
        countdownText.setVisibility(View.GONE);

        // The plans entry is always hidden. The feed admin entry is hidden first and shown again
        // only when dataManager.isAdmin() is true.
        navigationView.getMenu().findItem(R.id.nav_menu_plans).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_menu_feed_admin).setVisible(false);
        // The admin menu (feed) should be visible only for admins
        if (dataManager.isAdmin()) {
            navigationView.getMenu().findItem(R.id.nav_menu_feed_admin).setVisible(true);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // Each drawer entry opens its screen on top of this one; the drawer closes behind it.
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                Intent intent = null;
                if (id == R.id.nav_menu_profile) {
                    intent = new Intent(MainActivity.this, ProfileActivity.class);
                } else if (id == R.id.nav_menu_friends) {
                    intent = new Intent(MainActivity.this, FriendManagerActivity.class);
                } else if (id == R.id.nav_menu_statistics) {
                    intent = new Intent(MainActivity.this, StatisticsActivity.class);
                } else if (id == R.id.nav_menu_personal_bests) {
                    intent = new Intent(MainActivity.this, PersonalBestsActivity.class);
                } else if (id == R.id.nav_menu_trainings) {
                    intent = new Intent(MainActivity.this, TrainingListActivity.class);
                } else if (id == R.id.nav_menu_plans) {
                    intent = new Intent(MainActivity.this, PlanListActivity.class);
                } else if (id == R.id.nav_menu_routes) {
                    intent = new Intent(MainActivity.this, RouteListActivity.class);
                } else if (id == R.id.nav_menu_shoes) {
                    intent = new Intent(MainActivity.this, ShoesListActivity.class);
                    intent.putExtra(ShoesListActivity.EXTRA_IS_SELECTION_ENABLED, false);
                } else if (id == R.id.nav_menu_mass) {
                    intent = new Intent(MainActivity.this, MassListActivity.class);
                } else if (id == R.id.nav_menu_link_services) {
                    intent = new Intent(MainActivity.this, LinkServicesActivity.class);
                } else if (id == R.id.nav_menu_settings) {
                    intent = new Intent(MainActivity.this, SettingsPreferenceActivity.class);
                } else if (id == R.id.nav_menu_help) {
                    intent = new Intent(MainActivity.this, HelpActivity.class);
                } else if (id == R.id.nav_menu_about) {
                    intent = new Intent(MainActivity.this, AboutActivity.class);
                } else if (id == R.id.nav_menu_bug_report) {
                    intent = new Intent(MainActivity.this, BugReportActivity.class);
                } else if (id == R.id.nav_menu_feed_admin) {
                    intent = new Intent(MainActivity.this, FeedActivity.class);
                }
                // The drawer closes for any item, even an unknown id, which returns false so the
                // item is not marked selected.
                drawerLayout.closeDrawer(8388611);
                if (intent == null) {
                    return false;
                }
                startActivity(intent);
                return true;
            }
        });

        trainingConfigBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, TrainingListActivity.class);
                startActivityForResult(intent, 2);
            }

        });

        // A location is passed only when it is recent, using the same 120000 ms rule as launching.
        // The keys come from RouteListActivity. The stored activity type goes along so the list
        // can mark the current choice.
        activityTypeConfigBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, FitnessActivityTypeListActivity.class);
                if (latitude != -1.0 && longitude != -1.0
                        && (SystemClock.elapsedRealtime() - locationTimestamp) <= 120000L) {
                    intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LAT, latitude);
                    intent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LON, longitude);
                }
                intent.putExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE_ID, dataManager.getUserSettings().getActivityTypeId());
                startActivityForResult(intent, 3);
            }

        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFitnessActivity(MainActivity.this, false);
            }

        });

        // Does something only while a countdown is pending. It cancels the timer and restores the
        // start button, cancel button and countdown text to the state shown before
        // launchFitnessActivity began the countdown.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                    busy = false;
                    startButton.setEnabled(true);
                    startButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    countdownText.setText(null);
                    countdownText.setVisibility(View.GONE);
                }

            }

        });

        // One listener serves both the advanced options bar and its button. It opens the setup
        // screen with the last location when it is no older than 120000 ms.
        View.OnClickListener goSetup = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, FitnessActivitySetupActivity.class);
                if (latitude != -1.0 && longitude != -1.0
                        && (SystemClock.elapsedRealtime() - locationTimestamp) <= 120000L) {
                    intent.putExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LAT, latitude);
                    intent.putExtra(FitnessActivitySetupActivity.EXTRA_LAST_VALID_LON, longitude);
                }
                startActivity(intent);
            }

        };

        advancedOptionsBar.setOnClickListener(goSetup);
        advancedConfigButton.setOnClickListener(goSetup);

        // Check if the database needs to be refreshed
        if (dataManager.getSchemaVersion() != 59L) {

            // The stored schema version is updated before anything else, so the app document is
            // requested at most once per version change.
            realm.a();
            dataManager.setSchemaVersion(59L);
            realm.i();

            // If the user is not cloud synced, fetch the app document
            if (!dataManager.getUserSettings().isCloudSynced()) {
                // releaseNotesRequestTime is on the elapsedRealtime clock.
                releaseNotesRequestTime = SystemClock.elapsedRealtime();

                // Get the Android app document from firestore
                com.google.firebase.firestore.FirebaseFirestore firestore = FirebaseFirestore.e();
                // The two parity checks below throw IllegalArgumentException when the collection
                // path does not have an odd number of segments or the document path does not have
                // an even number. They guard the path built from "apps" and "android".
                firestore.d();

                ResourcePath collectionPath = ResourcePath.fromString("apps");
                com.google.firebase.firestore.core.Query collectionQuery = com.google.firebase.firestore.core.Query.atPath(collectionPath);
                Objects.requireNonNull(collectionQuery);
                Objects.requireNonNull(firestore);
                if (collectionPath.q() % 2 != 1) {
                    throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                            + collectionPath.e() + " has " + collectionPath.q());
                }
                ResourcePath documentPath = (ResourcePath) collectionQuery.getPath().append(ResourcePath.fromString("android"));
                if (documentPath.q() % 2 != 0) {
                    throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                            + documentPath.e() + " has " + documentPath.q());
                }

                // The completion listener is registered with the activity, so the Tasks API drops
                // it when the activity stops. The ReleaseNotesListener is given the activity.
                new DocumentReference(new DocumentKey(documentPath), firestore).get().addOnCompleteListener(this, new ReleaseNotesListener(this));

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu. onPrepareOptionsMenu then wires the notification
        // badge views.
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Each ghost keeps its AnimatorSet in its tag. Cancelling them here stops infinite
        // animations from outliving the activity.
        for (ImageView ghost : ghostViews) {
            if (ghost.getTag() instanceof AnimatorSet) {
                ((AnimatorSet) ghost.getTag()).cancel();
            }
        }

        // The heart-rate service is unbound and stopped only when it is bound.
        if (serviceBound) {

            Intent serviceIntent = new Intent(this, BluethoothHeartRateService2.class);
            unbindService(serviceConnection);
            stopService(serviceIntent);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While a countdown runs, every menu item, including the home button, is consumed without
        // effect.
        if (busy) {
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            DrawerLayout layout = drawerLayout;
            layout.openDrawer(8388611, true);
            return true;
        } else if (itemId == R.id.action_log_data) {
            // The options dialog gets a listener that overrides nothing, so any behaviour on
            // selection comes from the interface's own defaults.
            OptionsDialog.OnOptionSelectedListener optionSelectedListener = new OptionsDialog.OnOptionSelectedListener() {
            };
            OptionsDialog dialog = new OptionsDialog();
            dialog.listener = optionSelectedListener;
            dialog.show(getSupportFragmentManager(), null);
            return true;
        } else if (itemId == R.id.action_notification) {
            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // The receiver registered in onResume is unregistered here, so the two calls must stay
        // paired. Location updates are removed only when a client was created.
        super.onPause();

        // Remove the location updates
        unregisterReceiver(bluetoothReceiver);
        if (locationClient != null)
            locationClient.f(locationCallback);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The notification item uses a custom action view, which does not route taps to
        // onOptionsItemSelected on its own. The click listener below forwards them. The badge
        // views are found here, which is why refreshNotificationBadge does nothing until the menu
        // exists.
        MenuItem notificationItem = menu.findItem(R.id.action_notification);
        FrameLayout actionView = (FrameLayout) notificationItem.getActionView();
        alertRedCircle = actionView.findViewById(R.id.view_alert_red_circle);
        alertCountText = actionView.findViewById(R.id.view_alert_count_textview);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(notificationItem);
            }
        });

        refreshNotificationBadge();

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One refused permission is enough to set locationPermissionDenied. The flag is not
        // cleared here; onResume clears it once every required permission is granted.
        if (requestCode == 1) { // Location permission
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    locationPermissionDenied = true;
                    break;

                }
            }
        }

    }

    @Override
    public void onResume() {

        // All settings-driven state is rebuilt on every resume, so changes made on other screens
        // show up here.
        super.onResume();
        if (this.isFinishing()) {
            return;
        }

        // Retrieve the user current activity type information and training information
        activityTypeId = dataManager.getUserSettings().getActivityTypeId();
        indoor = dataManager.getUserSettings().isIndoor();
        trainingUuid = dataManager.getUserSettings().getTrainingUuid();
        routeUuid = dataManager.getUserSettings().getRouteUuid();
        indoor = dataManager.getUserSettings().isIndoor();

        if (routeUuid == null) {
            routeLocationButton.setVisibility(View.GONE);
        } else {
            routeLocationButton.setVisibility(View.VISIBLE);
        }

        // ghostUuid and ghostSelected follow the stored ghost on every resume.
        ghostUuid = dataManager.getUserSettings().getGhostUuid();
        // ghostSelected follows the stored ghost on every resume, so a ghost chosen elsewhere
        // disables the training bar here.
        ghostSelected = ghostUuid != null;

        // disabling views for now
        myLocationButton.setVisibility(View.GONE);
        // The location buttons and chips start hidden and start is disabled. Only the branch that
        // registers location updates, the location settings callback, or the indoor branch turns
        // start back on.
        gpsSignalChip.setVisibility(View.GONE);
        weatherChip.setVisibility(View.GONE);
        startButton.setEnabled(false);
        startButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        // Example: a route with a ghost gives the activity name followed by " (" plus the ghost
        // label plus ")". A route without a ghost uses the route label instead.
        String activityTypeChoiceText = ActivityHelper.getActivityName(this, activityTypeId);
        if (routeUuid != null) {
            if (ghostSelected) {
                activityTypeChoiceText += " (" + getString(R.string.g_ghost) + ")";
            } else {
                activityTypeChoiceText += " (" + getString(R.string.g_route) + ")";
            }
        }

        activityTypeText.setText(activityTypeChoiceText);
        activityTypeIcon.setImageDrawable(ActivityHelper.getActivityIcon(this, activityTypeId));

        // A stored training that still exists fixes both the label and trainingUuid, even when the
        // field was null.
        if (dataManager.getUserSettings().getTrainingUuid() != null) {
            Post post = (Post) RealmQueryFactory.create(realm, realm, Post.class)
                    .f("uuid", dataManager.getUserSettings().getTrainingUuid())
                    .h();

            if (post != null) {
                trainingChoiceText.setText(post.getTitle());
                trainingUuid = post.getUuid();
            }
        }

        if (!indoor) {
            boolean hasAllPermissions;
            // On Android 10 (API 29) and later, activity recognition is required along with fine
            // location. On earlier versions fine location alone is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasAllPermissions =
                        androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasAllPermissions =
                        androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }

            // A grant made in system settings clears an earlier denial here. This is the only
            // place that resets the flag.
            if (hasAllPermissions) locationPermissionDenied = false;

            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACTIVITY_RECOGNITION
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
            }

            // If the location permission is needed and was not previously denied, request it
            if (!locationPermissionDenied && !hasAllPermissions) {
                // While the request is pending, this pass skips the map, fragment and location
                // setup. They run on a later onResume once the permission is granted or the denial
                // is recorded.
                requestPermissions(permissions, 1);
            } else {

                if (locationPermissionDenied) {
                    myLocationButton.setVisibility(View.GONE);
                    gpsSignalChip.setVisibility(View.GONE);
                    weatherChip.setVisibility(View.GONE);
                    startButton.setEnabled(false);
                }

                // A selected ghost replaces training guidance, so the training bar is greyed out,
                // shows the disabled text and stops taking clicks.
                if (ghostSelected) {
                    trainingIcon.setEnabled(false);
                    trainingLabel.setEnabled(false);
                    trainingChoiceText.setEnabled(false);

                    Drawable ghostIcon = trainingIcon.getDrawable().mutate();
                    ghostIcon.setTint(Color.GRAY);
                    ghostIcon.setTintMode(PorterDuff.Mode.SRC_IN);

                    trainingLabel.setTextColor(Color.GRAY);
                    trainingChoiceText.setTextColor(Color.GRAY);
                    trainingChoiceText.setText("(" + getString(R.string.g_disabled) + ")");

                    trainingConfigBar.setClickable(false);

                    // Ghosts are created only once. When the container has not been laid out yet,
                    // its drawing rect has a bottom of 0, so spawning waits for a layout listener
                    // that is given the activity.
                    if (ghostViews.isEmpty()) {
                        Rect fcBounds = new Rect();
                        fragmentContainer.getDrawingRect(fcBounds);

                        if (fcBounds.bottom == 0) {
                            fragmentContainer.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new MainActivityLayoutListener(this));
                        } else {
                            spawnGhosts(fcBounds);
                        }
                    }

                } else {
                    // Without a ghost, the training bar is restored to the theme colour and its
                    // label is rebuilt from trainingUuid. A missing record shows none. Any ghosts
                    // left from an earlier resume are cancelled and removed.
                    trainingIcon.setEnabled(true);
                    trainingLabel.setEnabled(true);
                    trainingChoiceText.setEnabled(true);

                    trainingConfigBar.setClickable(true);

                    Drawable ghostIcon = trainingIcon.getDrawable().mutate();
                    ghostIcon.setTint(ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary));
                    ghostIcon.setTintMode(PorterDuff.Mode.SRC_IN);

                    trainingLabel.setTextColor(ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary));
                    trainingChoiceText.setTextColor(ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary));

                    if (trainingUuid == null) {
                        trainingChoiceText.setText(getString(R.string.g_none));
                    } else {

                        Post post = (Post) RealmQueryFactory.create(realm, realm, Post.class)
                                .f("uuid", trainingUuid)
                                .h();

                        if (post != null) {
                            trainingChoiceText.setText(post.getTitle());
                        } else {
                            trainingChoiceText.setText(getString(R.string.g_none));
                        }
                    }

                    for (ImageView ghost : ghostViews) {
                        if (ghost.getTag() instanceof AnimatorSet) {
                            ((AnimatorSet) ghost.getTag()).cancel();
                        }
                        ghost.setAnimation(null);
                        fragmentContainer.removeView(ghost);
                    }
                    ghostViews.clear();
                }

                // Putting the map view in the screen

                SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT_TAG");

                // The back stack entry is added only when the fragment is first created, so
                // repeated resumes do not stack copies. commitAllowingStateLoss lets the commit
                // run even if state was already saved.
                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment == null) {
                    fragment = new SupportMapFragment();
                    transaction.addToBackStack(null);
                }
                transaction.replace(R.id.main_fragment_container, fragment, "MAP_FRAGMENT_TAG");
                transaction.commitAllowingStateLoss();

                // Refresh map for changes in dashboard

                setupMap();

                // Runs only once per activity instance. This is where the trace started in
                // onMapReady is stopped.
                if (!mapInitialized) {
                    mapInitialized = true;
                    TraceLog.stopTrace("cirGoogleMap");
                    fragment.f(this);
                }

                // Getting the GPS information

                if (!locationPermissionDenied) {

                    // The request is built once and reused. It asks for updates every 5000 ms, no
                    // more often than every 3000 ms, waits for an accurate location, and uses
                    // priority value 100.
                    if (locationRequest == null) {
                        LocationRequest request = new LocationRequest();
                        request.setWaitForAccurateLocation(true);
                        locationRequest = request;
                        // Update interval of 5 seconds
                        request.setInterval(5000L);
                        // Fastest update interval of 3 seconds
                        LocationRequest fastestRequest = locationRequest;
                        Objects.requireNonNull(fastestRequest);
                        fastestRequest.setFastestInterval(3000L);
                        locationRequest.setPriority(100);
                    }

                    // One callback object is kept for the activity, so onPause and the indoor
                    // branch can remove the same callback they registered.
                    if (locationCallback == null) {
                        locationCallback = new LocationUpdateCallback(this);
                    }

                    ArrayList<LocationRequest> locationRequests = new ArrayList<>();
                    if (locationRequest != null) {
                        locationRequests.add(locationRequest);
                    }

                    // When tracing is on, updates are requested directly and the location UI and
                    // start button are enabled. Otherwise the location settings are checked first,
                    // and the callback, given the activity, handles the result. A
                    // SecurityException from the direct request is only logged, and start stays
                    // disabled.
                    if (TraceLog.isTraceEnabled()) {
                        try {
                            locationClient = LocationServices.getFusedLocationProviderClient(this);
                            locationClient.g(locationRequest, locationCallback, Looper.myLooper());
                            myLocationButton.setVisibility(View.VISIBLE);
                            gpsSignalChip.setVisibility(View.VISIBLE);
                            weatherChip.setVisibility(View.VISIBLE);
                            startButton.setEnabled(true);
                        } catch (SecurityException e) {
                            AppLogger.logException(e);
                        }
                    } else {
                        // Check the location settings first
                        SettingsClient locationClient = LocationServices.getSettingsClient(this);
                        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
                        locationClient.checkLocationSettings(settingsRequest)
                                .addOnCompleteListener(this, new MainActivityLocationResultCallback(this));
                    }
                }
            }
        } else {

            // Indoor setups need no location, so start is enabled at once and outdoor controls and
            // location updates are removed.
            startButton.setEnabled(true);

            myLocationButton.setVisibility(View.GONE);
            routeLocationButton.setVisibility(View.GONE);
            gpsSignalChip.setVisibility(View.GONE);
            weatherChip.setVisibility(View.GONE);

            if (locationClient != null)
                locationClient.f(locationCallback);

            // Activity type 12 uses the treadmill fragment and every other indoor type uses the
            // indoor fragment. Each follows the same add-once back stack rule as the map fragment.
            if (activityTypeId == 12L) {
                // Draw treadmill fragment to map container
                TreadmillFragment fragment = (TreadmillFragment) getSupportFragmentManager().findFragmentByTag("TREADMILL_FRAGMENT_TAG");

                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment == null) {
                    fragment = new TreadmillFragment();
                    transaction.addToBackStack(null);
                }
                transaction.replace(R.id.main_fragment_container, fragment, "TREADMILL_FRAGMENT_TAG");
                transaction.commitAllowingStateLoss();

            } else {

                // Draw indoor fragment to map container
                MainIndoorFragment fragment = (MainIndoorFragment) getSupportFragmentManager().findFragmentByTag("INDOOR_FRAGMENT_TAG");

                FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment == null) {
                    fragment = new MainIndoorFragment();
                    transaction.addToBackStack(null);
                }
                transaction.replace(R.id.main_fragment_container, fragment, "INDOOR_FRAGMENT_TAG");
                transaction.commitAllowingStateLoss();

            }
        }

        // Refreshes the badge on each resume. It only does anything after onPrepareOptionsMenu has
        // found the badge views.
        refreshNotificationBadge();

        // Register the BroadcastReceiver
        registerReceiver(bluetoothReceiver, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED) {{
            // The receiver listens for the adapter's on/off changes and for the service's
            // connected, disconnected and heart-rate data broadcasts.
            addAction(BluethoothHeartRateService2.ACTION_HEART_RATE_CONNECTED);
            addAction(BluethoothHeartRateService2.ACTION_HEART_RATE_DISCONNECTED);
            addAction(BluethoothHeartRateService2.ACTION_HEART_RATE_DATA);
        }});

        // Check if there is a HR Monitor selected
        heartRateDeviceAddress = dataManager.getUserSettings().getHeartRateDeviceAddress();
        // A null default adapter means the device has no Bluetooth. The heart-rate chip then stays
        // hidden.
        hasBluetooth = BluetoothAdapter.getDefaultAdapter() != null;
        bluetoothEnabled = AppUtils.isBluetoothEnabled(this);

        // Update the HR Monitor chip and the service
        updateBluetoothService();

        // Retrieve the user location sharing information
        locationSharingEnabled = dataManager.getUserSettings().isLocationSharingEnabled();
        // The shared location id is only read while sharing is on, so a stale id is never sent to
        // the workout screen.
        if (locationSharingEnabled) {
            sharedLocationId = dataManager.getUserSettings().getSharedLocationId();
        } else {
            sharedLocationId = null;
        }

        // Show location sharing chip with state
        if (!indoor && !locationPermissionDenied && !locationDisabled && locationSharingEnabled && sharedLocationId != null) {
            // The chip text is the localized "on" string in upper case.
            locationSharingChip.setVisibility(View.VISIBLE);
            locationSharingChip.setText(getString(R.string.g_on).toUpperCase());
        } else {
            locationSharingChip.setVisibility(View.GONE);
        }

        // Update weather
        updateWeather();

        // Guests get the guest label and no profile click. Signed-in users get their picture, name
        // and a click that opens the profile unless busy.
        if (session.isGuest()) {
            usernameText.setText(getString(R.string.g_guest));
        } else {
            profilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (busy) {
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            });
            profilePicture.setImageURI(AppUtils.getProfilePictureUri(dataManager));
            usernameText.setText(dataManager.getUsername());
        }

        // Looks for a temporarily saved record from an earlier workout. When one exists, the
        // dialog offers to open it in the edit form.
        SyncRecord syncRecord = (SyncRecord) dataManager.getSyncRealm()
                .q()
                .c("isTemporarySave", Boolean.TRUE)
                .h();

        if (syncRecord != null) {
            com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.g_unsaved_activity));
            builder.setIcon(R.drawable.ic_warning);
            builder.setMessage(getString(R.string.dialog_unsaved_activity_msg));
            builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Ignore
                }
            });

            builder.setPositiveButton(getString(R.string.g_review), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent formIntent = new Intent(MainActivity.this, FitnessActivityEditActivity.class);
                    // The form is opened for the temporary record's identifier and marked as just
                    // done.
                    formIntent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_UUID, syncRecord.getIdentifier());
                    formIntent.putExtra(FitnessActivityEditActivity.EXTRA_ACTIVITY_JUST_DONE, true);

                    startActivity(formIntent);

                }

            });
            builder.create().show();
        }

        // Called after the location flags are set in this pass, so the banner matches the current
        // state.
        updateBannerForPermissions();

        // Subscribe button
        // ==================================================

        if (ViewFinder.hasActiveSubscription(dataManager)) {
            // The subscribe entry is hidden when ViewFinder reports an active subscription.
            // Otherwise it is shown and opens the subscribe screen.
            subscribeButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, SubscribeActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Covers three cases. The service starts and binds when a monitor is chosen, Bluetooth is on
     * and nothing is bound. It unbinds, stops and resets the heart-rate fields when the monitor
     * was deselected. In every other case binding stays as it is. The chip is refreshed in every
     * case.
     */
    public final void updateBluetoothService() {

        if (!serviceBound && heartRateDeviceAddress != null && hasBluetooth && bluetoothEnabled) {

            Intent serviceIntent = new Intent(this, BluethoothHeartRateService2.class);
            startService(serviceIntent);
            // bindService with BIND_AUTO_CREATE finishes later. serviceBound becomes true only in
            // onServiceConnected, so a second call before that could start and bind again.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else if (serviceBound
                && service != null
                && heartRateDeviceAddress == null
                && hasBluetooth
                && bluetoothEnabled) {

            Intent serviceIntent = new Intent(this, BluethoothHeartRateService2.class);
            unbindService(serviceConnection);
            stopService(serviceIntent);

            service = null;
            serviceBound = false;
            heartRateConnected = false;
            heartRate = 0;

        }

        updateHeartRateChip();

    }

    /**
     * The route reference is dropped only when a map exists. With no map, route keeps its value.
     */
    public final void clearRouteOverlay() {
        if (googleMap != null) {
            route = null;
            googleMap.d();
        }
    }

    /**
     * Always clears first, so a changed or removed route never leaves old lines. The route button
     * is shown only when at least two points can be drawn, and hidden when no route is chosen or
     * its record is missing.
     */
    public final void drawRoute() {
        clearRouteOverlay();

        if (routeUuid != null) {
            route = (Album) RealmQueryFactory.create(realm, realm, Album.class)
                    .f("uuid", routeUuid)
                    .h();

            if (route != null) {
                // The array has one slot per track point, and any null track point leaves its slot
                // null.
                routePoints = new LatLng[route.getTracks().size()];
                for (int i = 0; i < route.getTracks().size(); i++) {
                    GeoPoint waypoint = (GeoPoint) route.getTracks().get(i);
                    if (waypoint != null) {
                        LatLng point = new LatLng(waypoint.getLatitude(), waypoint.getLongitude());
                        routePoints[i] = point;
                    }
                }

                // With a single point there is nothing to draw, so the route button keeps whatever
                // visibility it had before.
                if (routePoints.length > 1) {
                    PolylineOptions polyline = new PolylineOptions();
                    polyline.J(routePoints);
                    polyline.color(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
                    polyline.width(7.0F);
                    googleMap.b(polyline);

                    MarkerOptions startMarker = new MarkerOptions();
                    startMarker.J(routePoints[0]);
                    startMarker.title(getString(R.string.g_start));
                    startMarker.draggable(false);
                    startMarker.icon(RouteMapUtils.getStartIcon(this));
                    googleMap.a(startMarker);

                    // A duration of 0 puts the end marker on the last point. Any other duration
                    // puts a finish marker, rotated 180 degrees, back on the first point, so both
                    // markers share the start position.
                    if (route.getDurationSeconds() == 0L) {
                        MarkerOptions endMarker = new MarkerOptions();
                        endMarker.J(routePoints[routePoints.length - 1]);
                        endMarker.title(getString(R.string.g_end));
                        endMarker.draggable(false);
                        endMarker.icon(RouteMapUtils.getStopIcon(this));
                        googleMap.a(endMarker);
                    } else {
                        MarkerOptions finishMarker = new MarkerOptions();
                        finishMarker.J(routePoints[0]);
                        finishMarker.title(getString(R.string.g_finish));
                        finishMarker.draggable(false);
                        finishMarker.rotation(180.0F);
                        finishMarker.icon(RouteMapUtils.getStopIcon(this));
                        googleMap.a(finishMarker);
                    }

                    // Compute the bounds that encapsulate the route
                    double south = Double.POSITIVE_INFINITY;
                    double north = Double.NEGATIVE_INFINITY;
                    double west = Double.NaN;
                    double east = Double.NaN;
                    // Builds one bounding box over all points. south and north keep the running
                    // minimum and maximum. west and east start as NaN, so the first point sets
                    // both. A later point outside the current west-east span moves whichever edge
                    // is nearer going round 360 degrees, so a box can cross the 180 degree line.
                    for (LatLng point : routePoints) {
                        com.google.android.gms.common.internal.Preconditions.checkNotNull(point, "point must not be null");
                        south = Math.min(south, point.a);
                        north = Math.max(north, point.a);
                        double pointLng = point.b;
                        if (Double.isNaN(west)) {
                            west = pointLng;
                            east = west;
                        } else if (west <= east
                                ? !(west <= pointLng) || !(pointLng <= east)
                                : !(west <= pointLng) && !(pointLng <= east)) {
                            // Example with west 10 and east 20: a point at 25 gives (10 - 25 +
                            // 360) % 360 = 345 against (25 - 20 + 360) % 360 = 5, so east becomes
                            // 25. A point at 5 gives 5 against 345, so west becomes 5.
                            if (((west - pointLng + 360.0) % 360.0)
                                    < ((pointLng - east + 360.0) % 360.0)) {
                                west = pointLng;
                            } else {
                                east = pointLng;
                            }
                        }
                    }
                    // A NaN west here would mean no point was read. This cannot happen after the
                    // length check above, but the state check throws if it does.
                    com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(west), "no included points");
                    LatLngBounds routeBounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

                    routeLocationButton.setVisibility(View.VISIBLE);
                    routeLocationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (busy) {
                                return;
                            }
                            LatLngBounds locFrame;
                            // When a location is known, the frame grows to include it as well as
                            // the route. The same nearer-edge rule as above moves west or east
                            // only when the position's longitude lies outside the box. Without a
                            // location the route box is used alone.
                            if (latitude != -1.0 && longitude != -1.0) {
                                // Extend the route bounds with the current location
                                LatLng ll = new LatLng(latitude, longitude);
                                Objects.requireNonNull(routeBounds);
                                double minLat = Math.min(routeBounds.a.a, ll.a);
                                double maxLat = Math.max(routeBounds.b.a, ll.a);
                                double eastLng = routeBounds.b.b;
                                double westLng = routeBounds.a.b;
                                double currentLng = ll.b;
                                if (!routeBounds.contains(new LatLng(routeBounds.southwest.latitude, currentLng))) {
                                    if (((westLng - currentLng + 360.0) % 360.0)
                                            < ((currentLng - eastLng + 360.0) % 360.0)) {
                                        westLng = currentLng;
                                    } else {
                                        eastLng = currentLng;
                                    }
                                }
                                locFrame = new LatLngBounds(new LatLng(minLat, westLng), new LatLng(maxLat, eastLng));
                            } else {
                                locFrame = routeBounds;
                            }
                            // The frame is shown with 50 pixels of padding over a 1 ms animation,
                            // so the move is practically instant. Both callbacks do nothing.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(locFrame, 50), 1, new GoogleMap.CancelableCallback() {

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onFinish() {
                                }

                            });
                        }
                    });

                }
            } else {
                routeLocationButton.setVisibility(View.GONE);
            }
        } else {
            routeLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds ten ghost images to the fragment container. Each moves along a random path between the
     * container's edges while its alpha fades in and out. The bounds must come from a laid-out
     * container, because a bottom of 0 would leave no range to move in.
     */
    public final void spawnGhosts(Rect fcBounds) {

        float scale = getResources().getDisplayMetrics().density;
        // The ghosts are 48 dp wide. Example: at density 2.0 they are 96 pixels, and positions are
        // limited to the container size minus 96 so an image never crosses the right or bottom
        // edge.
        float ghostExtent = scale * 48.0F;
        int ghostSize = (int) ghostExtent;

        Random random = new Random();
        // randomStep decides edges, step counts, curve choice and duration. random supplies
        // positions and control points.
        Random randomStep = new Random();

        for (int i = 0; i < 10; i++) {

            ImageView ghostImage = new ImageView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ghostSize, ghostSize);

            Object x = androidx.core.content.ContextCompat.class;
            ghostImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_ghost));

            ghostImage.setElevation(3);
            ghostImage.setLayoutParams(layoutParams);
            ghostViews.add(ghostImage);

            fragmentContainer.addView(ghostImage);

            // direction 0 joins the edges with straight lines and 1 with quadratic curves. steps
            // runs from 1 to 5.
            int direction = randomStep.nextInt(2);
            int steps = randomStep.nextInt(5) + 1;

            Path path = new Path();

            // Each ghost picks one x and one y. A point on the top or bottom edge reuses xPoint,
            // and one on a side edge reuses yPoint.
            float xPoint = random.nextFloat() * (fcBounds.right - ghostExtent);
            float yPoint = random.nextFloat() * (fcBounds.bottom - ghostExtent);

            int side;

            // The first edge is chosen at random: 0 top, 1 right, 2 bottom, 3 left.
            int prevSide = randomStep.nextInt(4);
            if (prevSide == 0) {
                path.moveTo(xPoint, 0);
            } else if (prevSide == 1) {
                path.moveTo(fcBounds.right - ghostExtent, yPoint);
            } else if (prevSide == 2) {
                path.moveTo(xPoint, fcBounds.bottom - ghostExtent);
            } else if (prevSide == 3) {
                path.moveTo(0, yPoint);
            }

            for (int j = 0; j < steps; j++) {

                // Pick a side different from the previous one
                side = prevSide;
                // Draws again until the edge differs from the previous one, so each step really
                // crosses the container instead of staying on one edge.
                while (side == prevSide) {
                    side = randomStep.nextInt(4);
                }

                if (direction == 0) {

                    if (side == 0) {
                        path.lineTo(xPoint, 0);
                    } else if (side == 1) {
                        path.lineTo(fcBounds.right - ghostExtent, yPoint);
                    } else if (side == 2) {
                        path.lineTo(xPoint, fcBounds.bottom - ghostExtent);
                    } else if (side == 3) {
                        path.lineTo(0, yPoint);
                    }

                } else if (direction == 1) {

                    float xControl = random.nextFloat() * (fcBounds.right - ghostExtent);
                    float yControl = random.nextFloat() * (fcBounds.bottom - ghostExtent);

                    if (side == 0) {
                        path.quadTo(xControl, yControl, xPoint, 0);
                    } else if (side == 1) {
                        path.quadTo(xControl, yControl, fcBounds.right - ghostExtent, yPoint);
                    } else if (side == 2) {
                        path.quadTo(xControl, yControl, xPoint, fcBounds.bottom - ghostExtent);
                    } else if (side == 3) {
                        path.quadTo(xControl, yControl, 0, yPoint);
                    }

                }

                prevSide = side;

            }

            // Each step takes 3000 to 15000 ms. Example: steps 3 with a draw of 5000 gives (5000 +
            // 3000) * 3 = 24000 ms for one pass. Reverse repeat then walks the same path back.
            long duration = (randomStep.nextInt(12001) + 3000) * steps;

            // The fade lasts 2000 ms each way and repeats without end, independent of the move
            // duration.
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(ghostImage, "alpha", 1f, 0f);
            fadeAnim.setDuration(2000);
            fadeAnim.setRepeatCount(ValueAnimator.INFINITE);
            fadeAnim.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(ghostImage, View.X, View.Y, path);
            moveAnim.setRepeatCount(ValueAnimator.INFINITE);
            moveAnim.setRepeatMode(ValueAnimator.REVERSE);
            moveAnim.setDuration(duration);

            AnimatorSet set = new AnimatorSet();
            set.play(moveAnim).with(fadeAnim);

            set.start();
            // The set is kept in the tag only so onDestroy and the non-ghost branch of onResume
            // can find it and cancel it.
            ghostImage.setTag(set);

        }

    }

    /**
     * Hidden when no monitor is chosen or the device has no Bluetooth. With Bluetooth off, the
     * chip turns the warning colour and a tap asks to enable Bluetooth (result code 6). When bound
     * and connected, it shows a full-opacity heart. Otherwise a spinner sits behind a partly
     * see-through heart while connecting.
     */
    public final void updateHeartRateChip() {
        if (heartRateDeviceAddress != null && hasBluetooth) {
            if (!bluetoothEnabled) {
                heartRateChip.setVisibility(View.VISIBLE);
                heartRateChip.setChipBackgroundColor(ColorStateList.valueOf(ThemeUtils.getThemeColor(this, R.attr.colorWarning)));
                Object x = androidx.core.content.ContextCompat.class;
                VectorDrawable icon = (VectorDrawable) androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_heart);
                if (icon != null) {
                    icon.setAlpha(255);
                }
                heartRateChip.setChipIcon(icon);
                heartRateChip.setText(getString(R.string.g_unknown_value));
                heartRateChip.setClickable(true);
                heartRateChip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ComponentActivity activity = MainActivity.this;
                        Objects.requireNonNull(activity);
                        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 6);
                    }

                });
            } else {
                // In both of these states the text is the unknown-value string. Live numbers only
                // come from the heart-rate data broadcast in bluetoothReceiver.
                if (serviceBound && heartRateConnected) {
                    heartRateChip.setVisibility(View.VISIBLE);
                    Object x = androidx.core.content.ContextCompat.class;
                    VectorDrawable icon = (VectorDrawable) androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_heart);
                    if (icon != null) {
                        icon.setAlpha(255);
                    }
                    heartRateChip.setChipIcon(icon);
                    heartRateChip.setChipBackgroundColor(ColorStateList.valueOf(ThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark)));
                    heartRateChip.setText(getString(R.string.g_unknown_value));
                    heartRateChip.setClickable(false);
                    heartRateChip.setOnClickListener(null);
                } else {
                    heartRateChip.setVisibility(View.VISIBLE);
                    heartRateChip.setChipBackgroundColor(ColorStateList.valueOf(ThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark)));
                    heartRateChip.setText(getString(R.string.g_unknown_value));
                    heartRateChip.setClickable(false);
                    heartRateChip.setOnClickListener(null);
                    // Spinner around the heart icon while connecting
                    androidx.swiperefreshlayout.widget.CircularProgressDrawable spinnerDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(this);
                    int[] colors = {ThemeUtils.getThemeColor(this, R.attr.colorOnPrimaryDark)};
                    spinnerDrawable.setColorSchemeColors(colors);
                    spinnerDrawable.setStyle(androidx.swiperefreshlayout.widget.CircularProgressDrawable.LARGE);
                    spinnerDrawable.start();
                    VectorDrawable heartDrawable = (VectorDrawable) getDrawable(R.drawable.ic_heart);
                    if (heartDrawable != null) {
                        heartDrawable.setAlpha(192);
                    }
                    // Layer 1 (the heart) is set to 16 dp and centred, so the spinner in layer 0
                    // draws around it at its own size.
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{spinnerDrawable, heartDrawable});
                    int size = (int) (getResources().getDisplayMetrics().density * 16.0F);
                    layerDrawable.setLayerSize(1, size, size);
                    layerDrawable.setLayerGravity(1, Gravity.CENTER);
                    heartRateChip.setChipIcon(layerDrawable);
                }
            }
        } else {
            heartRateChip.setVisibility(View.GONE);
        }
    }

    /**
     * A permission denial takes priority over disabled location. Both banners apply only to
     * outdoor setups. Each action opens the matching system settings screen unless busy.
     */
    public final void updateBannerForPermissions() {
        if (!indoor && locationPermissionDenied) {
            mainBannerLayout.setVisibility(View.VISIBLE);
            mainBannerText.setText(getString(R.string.g_msg_accept_location_permission_to_start_outdoor_activity));
            mainBannerAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (busy) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }

            });
        } else if (!indoor && locationDisabled) {
            mainBannerLayout.setVisibility(View.VISIBLE);
            mainBannerText.setText(getString(R.string.g_msg_enable_location_to_start_outdoor_activity));
            mainBannerAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (busy) {
                        return;
                    }
                    // Request to enable location
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

            });
        } else {
            mainBannerLayout.setVisibility(View.GONE);
        }
    }

    public final void refreshNotificationBadge() {

        // The badge views are null until onPrepareOptionsMenu finds them, so calls from onResume
        // before the menu exists do nothing.
        if (alertRedCircle != null && alertCountText != null) {

            // Count the user's unseen firestore notifications
            com.google.firebase.firestore.FirebaseFirestore firestore = FirebaseFirestore.e();
            firestore.d();

            ResourcePath collectionPath = ResourcePath.fromString("users");
            com.google.firebase.firestore.core.Query collectionQuery = com.google.firebase.firestore.core.Query.atPath(collectionPath);
            Objects.requireNonNull(collectionQuery);
            Objects.requireNonNull(firestore);
            if (collectionPath.q() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + collectionPath.e() + " has " + collectionPath.q());
            }
            // requireNonNull throws when there is no user id, before any query is sent. The
            // document path is then users/userId, checked with the same segment-parity rules as
            // the app document in onCreate.
            String userId = session.getUserId();
            java.util.Objects.requireNonNull(userId, "Provided document path must not be null.");
            ResourcePath documentPath = (ResourcePath) collectionQuery.getPath().append(ResourcePath.fromString(userId));
            if (documentPath.q() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + documentPath.e() + " has " + documentPath.q());
            }

            // Queries the user's notifications whose isSeen is false, using the default source,
            // and sets the badge when the query completes.
            new DocumentReference(new DocumentKey(documentPath), firestore).collection("notifications")
                    .m("isSeen", Boolean.FALSE)
                    .c(99L)
                    .get(Source.DEFAULT)
                    .addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {

                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {

                            // A failed query leaves the badge as it was. A successful query shows
                            // the number of returned documents, or hides the red circle when there
                            // are none.
                            if (task.isSuccessful() && task.getResult() != null) {

                                ArrayList<DocumentSnapshot> documents = (ArrayList) task.getResult().getDocuments();

                                if (documents.size() > 0) {
                                    alertRedCircle.setVisibility(View.VISIBLE);
                                    alertCountText.setText(String.valueOf(documents.size()));

                                } else {
                                    alertRedCircle.setVisibility(View.GONE);
                                    alertCountText.setText("");
                                }

                            }

                        }

                    });

        }

    }

    /**
     * Safe to call again: it runs only once a map exists and reapplies everything each time, so
     * onResume uses it to pick up changed settings or permission state. The user-location layer,
     * gestures, the my-location button, map clicks and the route are wired only without a
     * permission denial.
     */
    public final void setupMap() {
        if (googleMap != null) {
            // Routes the map's location source through mapCameraListener, so the map's location
            // callback can be reached from outside the map.
            googleMap.setLocationSource(new LocationSource() {

                @Override
                public void deactivate() {
                    mapCameraListener = null;
                }

                @Override
                public void activate(LocationSource.OnLocationChangedListener handle) {
                    mapCameraListener = handle;
                }

            });
            UiSettings uiSettings = googleMap.getUiSettings();
            Objects.requireNonNull(uiSettings);
            uiSettings.setZoomControlsEnabled(false);
            googleMap.g().d(false);

            // Restoring the map style
            googleMap.j(RouteMapUtils.getMapStyle(dataManager.getUserSettings().getMapStyleId()));

            // Enabling user location info if the location permission was granted
            if (!locationPermissionDenied) {

                // A SecurityException from enabling the location layer is logged, and the rest of
                // the setup continues.
                try {
                    googleMap.l(true);
                } catch (SecurityException securityException) {
                    AppLogger.logException(securityException);
                }

                googleMap.g().b(true);
                googleMap.g().e(true);
                googleMap.g().f(true);
                UiSettings enabledSettings = googleMap.getUiSettings();
                Objects.requireNonNull(enabledSettings);
                enabledSettings.setTiltGesturesEnabled(true);
                googleMap.g().g(true);

                // Setup the default my location button
                myLocationButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // locationClient exists only after onResume has registered direct updates.
                        // Before that, this button does nothing.
                        if (locationClient != null) {

                            try {
                                locationClient.getLastLocation().addOnCompleteListener(
                                        MainActivity.this,
                                        new OnCompleteListener<Location>() {

                                            @Override
                                            public void onComplete(Task<Location> task) {
                                                if (task.isSuccessful()) {

                                                    Location location = task.getResult();
                                                    // A null last location leaves the camera where it
                                                    // is. Otherwise the camera moves to zoom 15.5 with
                                                    // no tilt and no bearing.
                                                    if (location != null) {
                                                        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                                                new CameraPosition(myLocation, 15.5f, 0, 0)));
                                                    }
                                                }
                                            }

                                        });
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                });

                // A tap anywhere on the map opens the route list (request 4) and passes the last
                // location when it is no older than 120000 ms.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng latLng) {

                        Intent mapIntent = new Intent(MainActivity.this, RouteListActivity.class);
                        if (latitude != -1.0 && longitude != -1.0
                                && (SystemClock.elapsedRealtime() - locationTimestamp) <= 120000L) {
                            mapIntent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LAT, latitude);
                            mapIntent.putExtra(RouteListActivity.EXTRA_LAST_VALID_LON, longitude);
                        }
                        startActivityForResult(mapIntent, 4);
                    }
                });

                // Draw route on map
                drawRoute();

            } else {
                // With permission denied, the same gesture settings are turned off, leaving a
                // static map.
                googleMap.g().b(false);
                googleMap.g().e(false);
                googleMap.g().f(false);
                UiSettings disabledSettings = googleMap.getUiSettings();
                Objects.requireNonNull(disabledSettings);
                disabledSettings.setTiltGesturesEnabled(false);
                googleMap.g().g(false);
            }
        }
    }

    /**
     * Uses the stored weather only when it is newer than 15 minutes (900000 ms) and has a
     * temperature other than the -999.0 marker. Example: data stored 600000 ms ago with 21.4
     * degrees and unit 1 shows "21" plus the Celsius label. Otherwise the weather fields are
     * nulled and the chip shows the unknown value.
     */
    public final void updateWeather() {
        // Use the stored weather data if it was updated less than 15 minutes ago
        long lastMillis = Instant.now().toEpochMilli();
        // Both times are epoch milliseconds, so the stored weather time must be written on the
        // wall clock, not on elapsedRealtime.
        long lastTimeLocal = dataManager.getLastWeatherTime();

        if (lastMillis - lastTimeLocal < 900000L
                && dataManager.getLastTemperature() != null
                && dataManager.getLastTemperature() != -999.0) {

            String weatherText;
            // Unit 1 shows the stored value with the Celsius label. Unit 2 passes it through
            // UnitConverter.celsiusToFahrenheit and uses the Fahrenheit label. Any other unit leaves the text null.
            if (dataManager.getUserSettings().getTemperatureUnit() == 1L) {
                weatherText = (int) AppUtils.roundTo(dataManager.getLastTemperature(), 0) + " "
                        + getString(R.string.unit_temperature_celsius);
            } else if (dataManager.getUserSettings().getTemperatureUnit() == 2L) {
                weatherText = (int) AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(userProfile.getLastTemperature()), 0) + " "
                        + getString(R.string.unit_temperature_fahrenheit);
            } else {
                weatherText = null;
            }

            // Cache weather data
            this.temperature = dataManager.getLastTemperature();
            this.humidity = dataManager.getLastHumidity();
            this.pressure = dataManager.getLastPressure();
            this.weatherCode = dataManager.getLastWeatherCode();
            this.uvIndex = dataManager.getLastUvIndex();
            this.visibility = dataManager.getLastVisibility();

            // Draw to UI
            Drawable weatherIcon;
            // Code 1 shows the sun icon, codes 2 and 4 the cloud, code 3 the snow icon, and any
            // other code no icon.
            if (weatherCode == 1L) {
                Object x = androidx.core.content.ContextCompat.class;
                weatherIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_sun);
            } else if (weatherCode == 4L) {
                Object x = androidx.core.content.ContextCompat.class;
                weatherIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_cloud);
            } else if (weatherCode == 2L) {
                Object x = androidx.core.content.ContextCompat.class;
                weatherIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_cloud);
            } else if (weatherCode == 3L) {
                Object x = androidx.core.content.ContextCompat.class;
                weatherIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_snow);
            } else {
                weatherIcon = null;
            }
            weatherChip.setChipIcon(weatherIcon);
            weatherChip.setText(weatherText);

            return;
        }

        // No recent weather data
        this.temperature = null;
        this.humidity = null;
        this.pressure = null;
        this.uvIndex = null;
        this.visibility = null;
        weatherChip.setText(getString(R.string.g_unknown_value));

    }

    /**
     * Bluetooth service handling: Bluethooth heart rate service - 2
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The flag is set before connecting, so updateBluetoothService will not bind again.
            // The Polar connect uses the address read in onResume, and an invalid address is only
            // printed.
            serviceBound = true;
            service = Objects.requireNonNull(((BluethoothHeartRateService2.HeartRateService2Binder) binder).getService());
            app.sensor.stream.SensorStreamHandler polarApi = service.heartRateManager;
            if (polarApi != null) {
                try {
                    polarApi.connectDevice(heartRateDeviceAddress);
                } catch (PolarInvalidArgument argument) {
                    argument.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Resets the same fields that updateBluetoothService clears on deselect. The chip is
            // not refreshed here.
            service = null;
            serviceBound = false;
            heartRateConnected = false;
            heartRate = 0;
        }
    };

    /**
     * Bluethooth receiver 2
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles adapter state changes and the service's heart-rate broadcasts. It is
            // registered in onResume and unregistered in onPause, so nothing arrives while the
            // activity is paused.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as ERROR, which matches neither branch and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    bluetoothEnabled = false;
                    // When the adapter turns off, a bound service is unbound and stopped and
                    // serviceBound is cleared. service and heartRateConnected keep their values.
                    if (serviceBound) {
                        serviceBound = false;
                        Intent serviceIntent = new Intent(MainActivity.this, BluethoothHeartRateService2.class);
                        unbindService(serviceConnection);
                        stopService(serviceIntent);
                    }
                    updateHeartRateChip();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Turning Bluetooth on can start and bind the service again through
                    // updateBluetoothService, provided a monitor is chosen.
                    bluetoothEnabled = true;
                    updateBluetoothService();
                    updateHeartRateChip();
                }
            } else if (BluethoothHeartRateService2.ACTION_HEART_RATE_DATA.equals(action)) {
                // A data broadcast also marks the monitor as connected. A missing or zero value
                // shows the unknown-value text, and any other value shows the number.
                heartRateConnected = true;
                heartRate = intent.getIntExtra(BluethoothHeartRateService2.EXTRA_HEART_RATE, 0);
                if (heartRate == 0) {
                    heartRateChip.setText(getString(R.string.g_unknown_value));
                } else {
                    heartRateChip.setText(String.valueOf(heartRate));
                }
            } else if (BluethoothHeartRateService2.ACTION_HEART_RATE_CONNECTED.equals(action)) {
                // Connection events reset the reading to 0 and redraw the chip from its
                // three-state rules.
                heartRateConnected = true;
                heartRate = 0;
                updateHeartRateChip();
            } else if (BluethoothHeartRateService2.ACTION_HEART_RATE_DISCONNECTED.equals(action)) {
                heartRateConnected = false;
                heartRate = 0;
                updateHeartRateChip();
            }
        }
    };

}
