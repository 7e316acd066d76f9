/*
 * Builds the activity setup screen, showing each entry's summary from the user's settings stored
 * in Realm. Entries that open a list screen get a listener holding this fragment. The chosen value
 * comes back through onActivityResult, where the request code picks the setting to change. Each
 * change writes into userData's settings, flags userData as not synced, schedules a sync and
 * refreshes the matching summary. The update methods read fields filled in onCreatePreferences, so
 * they must not run before it.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityTypeListActivity;
import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.activities.ShoesActivity;
import com.nortalia.android.activities.TrainingActivity;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Objects;

import app.settings.listeners.ActivityDurationChangeListener;
import app.settings.listeners.ActivityIntervalChangeListener;
import app.settings.listeners.ActivityTimeChangeListener;
import app.settings.listeners.OpenFitnessActivityTypeListListener;
import app.settings.listeners.OpenHeartRateScanListener;
import app.settings.listeners.OpenRouteListListener;
import app.settings.listeners.OpenRouteListWithBoundsListener;
import app.settings.listeners.OpenShoesListListener;
import app.settings.listeners.OpenTrainingListListener;

import app.data.model.Album;
import app.data.model.Post;
import app.data.model.Profile;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.UserSettings;

import app.util2.ActivityHelper;
import app.util2.AppUtils;
import app.util2.PreferenceStore;
import app.util2.SyncJobScheduler;

import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;

public class ActivitySetupPreferenceFragment extends PreferenceFragmentCompat {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Copied from the host in onCreatePreferences and read by every update method and by
     * onActivityResult. Both must be non-null before any of those run.
     */
    public Realm realm;
    public UserProfile userData;

    /**
     * This store is installed as the screen's data store and is also read directly for the timer
     * and switch values.
     */
    public PreferenceStore appSettings;
    /**
     * Each reference is looked up once in onCreatePreferences; the update methods write summaries
     * and icons into them.
     */
    public Preference activityTypePreference;
    public Preference trainingPreference;
    public Preference routePreference;
    public Preference ghostPreference;
    public Preference heartRatePreference;
    public Preference shoesPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The XML must be loaded first, because every findPreference below searches the inflated
        // hierarchy.
        addPreferencesFromResource(R.xml.settings_preferences_activity_setup);

        Activity activity = getActivity();
        if(activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            realm = baseActivity.getRealm();
            userData = baseActivity.userData;

            // A missing Realm or profile closes the host before anything reads them.
            if(realm == null || userData == null) {
                activity.finish();
                return;
            }

            appSettings = new PreferenceStore(getContext());
            getPreferenceManager().setPreferenceDataStore(appSettings);

            activityTypePreference = findPreference(getString(R.string.preference_key_activity_type));
            // Each summary is filled right after its preference is found, because the update
            // method writes into the field just assigned.
            updateActivityTypeSummary();
            activityTypePreference.setOnPreferenceClickListener(
                    new OpenFitnessActivityTypeListListener(this));

            trainingPreference = findPreference(getString(R.string.preference_key_training));
            updateTrainingSummary();
            trainingPreference.setOnPreferenceClickListener(new OpenTrainingListListener(this));

            routePreference = findPreference(getString(R.string.preference_key_route));
            updateRouteSummary();
            routePreference.setOnPreferenceClickListener(new OpenRouteListListener(this));

            findPreference(getString(R.string.preference_key_location_sharing));
            // The livestream entry is hidden unless the profile reports the feature as available.
            findPreference(getString(R.string.preference_key_livestream)).setVisible(userData.isLivestreamAvailable());

            ghostPreference = findPreference(getString(R.string.preference_key_ghost));
            // The ghost entry keeps this fixed summary; no update method refreshes it.
            ghostPreference.setSummary("Feature in development!");
            ghostPreference.setOnPreferenceClickListener(new OpenRouteListWithBoundsListener(this));

            heartRatePreference = findPreference(getString(R.string.preference_key_heart_rate_monitor));
            // Without a Bluetooth feature the heart rate entry gets no click listener and is
            // disabled. updateHeartRateSummary then shows a notice instead of a device.
            if(AppUtils.hasBluetoothFeature(getContext())) {
                heartRatePreference.setOnPreferenceClickListener(new OpenHeartRateScanListener(this));
            }else{
                heartRatePreference.setEnabled(false);
            }
            updateHeartRateSummary();

            shoesPreference = findPreference(getString(R.string.preference_key_shoes));
            shoesPreference.setOnPreferenceClickListener(new OpenShoesListListener(this));
            updateShoesSummary();

            String countdownKey = getString(R.string.preference_key_countdown_timer);
            ListPreference countdownTimerPreference = (ListPreference)findPreference(countdownKey);
            // Entry values are second counts stored as strings, and the loop turns each into a
            // label with formatDuration. For example, "0" shows the g_none text and "10" shows ten
            // seconds formatted with units.
            CharSequence[] countdownValues = new CharSequence[]{"0", "3", "5", "10"};
            int numberOfEntries = countdownValues.length;
            CharSequence[] countdownEntries = new CharSequence[numberOfEntries];
            for(int i = 0; i<numberOfEntries; i++) {
                countdownEntries[i] = formatDuration(Long.parseLong(countdownValues[i].toString()));
            }
            // The stored value defaults to "0" when unset. It is parsed with Long.parseLong for
            // the summary, so it must be numeric.
            String timerDuration = appSettings.getString(countdownKey, String.valueOf(0));
            // setValue selects the stored entry, while the summary is set by hand from the same
            // string.
            countdownTimerPreference.setValue(timerDuration);
            countdownTimerPreference.setEntries(countdownEntries);
            countdownTimerPreference.setEntryValues(countdownValues);
            countdownTimerPreference.setSummary(formatDuration(Long.parseLong(timerDuration)));
            // Each timer has its own change listener class; the countdown uses
            // ActivityDurationChangeListener.
            countdownTimerPreference.setOnPreferenceChangeListener(
                    new ActivityDurationChangeListener(this));

            String warmupKey = getString(R.string.preference_key_warmup);
            ListPreference warmupPreference = (ListPreference)findPreference(warmupKey);
            // Warm-up follows the same pattern with five values from 0 to 600 seconds.
            // numberOfEntries is reassigned because this list is longer than the countdown's four.
            CharSequence[] warmupValues = new CharSequence[]{"0", "60", "120", "300", "600"};
            numberOfEntries = warmupValues.length;
            CharSequence[] warmupEntries = new CharSequence[numberOfEntries];
            for(int i = 0; i<numberOfEntries; i++) {
                warmupEntries[i] = formatDuration(Long.parseLong(warmupValues[i].toString()));
            }
            timerDuration = appSettings.getString(warmupKey, String.valueOf(0));
            warmupPreference.setValue(timerDuration);
            warmupPreference.setEntries(warmupEntries);
            warmupPreference.setEntryValues(warmupValues);
            warmupPreference.setSummary(formatDuration(Long.parseLong(timerDuration)));
            warmupPreference.setOnPreferenceChangeListener(
                    new ActivityIntervalChangeListener(this));

            String cooldownKey = getString(R.string.preference_key_cooldown);
            ListPreference cooldownPreference = (ListPreference)findPreference(cooldownKey);
            // Cool-down offers the same five values as warm-up but has its own listener.
            CharSequence[] cooldownValues = new CharSequence[]{"0", "60", "120", "300", "600"};
            numberOfEntries = cooldownValues.length;
            CharSequence[] cooldownEntries = new CharSequence[numberOfEntries];
            for(int i = 0; i<numberOfEntries; i++) {
                cooldownEntries[i] = formatDuration(Long.parseLong(cooldownValues[i].toString()));
            }
            timerDuration = appSettings.getString(cooldownKey, String.valueOf(0));
            cooldownPreference.setValue(timerDuration);
            cooldownPreference.setEntries(cooldownEntries);
            cooldownPreference.setEntryValues(cooldownValues);
            cooldownPreference.setSummary(formatDuration(Long.parseLong(timerDuration)));
            cooldownPreference.setOnPreferenceChangeListener(
                    new ActivityTimeChangeListener(this));

            String autoPauseKey = getString(R.string.preference_key_auto_pause);
            // Each switch reads its state from the store, defaulting to false, and sets it on the
            // switch explicitly.
            boolean autoPause = appSettings.getBoolean(autoPauseKey, false);
            SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)findPreference(autoPauseKey);
            switchPreference.setChecked(autoPause);

            String trainingAutoStopKey = getString(R.string.preference_key_training_auto_stop_activity);
            boolean trainingAutoStop = appSettings.getBoolean(trainingAutoStopKey, false);
            switchPreference = (SwitchPreferenceCompat)findPreference(trainingAutoStopKey);
            switchPreference.setChecked(trainingAutoStop);

            String routeAutoStopKey = getString(R.string.preference_key_route_auto_stop_activity);
            boolean routeAutoStop = appSettings.getBoolean(routeAutoStopKey, false);
            switchPreference = (SwitchPreferenceCompat)findPreference(routeAutoStopKey);
            switchPreference.setChecked(routeAutoStop);

        }else{
            activity.finish();
        }
    }

    /**
     * Zero means the timer is off and shows the g_none text. Any other value, such as 300, goes to
     * AppUtils.formatDurationWithUnits with the flags true, true, false.
     */
    public final String formatDuration(long seconds) {
        if(seconds == 0) {
            return getString(R.string.g_none);
        }else{
            return AppUtils.formatDurationWithUnits(seconds, true, true, false);
        }
    }

    public final void updateActivityTypeSummary() {
        // The indoor prefix is added only when the settings say indoor and the type belongs to
        // group 0. An indoor flag on a type of another group shows the plain name. The icon is set
        // from the type in both cases.
        if(userData.getSettings().isIndoor() && ActivityHelper.getActivityGroup(userData.getSettings().getActivityType()) == 0) {
            // shows 'Indoor' in front of the preference summary for an indoor activity
            activityTypePreference.setSummary(getString(R.string.g_indoor) +" "+ActivityHelper.getName(getContext(), userData.getSettings().getActivityType()));
        }else{
            activityTypePreference.setSummary(ActivityHelper.getName(getContext(), userData.getSettings().getActivityType()));
        }
        activityTypePreference.setIcon(ActivityHelper.getIcon(getContext(), userData.getSettings().getActivityType()));
    }

    public final void updateHeartRateSummary() {
        // There are three outcomes: no Bluetooth gives a fixed notice, no stored device gives
        // g_none, and otherwise the stored device string is shown as is.
        if(AppUtils.hasBluetoothFeature(getContext())) {
            if (userData.getSettings().getHeartRateDevice() == null) {
                heartRatePreference.setSummary(getString(R.string.g_none));
            } else {
                heartRatePreference.setSummary(userData.getSettings().getHeartRateDevice());
            }
        }else{
            heartRatePreference.setSummary("Bluetooth not available");
        }
    }

    public final void updateRouteSummary() {
        String routeUuid = userData.getSettings().getRouteUuid();
        // No route shows g_none. A stored uuid that no longer matches any Album also falls back to
        // g_none rather than failing.
        if(routeUuid == null) {
            routePreference.setSummary(getString(R.string.g_none));
        }else{
            realm.d();
            // The Album is matched on its uuid field, and its description becomes the summary.
            RealmQuery<Album> albumQuery = new RealmQuery<>(realm, Album.class);
            albumQuery.f("uuid", routeUuid);
            Album album = albumQuery.h();
            if(album == null) {
                routePreference.setSummary(getString(R.string.g_none));
            }else{
                routePreference.setSummary(album.getDescription());
            }
        }
    }

    public final void updateShoesSummary() {
        // With no shoes set, or with a uuid not found among the profile's Profiles, the summary is
        // g_none with the default shoe icon.
        String shoesUuid = userData.getSettings().getShoesUuid();
        if(shoesUuid == null) {
            shoesPreference.setSummary(getString(R.string.g_none));
            shoesPreference.setIcon(R.drawable.ic_shoe);
        }else{
            RealmQuery<Profile> shoesQuery = userData.getProfiles().q().f("uuid", shoesUuid);
            Profile shoes = shoesQuery.h();
            if(shoes != null) {
                // This variable accumulates the distance of every SyncRecord for these shoes that
                // is neither deleted nor a temporary save, matched on shoesUUID.
                double longestTrackPreviousUploads = 0.0d;

                RealmQuery<SyncRecord> uploadsQuery = userData.getSyncRecords().q();
                uploadsQuery.c("isDeleted", false)
                        .c("isTemporarySave", false)
                        .f("shoesUUID", shoes.getUuid());
                RealmResults<SyncRecord> uploads = uploadsQuery.g();
                for(SyncRecord upload: uploads) {
                    longestTrackPreviousUploads += upload.getDistance();
                }

                // Example: initial distance 100, uploads of 250 and 300, and a maximum of 600 give
                // 650 > 600, so the warning is shown. A total exactly equal to the maximum does
                // not trigger it, because the test is strict.
                if(longestTrackPreviousUploads + shoes.getInitialDistance() > shoes.getMaxDistance()) {
                    Context context = getContext();
                    Object lock = androidx.core.content.ContextCompat.class;
                    Drawable icon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_warning);
                    // mutate gives this drawable its own state, so the yellow tint does not carry
                    // over to other uses of the same resource.
                    icon = icon.mutate();
                    icon.setTint(Color.YELLOW);
                    icon.setTintMode(PorterDuff.Mode.SRC_IN);
                    SpannableString shoesType = new SpannableString(shoes.getName() + " lifespan is over!");
                    // The span colours the whole text, from index 0 to its length.
                    shoesType.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, shoesType.length(), 0);
                    shoesPreference.setSummary(shoesType);
                    Preference preference = shoesPreference;
                    if (preference.getIcon() != icon) {
                        preference.setIcon(icon);
                        // setIcon(Drawable) also clears the icon resource id
                        // and notifies the change
                    }
                }else {
                    // Under the limit, the shoe name is shown and the default icon is restored,
                    // replacing any earlier warning icon.
                    shoesPreference.setSummary(shoes.getName());
                    shoesPreference.setIcon(R.drawable.ic_shoe);
                }
            }else{
                shoesPreference.setSummary(getString(R.string.g_none));
                shoesPreference.setIcon(R.drawable.ic_shoe);
            }
        }
    }

    public final void updateTrainingSummary() {
        String trainingUuid = userData.getSettings().getTrainingUuid();
        // Same fallback as the route: no uuid, or no Post with that uuid, shows g_none; otherwise
        // the Post's name is shown.
        if(trainingUuid == null) {
            trainingPreference.setSummary(getString(R.string.g_none));
        }else{
            realm.d();
            RealmQuery<Post> trainingQuery = new RealmQuery<>(realm, Post.class);
            trainingQuery.f("uuid", trainingUuid);
            Post trainingPost = trainingQuery.h();
            if(trainingPost == null) {
                trainingPreference.setSummary(getString(R.string.g_none));
            }else{
                trainingPreference.setSummary(trainingPost.getName());
            }
        }
    }

    /**
     * The request code selects the setting: 2 training, 3 activity type, 4 route, 8 heart rate
     * device, 9 shoes. A RESULT_OK must come with a data intent, since its extras are read without
     * a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2) {

            if(resultCode == Activity.RESULT_OK) {
                String trainingUuid = data.getStringExtra(TrainingActivity.TRAINING_UUID_EXTRA);
                UserSettings settings = userData.getSettings();

                // A null uuid or "NONE" clears the training. Any other string is stored as is.
                if (trainingUuid != null && !trainingUuid.equals("NONE")) {
                    // Each write sits between realm.a() and realm.i(), followed by
                    // setSynced(false) and scheduleSync with the same arguments as every other
                    // branch.
                    realm.a();
                    settings.setTrainingUuid(trainingUuid);
                    userData.setSynced(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                } else {
                    realm.a();
                    settings.setTrainingUuid(null);
                    userData.setSynced(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                }
            }else{
                // On any other result the stored training is still checked. If its Post is gone or
                // marked deleted, the setting is cleared so a removed training does not stay
                // selected.
                if(userData.getSettings().getTrainingUuid() != null) {
                    RealmQuery<Post> trainingQuery =
                            RealmQueryFactory.createQuery(realm, realm, Post.class).f("uuid", userData.getSettings().getTrainingUuid());
                    Post training = trainingQuery.h();
                    if (training == null || training.isDeleted()) {
                        realm.a();
                        userData.getSettings().setTrainingUuid(null);
                        userData.setSynced(false);
                        realm.i();
                        SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                    }
                }
            }

            // The training summary is refreshed whatever the result code.
            updateTrainingSummary();
        } else if(requestCode == 3) {

            if(resultCode == Activity.RESULT_OK) {
                // A missing type extra falls back to 1, and a missing indoor flag falls back to
                // false.
                long activityType = data.getLongExtra(FitnessActivityTypeListActivity.EXTRA_ACTIVITY_TYPE, 1L);
                boolean isIndoor = data.getBooleanExtra(FitnessActivityTypeListActivity.EXTRA_IS_INDOOR, false);

                // Nothing is written or synced when both values are unchanged, and the summary is
                // refreshed only after a change.
                if(userData.getSettings().getActivityType() != activityType ||
                        userData.getSettings().isIndoor() != isIndoor) {
                    realm.a();
                    userData.getSettings().setActivityType(activityType);
                    userData.getSettings().setIndoor(isIndoor);
                    userData.setSynced(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);

                    updateActivityTypeSummary();
                }
            }
        } else if(requestCode == 4) {

            if(resultCode == Activity.RESULT_OK) {

                String albumUuid = data.getStringExtra(RouteListActivity.EXTRA_ROUTE_UUID);
                // "NONE" becomes null so it compares equal to an unset route.
                if (Objects.equals(albumUuid, "NONE")) {
                    albumUuid = null;
                }

                // A change also clears the route target. Picking the same route again writes
                // nothing.
                if (!Objects.equals(albumUuid, userData.getSettings().getRouteUuid())) {
                    realm.a();
                    userData.getSettings().setRouteUuid(albumUuid);
                    userData.getSettings().setRouteTarget(null);
                    userData.setSynced(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                }
            }

            updateRouteSummary();
        } else if(requestCode == 8) {

            if(resultCode == Activity.RESULT_OK) {
                String deviceAddress = data.getStringExtra(HeartRateDeviceScanActivity.EXTRA_DEVICE_ADDRESS_KEY);
                // A missing address leaves the settings untouched; "NONE" clears the device, and
                // any other value is stored.
                if (deviceAddress != null) {
                    UserSettings settings = userData.getSettings();
                    if (settings != null) {
                        realm.a();

                        if ("NONE".equals(deviceAddress)) {
                            settings.setHeartRateDevice(null);
                        } else {
                            settings.setHeartRateDevice(deviceAddress);
                        }

                        userData.setSynced(false);
                        realm.i();

                        SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                    }
                }
            }

            updateHeartRateSummary();
        } else if(requestCode == 9) {

            if(resultCode == Activity.RESULT_OK) {
                String shoesUuid = data.getStringExtra(ShoesActivity.EXTRA_SHOES_UUID);
                // "NONE" clears the shoes. Any other uuid is stored only if it matches one of the
                // profile's Profiles, so an unknown uuid changes nothing and schedules no sync.
                if ("NONE".equals(shoesUuid)) {
                    realm.a();
                    userData.getSettings().setShoesUuid(null);
                    userData.setSynced(false);
                    realm.i();
                    SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                }else {
                    RealmQuery<Profile> shoesQuery = userData.getProfiles().q().f("uuid", shoesUuid);
                    Profile shoes = shoesQuery.h();
                    if(shoes != null) {
                        realm.a();
                        userData.getSettings().setShoesUuid(shoesUuid);
                        userData.setSynced(false);
                        realm.i();
                        SyncJobScheduler.scheduleSync(getContext(), 300000, false, false);
                    }
                }
            }

            // The shoes summary is refreshed for every result code, including a cancelled pick.
            updateShoesSummary();
        }
    }

    @Override
    public void onResume() {
        // Sets the screen title on each resume, assuming an AppCompatActivity host with a support
        // action bar.
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.g_activity_setup);
    }
}
