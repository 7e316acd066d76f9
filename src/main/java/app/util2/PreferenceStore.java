/*
 * Backs the androidx preference screens with the current user's Realm settings. Each getter opens
 * the user's Realm, loads the profile and its settings, and compares the key against string
 * resources in turn. On a match it returns the stored field, turning numbers into text or id lists
 * into string sets where the screen expects them, and an unknown key gives the caller's default.
 * The put methods hand off to setLong or write, which change the same fields inside a Realm
 * transaction, clear the profile's synced flag and schedule a sync. Realms opened here are closed
 * in finally blocks.
 */
package app.util2;

import android.content.Context;

import com.nortalia.android.R;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.data.model.Memo;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.UserSettings;

public class PreferenceStore extends androidx.preference.PreferenceDataStore {
    /**
     * Used to resolve the key resources on every comparison and to schedule syncs; nothing caches
     * the key strings.
     */
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // A null key returns the default without opening a Realm.
        if (key == null) return defaultValue;
        // Each call opens its own Realm instance, and the finally block closes it even when a
        // branch returns early.
        Realm realm = AppUtils.getCurrentUserRealm();
        try {
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        UserSettings userSettings = profile.getSettings();
        // Every comparison resolves its resource string again, so a key near the end of this chain
        // costs up to fourteen lookups before it matches.
        if (key.equals(context.getString(R.string.preference_key_location_sharing))) {
            return userSettings.isLocationSharing();
        }
        if (key.equals(context.getString(R.string.preference_key_livestream))) {
            return userSettings.isLivestream();
        }
        if (key.equals(context.getString(R.string.preference_key_do_not_show_again_quit_without_saving))) {
            return userSettings.isDoNotShowAgainQuitWithoutSaving();
        }
        if (key.equals(context.getString(R.string.preference_key_do_not_show_again_release_notes))) {
            return userSettings.isDoNotShowAgainReleaseNotes();
        }
        if (key.equals(context.getString(R.string.preference_key_do_not_show_again_share_activity))) {
            return userSettings.isDoNotShowAgainShareActivity();
        }
        if (key.equals(context.getString(R.string.preference_key_data_saver))) {
            return userSettings.isDataSaver();
        }
        if (key.equals(context.getString(R.string.preference_key_training_auto_stop_activity))) {
            return userSettings.isTrainingAutoStopActivity();
        }
        if (key.equals(context.getString(R.string.preference_key_route_auto_stop_activity))) {
            return userSettings.isRouteAutoStopActivity();
        }
        if (key.equals(context.getString(R.string.preference_key_auto_pause))) {
            return userSettings.isAutoPause();
        }
        if (key.equals(context.getString(R.string.preference_key_notifications_friend_request))) {
            // The five notification switches share one list of numeric ids, and a switch reads as
            // on when its id appears. The cast to long makes contains look for a Long, because a
            // boxed Integer would never equal a stored Long.
            return userSettings.getNotifications().contains((long) 1);
        }
        if (key.equals(context.getString(R.string.preference_key_notifications_friend_activity))) {
            return userSettings.getNotifications().contains((long) 2);
        }
        if (key.equals(context.getString(R.string.preference_key_notifications_friend_run_with))) {
            return userSettings.getNotifications().contains((long) 3);
        }
        if (key.equals(context.getString(R.string.preference_key_notifications_feed_comment))) {
            return userSettings.getNotifications().contains((long) 4);
        }
        if (key.equals(context.getString(R.string.preference_key_notifications_feed_like))) {
            return userSettings.getNotifications().contains((long) 5);
        }
        // Keys not handled here read back as the default the screen supplied.
        return defaultValue;
        } finally {
            realm.close();
        }
    }

    public long getLong(String key, long defaultValue) {
        if (key == null) return defaultValue;
        Realm realm = AppUtils.getCurrentUserRealm();
        try {
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        // Only the four appearance values are read as longs. setLong writes the same keys and runs
        // extra Realm steps for the color and map style keys.
        UserSettings userSettings = profile.getSettings();
        if (key.equals(context.getString(R.string.preference_key_appearance_theme))) {
            return userSettings.getAppearanceTheme();
        }
        if (key.equals(context.getString(R.string.preference_key_appearance_color_primary))) {
            return userSettings.getAppearanceColorPrimary();
        }
        if (key.equals(context.getString(R.string.preference_key_appearance_color_accent))) {
            return userSettings.getAppearanceColorAccent();
        }
        if (key.equals(context.getString(R.string.preference_key_appearance_map_style))) {
            return userSettings.getAppearanceMapStyle();
        }
        return defaultValue;
        } finally {
            realm.close();
        }
    }

    /**
     * Covers plain text settings, numeric settings shown as text, and two fields taken from the
     * profile rather than the settings.
     */
    public String getString(String key, String defaultValue) {
        if (key == null) return defaultValue;
        Realm realm = AppUtils.getCurrentUserRealm();
        try {
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        UserSettings userSettings = profile.getSettings();
        if (key.equals(context.getString(R.string.preference_key_heart_rate_monitor))) {
            // This value and the other three text values below are returned as stored, so a null
            // stored value reaches the preference as null rather than as the default.
            return userSettings.getHeartRateMonitor();
        }
        if (key.equals(context.getString(R.string.preference_key_tts_hr_threshold))) {
            // Numeric settings are returned as decimal text because list and edit-text preferences
            // work with strings, and writeString parses them back. For example, a stored unit
            // value of 2 is shown as "2" and stored again through Long.parseLong("2").
            return String.valueOf(userSettings.getTtsHrThreshold());
        }
        if (key.equals(context.getString(R.string.preference_key_tts_speed_threshold))) {
            return String.valueOf(userSettings.getTtsSpeedThreshold());
        }
        if (key.equals(context.getString(R.string.preference_key_tts_distance_trigger))) {
            return String.valueOf(userSettings.getTtsDistanceTrigger());
        }
        if (key.equals(context.getString(R.string.preference_key_tts_time_trigger))) {
            return String.valueOf(userSettings.getTtsTimeTrigger());
        }
        if (key.equals(context.getString(R.string.preference_key_unit_distance))) {
            return String.valueOf(userSettings.getUnitDistance());
        }
        if (key.equals(context.getString(R.string.preference_key_unit_mass))) {
            return String.valueOf(userSettings.getUnitMass());
        }
        if (key.equals(context.getString(R.string.preference_key_unit_speed))) {
            return String.valueOf(userSettings.getUnitSpeed());
        }
        if (key.equals(context.getString(R.string.preference_key_unit_temperature))) {
            return String.valueOf(userSettings.getUnitTemperature());
        }
        if (key.equals(context.getString(R.string.preference_key_tts_ghost_mode_distance_threshold))) {
            return String.valueOf(userSettings.getTtsGhostModeDistanceThreshold());
        }
        if (key.equals(context.getString(R.string.preference_key_tts_ghost_mode_level_of_detail))) {
            return String.valueOf(userSettings.getTtsGhostModeLevelOfDetail());
        }
        if (key.equals(context.getString(R.string.preference_key_training_tts_level_of_detail))) {
            return String.valueOf(userSettings.getTrainingTtsLevelOfDetail());
        }
        if (key.equals(context.getString(R.string.preference_key_location_sharing_uuid))) {
            return userSettings.getLocationSharingUuid();
        }
        if (key.equals(context.getString(R.string.preference_key_livestream_url))) {
            return userSettings.getLivestreamUrl();
        }
        if (key.equals(context.getString(R.string.preference_key_account_display_name))) {
            return profile.getDisplayName();
        }
        if (key.equals(context.getString(R.string.preference_key_account_gender))) {
            // Gender lives on the profile, not in the settings, but is turned into text the same
            // way.
            return String.valueOf(profile.getGender());
        }
        if (key.equals(context.getString(R.string.preference_key_countdown_timer))) {
            return String.valueOf(userSettings.getCountdownTimer());
        }
        if (key.equals(context.getString(R.string.preference_key_warmup))) {
            return String.valueOf(userSettings.getWarmup());
        }
        if (key.equals(context.getString(R.string.preference_key_cooldown))) {
            return String.valueOf(userSettings.getCooldown());
        }
        if (key.equals(context.getString(R.string.preference_key_privacy_activities))) {
            return String.valueOf(userSettings.getPrivacyActivities());
        }
        if (key.equals(context.getString(R.string.preference_key_privacy_activities_map))) {
            return String.valueOf(userSettings.getPrivacyActivitiesMap());
        }
        if (key.equals(context.getString(R.string.preference_key_privacy_trainings))) {
            return String.valueOf(userSettings.getPrivacyTrainings());
        }
        if (key.equals(context.getString(R.string.preference_key_privacy_routes))) {
            return String.valueOf(userSettings.getPrivacyRoutes());
        }
        return defaultValue;
        } finally {
            realm.close();
        }
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (key == null) return defaultValue;
        Realm realm = AppUtils.getCurrentUserRealm();
        try {
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        UserSettings userSettings = profile.getSettings();
        if (key.equals(context.getString(R.string.preference_key_tts_audio_cues))) {
            // Each stored id becomes its decimal text in a LinkedHashSet, which keeps list order.
            // Duplicate ids collapse to one entry, and an empty list gives an empty set rather
            // than the default.
            Set<String> set = new LinkedHashSet<>();
            Iterator<Long> it = userSettings.getTtsAudioCues().iterator();
            while (it.hasNext()) {
                set.add(String.valueOf(it.next()));
            }
            return set;
        }
        // Any key other than the two list-backed ones returns the default. The remaining code
        // converts the location sharing extra data list exactly as the audio cues list is
        // converted above.
        if (!key.equals(context.getString(R.string.preference_key_location_sharing_additionnal_data))) {
            return defaultValue;
        }
        Set<String> set2 = new LinkedHashSet<>();
        Iterator<Long> it2 = userSettings.getLocationSharingAdditionalData().iterator();
        while (it2.hasNext()) {
            set2.add(String.valueOf(it2.next()));
        }
        return set2;
        } finally {
            realm.close();
        }
    }

    /**
     * Writes one of the four appearance longs. Unlike write, it schedules a sync on every call,
     * even when the key matches no branch, and any exception caught here is only printed.
     */
    public void setLong(String key, long value) {
        if (key == null) return;
        Realm realm = AppUtils.getCurrentUserRealm();
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        UserSettings userSettings = profile.getSettings();
        try {
            realm.a();
            if (key.equals(context.getString(R.string.preference_key_appearance_theme))) {
                userSettings.setAppearanceTheme(value);
                // Each matched branch clears the profile's synced flag along with storing the new
                // value.
                profile.setSynced(false);
            } else if (key.equals(context.getString(R.string.preference_key_appearance_color_primary))) {
                // Reset mapRenderVersion on all stored records
                realm.d();
                new RealmQuery(realm, SyncRecord.class).g().q("mapRenderVersion", (long) 0);
                realm.d();
                new RealmQuery(realm, Memo.class).g().q("mapRenderVersion", (long) 0);
                // The primary color, accent color and map style keys run the same steps on
                // SyncRecord and Memo records before storing their value; the theme key does not.
                userSettings.setAppearanceColorPrimary(value);
                profile.setSynced(false);
            } else if (key.equals(context.getString(R.string.preference_key_appearance_color_accent))) {
                realm.d();
                new RealmQuery(realm, SyncRecord.class).g().q("mapRenderVersion", (long) 0);
                realm.d();
                new RealmQuery(realm, Memo.class).g().q("mapRenderVersion", (long) 0);
                userSettings.setAppearanceColorAccent(value);
                profile.setSynced(false);
            } else if (key.equals(context.getString(R.string.preference_key_appearance_map_style))) {
                realm.d();
                new RealmQuery(realm, SyncRecord.class).g().q("mapRenderVersion", (long) 0);
                realm.d();
                new RealmQuery(realm, Memo.class).g().q("mapRenderVersion", (long) 0);
                userSettings.setAppearanceMapStyle(value);
                profile.setSynced(false);
            }
            realm.i();
            // Called with the same arguments that write uses after its commit.
            SyncJobScheduler.scheduleSync(this.context, 300000, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /** Called by the framework for long values: the same writes as setLong. */
    @Override
    public void putLong(String key, long value) {
        setLong(key, value);
    }

    /**
     * Called by the preference screens when a switch or check box changes. The keys mirror
     * getBoolean; the five notification flags add or remove ids 1 to 5 in the notifications list.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        write(key, value);
    }

    /** Called when a list or text preference changes. The keys mirror getString. */
    @Override
    public void putString(String key, String value) {
        write(key, value);
    }

    /** Called when a multi-select preference changes. The keys mirror getStringSet. */
    @Override
    public void putStringSet(String key, Set<String> values) {
        write(key, values);
    }

    /**
     * Writes one value in a transaction of the current user's Realm, clears the profile's synced
     * flag and asks for a sync, like setLong. An unknown key changes nothing.
     */
    private void write(String key, Object value) {
        if (key == null) return;
        Realm realm = AppUtils.getCurrentUserRealm();
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        UserSettings userSettings = profile.getSettings();
        try {
            realm.beginTransaction();
            // The value's type picks the writer: a Boolean from putBoolean, a Set from
            // putStringSet, and anything else is cast to String. A null set from putStringSet
            // therefore reaches writeString, whose null check returns false, so nothing changes.
            boolean known = value instanceof Boolean ? writeBoolean(userSettings, key, (Boolean) value)
                    : value instanceof Set ? writeStringSet(userSettings, key, (Set<?>) value)
                    : writeString(profile, userSettings, key, (String) value);
            // Only a recognized key clears the synced flag; an unknown key still begins and
            // commits an empty transaction.
            if (known) {
                profile.setSynced(false);
            }
            realm.commitTransaction();
            // Scheduling comes after the commit, so no sync is requested when a parse error or
            // other exception stopped the write before committing.
            if (known) {
                SyncJobScheduler.scheduleSync(this.context, 300000, false, false);
            }
        } catch (Exception e) {
            // cancelTransaction discards every change made since beginTransaction, for example a
            // list that writeStringSet cleared before a bad entry threw. The isInTransaction check
            // covers exceptions raised after the commit, when there is nothing left to cancel.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Resolves the resource on every call and needs a non-null key, which write checks before any
     * writer runs.
     */
    private boolean is(String key, int keyRes) {
        return key.equals(context.getString(keyRes));
    }

    /**
     * Returns true when the key matched one of the fourteen boolean settings, which tells write to
     * clear the synced flag and schedule a sync. False leaves the settings untouched.
     */
    private boolean writeBoolean(UserSettings userSettings, String key, boolean value) {
        if (is(key, R.string.preference_key_location_sharing)) {
            userSettings.setLocationSharing(value);
        } else if (is(key, R.string.preference_key_livestream)) {
            userSettings.setLivestreamEnabled(value);
        } else if (is(key, R.string.preference_key_do_not_show_again_quit_without_saving)) {
            userSettings.setDoNotShowAgainQuitWithoutSaving(value);
        } else if (is(key, R.string.preference_key_do_not_show_again_release_notes)) {
            userSettings.setDoNotShowAgainReleaseNotes(value);
        } else if (is(key, R.string.preference_key_do_not_show_again_share_activity)) {
            userSettings.setDoNotShowAgainShareActivity(value);
        } else if (is(key, R.string.preference_key_data_saver)) {
            userSettings.setDataSaverEnabled(value);
        } else if (is(key, R.string.preference_key_training_auto_stop_activity)) {
            userSettings.setTrainingAutoStopActivity(value);
        } else if (is(key, R.string.preference_key_route_auto_stop_activity)) {
            userSettings.setRouteAutoStopActivity(value);
        } else if (is(key, R.string.preference_key_auto_pause)) {
            userSettings.setAutoPause(value);
        } else if (is(key, R.string.preference_key_notifications_friend_request)) {
            setNotification(userSettings, 1L, value);
        } else if (is(key, R.string.preference_key_notifications_friend_activity)) {
            setNotification(userSettings, 2L, value);
        } else if (is(key, R.string.preference_key_notifications_friend_run_with)) {
            setNotification(userSettings, 3L, value);
        } else if (is(key, R.string.preference_key_notifications_feed_comment)) {
            setNotification(userSettings, 4L, value);
        } else if (is(key, R.string.preference_key_notifications_feed_like)) {
            setNotification(userSettings, 5L, value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Edits the settings' notifications list in place, so it has to run inside write's
     * transaction.
     */
    private static void setNotification(UserSettings userSettings, long id, boolean on) {
        java.util.List<Long> ids = userSettings.getNotifications();
        // Boxing the id selects List.remove(Object) rather than remove(int index), and looping
        // until remove returns false clears duplicates. For example, [1, 3, 1] with id 1 turned on
        // loses both 1s and then gets one appended, giving [3, 1].
        while (ids.remove(Long.valueOf(id))) {
            // drop every copy before adding one back
        }
        // Turning a switch off only removes, so repeated calls with the same value leave the same
        // list.
        if (on) {
            ids.add(id);
        }
    }

    /**
     * Returns whether the key was recognized. The four text settings come first so they can store
     * null. Every later branch parses the text: Long.parseLong for whole numbers, and
     * Double.parseDouble for the speed, distance and ghost mode thresholds. So "2.5" is accepted
     * for the speed threshold but throws NumberFormatException for the heart rate threshold, and
     * write catches that and cancels the transaction.
     */
    private boolean writeString(UserProfile profile, UserSettings userSettings, String key, String value) {
        if (is(key, R.string.preference_key_heart_rate_monitor)) {
            userSettings.setHeartRateDevice(value);
        } else if (is(key, R.string.preference_key_livestream_url)) {
            userSettings.setLivestreamUrl(value);
        } else if (is(key, R.string.preference_key_location_sharing_uuid)) {
            userSettings.setKey(value);
        } else if (is(key, R.string.preference_key_account_display_name)) {
            profile.setDisplayName(value);
        } else if (value == null) {
            // The numeric settings below have no empty value.
            return false;
        } else if (is(key, R.string.preference_key_tts_hr_threshold)) {
            userSettings.setHrThreshold(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_tts_speed_threshold)) {
            userSettings.setSpeedThreshold(Double.parseDouble(value));
        } else if (is(key, R.string.preference_key_tts_distance_trigger)) {
            userSettings.setDistanceTrigger(Double.parseDouble(value));
        } else if (is(key, R.string.preference_key_tts_time_trigger)) {
            userSettings.setTimeTrigger(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_unit_distance)) {
            userSettings.setUnitDistance(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_unit_mass)) {
            userSettings.setUnitMass(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_unit_speed)) {
            userSettings.setUnitSpeed(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_unit_temperature)) {
            userSettings.setUnitTemperature(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_tts_ghost_mode_distance_threshold)) {
            userSettings.setGhostModeDistanceThreshold(Double.parseDouble(value));
        } else if (is(key, R.string.preference_key_tts_ghost_mode_level_of_detail)) {
            userSettings.setGhostModeLod(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_training_tts_level_of_detail)) {
            userSettings.setTrainingModeLod(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_account_gender)) {
            // Written to the profile rather than the settings, using Long.valueOf where the other
            // numeric branches use parseLong.
            profile.setGender(Long.valueOf(value));
        } else if (is(key, R.string.preference_key_countdown_timer)) {
            userSettings.setCountdownTimer(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_warmup)) {
            userSettings.setWarmupTimer(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_cooldown)) {
            userSettings.setCooldownTimer(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_privacy_activities)) {
            userSettings.setActivitiesPrivacy(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_privacy_activities_map)) {
            userSettings.setActivitiesMapPrivacy(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_privacy_trainings)) {
            userSettings.setPTrainings(Long.parseLong(value));
        } else if (is(key, R.string.preference_key_privacy_routes)) {
            userSettings.setPRoutes(Long.parseLong(value));
        } else {
            return false;
        }
        return true;
    }

    /** Ids are stored as numbers; the set's iteration order is kept. */
    private boolean writeStringSet(UserSettings userSettings, String key, Set<?> values) {
        java.util.List<Long> ids;
        if (is(key, R.string.preference_key_tts_audio_cues)) {
            ids = userSettings.getTtsAudioCues();
        } else if (is(key, R.string.preference_key_location_sharing_additionnal_data)) {
            ids = userSettings.getLocationSharingAdditionalData();
        } else {
            return false;
        }
        // The stored list is cleared and refilled, so the incoming set replaces it completely; an
        // empty set leaves the list empty.
        ids.clear();
        for (Object id : values) {
            // Each element goes through String.valueOf and then Long.valueOf, so {"3", "1"}
            // becomes [3, 1]. A non-numeric element throws partway through, and write's
            // cancelTransaction then restores the cleared list.
            ids.add(Long.valueOf(String.valueOf(id)));
        }
        return true;
    }
}
