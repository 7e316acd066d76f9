/*
 * Holds one user's profile as a Realm object. It carries identity and sync flags, body metrics,
 * cached weather values, a UserSettings record and eleven lists of related objects. A caller
 * builds it with the constructor and then calls initializeDefaults, or its alias initDefaults,
 * with a Context. That call gives it fresh random ids, new empty lists, a seeded settings record
 * and a default avatar; before it, an instance built with the constructor has null lists, settings
 * and avatar. Most accessors are aliases: several differently named getters and setters read or
 * write one shared field, so a write through any alias is seen by all of them. A few getters turn
 * nullable boxed fields into primitives, falling back to zero or false.
 */
package app.data.model;

import android.content.Context;

import com.nortalia.android.R;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

public class UserProfile extends RealmObject {

    public String displayName;
    public String username;
    public String email;
    public String phoneNumber;
    public String bio;
    public String timezone;
    /**
     * Profile id, read by getUuid, getUserId, getId and getUserRefId and written by setUuid and
     * setUserId; initializeDefaults fills it with a random UUID string.
     */
    public String uuid;
    /**
     * One flag behind isSync, isSynced, setSync, setSynced and setSyncRequired; initializeDefaults
     * resets it to false.
     */
    public boolean synced;
    public long syncedAt;
    public boolean premium;
    /**
     * Served as the sync id through getSyncId and setSyncId; initializeDefaults seeds it with a
     * second random UUID drawn separately from uuid.
     */
    public String authToken;
    public String language;
    public boolean darkMode;
    public boolean notificationsOn;
    public long createdAt;
    public long lastSeenAt;
    public long lastLoginAt;
    /**
     * Profile picture record shared by getAvatar, getProfilePicture and their two setters;
     * initializeDefaults replaces it with a newly built one.
     */
    public RunActivity avatar;
    /**
     * Nullable: getHeight passes null through, while getHeightCm reports 0.0 for it.
     */
    public Double heightCm;
    public Double weightKg;
    public Double targetWeight;
    public long joinedAt;
    public long lastWorkoutAt;
    public long stepsToday;
    public long weeklyGoal;
    public long stepGoal;
    public Long goalId;
    public Long nextGoalId;
    public double distanceKm;
    public long totalSteps;
    public double waterLiters;
    public double sleepHours;
    public long version;
    public boolean verified;
    public boolean onboarded;
    /**
     * Null on a constructed instance until initializeDefaults or setSettings assigns it; eleven
     * getters hand out this same object.
     */
    public UserSettings settings;
    /**
     * The list returned by getFriends, getUsers, getAccounts and getFeedList; the field named
     * friends further down is a different list.
     */
    public RealmList<UserAccount> badges;
    public RealmList<Attachment> measurements;
    public RealmList<Card> workouts;
    public RealmList<Folder> exercises;
    public RealmList<Post> reminders;
    /**
     * getFriends does not return this list; it is served by getActivities, getSyncRecords,
     * getFitnessActivities and getSyncRealm.
     */
    public RealmList<SyncRecord> friends;
    public RealmList<Playlist> achievements;
    public RealmList<Profile> photos;
    public RealmList<String> tags;
    public RealmList<Checkpoint> sessions;
    public RealmList<Album> notes;

    /**
     * Sets the boxed optional fields to null and joinedAt to 0, the values Java already gives
     * them; no list, settings or avatar is created here, so callers need initializeDefaults or the
     * setters before reading those.
     */
    public UserProfile() {
        super();
        // Výchozí hodnoty volitelných atributů.
        heightCm = null;
        weightKg = null;
        goalId = null;
        joinedAt = 0L;
        targetWeight = null;
        nextGoalId = null;
    }

    /**
     * Provádí inicializaci všech atributů a vztahů na výchozí hodnoty.
     */
    public void initializeDefaults(Context context) {
        // context must be non-null because the avatar URL is read from its resources. Every list
        // field is given a new empty list, so anything held before is no longer reachable through
        // this profile. Among the scalar fields only synced, uuid, authToken and darkMode are
        // reset; the rest keep their values.
        synced = false;
        uuid = UUID.randomUUID().toString();
        authToken = UUID.randomUUID().toString();

        achievements = new RealmList<>();
        reminders = new RealmList<>();
        friends = new RealmList<>();
        sessions = new RealmList<>();
        photos = new RealmList<>();
        tags = new RealmList<>();
        notes = new RealmList<>();

        // A fresh UserSettings replaces any existing one. The local variable below shadows the
        // field but refers to the same object, so every following write lands in this profile's
        // settings.
        settings = new UserSettings();
        UserSettings settings = this.settings;
        // Seeds what the UserSettings aliases report on a new profile: getCountdownTimer gives 5,
        // getDistanceTrigger gives 1.0, and getDistanceUnit, getDisplayMode, getUnitMass,
        // getUnitHeight and getUnitTemperature each give 1.
        settings.weightLiftingGoal = 5L;
        settings.bodyFatPercent = 1.0;
        settings.snoozeMinutes = 1L;
        settings.fontFamily = 1L;
        settings.reminderHour = 1L;
        settings.emailPushEnabled = 1L;
        settings.dailyCalorieGoal = 1L;
        settings.recentWorkoutIds = new RealmList<>();
        // Zero thresholds: getSpeedThreshold starts at 0.0 and getHrThreshold at 0.
        settings.targetBmi = 0.0;
        settings.remindersEnabled = 0L;
        // getActivityType starts at 1, the flag read by isDataSaverEnabled and isWifiOnly starts
        // false, and getTimeTrigger starts at 0.
        settings.weightUnit = 1L;
        settings.keepScreenOn = false;
        settings.repCount = 0L;
        settings.pauseSeconds = 0L;
        // A third random UUID, independent of uuid and authToken, returned by getKey,
        // getLocationSharingUuid and getSharedLocationId.
        settings.deviceToken = UUID.randomUUID().toString();
        // goalHistory is the list behind getPnList, getEnabledTypes and getNotifications; it
        // starts with the eleven values 1 through 11 in ascending order.
        settings.goalHistory = new RealmList<>();
        settings.goalHistory.add(1L);
        settings.goalHistory.add(2L);
        settings.goalHistory.add(3L);
        settings.goalHistory.add(4L);
        settings.goalHistory.add(5L);
        settings.goalHistory.add(6L);
        settings.goalHistory.add(7L);
        settings.goalHistory.add(8L);
        settings.goalHistory.add(9L);
        settings.goalHistory.add(10L);
        settings.goalHistory.add(11L);
        // region backs getAudioCues, getAudioCueTypes and getTtsAudioCues and starts with the five
        // values 1 through 5.
        settings.region = new RealmList<>();
        settings.region.add(1L);
        settings.region.add(2L);
        settings.region.add(3L);
        settings.region.add(4L);
        settings.region.add(5L);
        // coverUrl, maxStreak, pinned and bio are read by getPActivities, getPActivitiesMap,
        // getPRoutes and getPTrainings (and their aliases), so all four start at 2.
        settings.coverUrl = 2L;
        settings.maxStreak = 2L;
        settings.pinned = 2L;
        settings.bio = 2L;
        // showWelcome is what getGhostModeLod returns. Settings fields not assigned here, such as
        // intervalSeconds, sleepHours, warmupMinutes and cooldownMinutes, keep Java's zero on the
        // new object.
        settings.showWelcome = 2L;
        settings.restDays = 0L;
        // These two seeds come back out of getAppearanceTheme (1004) and getAppearanceMapStyle
        // (1003).
        settings.themeName = 1004L;
        settings.notificationSound = 1003L;

        // The last four lists are replaced here; together with the seven above, all eleven list
        // fields now hold new empty lists.
        badges = new RealmList<>();
        measurements = new RealmList<>();
        workouts = new RealmList<>();
        exercises = new RealmList<>();

        darkMode = false;

        // Výchozí profilový obrázek
        RunActivity avatar = new RunActivity();
        // Type 1 and a URL built from string resources: the host string is passed as the format
        // argument of the default-picture template.
        avatar.setType(1L);
        avatar.setUrl(context.getString(
            R.string.url_default_profile_picture,
            context.getString(R.string.host)
        ));
        avatar.dirty = true;
        this.avatar = avatar;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String countryCode;
    public String facebookId;
    public String authMethod;
    public String analyticsId;
    public String masterSyncId;
    public boolean accountCreated;
    public boolean creationPending;
    public boolean remoteProfileExists;
    public boolean firstInstallSyncDone;
    public Boolean admin;
    public Boolean logEnabled;
    public boolean guest;
    public boolean locationSynced;
    public Long gender;
    public Long birthdate;
    public Long estimatedDocSize;
    public double latitude;
    public double longitude;
    public long deleteRequestedAt;
    public long deactivatedAt;
    public long feedReadCount;
    public long exerciseCount;
    public long lastWeatherTime;
    public Double lastTemperature;
    public Double lastFeelsLikeTemperature;
    public Long lastHumidity;
    public Long lastWeatherCode;
    public Double lastWindSpeed;
    public Long lastWindBearing;
    public Long lastPressure;
    public Double lastUvIndex;
    public Long lastVisibility;
    public long points;

    /**
     * getUuid, getUserId and getId are three names for one read of uuid.
     */
    public String getUuid() {
        return uuid;
    }

    public String getUserId() {
        return uuid;
    }

    public String getId() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public void setUserId(String value) {
        this.uuid = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return countryCode;
    }

    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String value) {
        this.facebookId = value;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String value) {
        this.authMethod = value;
    }

    public void setLoginMethod(String value) {
        this.authMethod = value;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public void setAnalyticsId(String value) {
        this.analyticsId = value;
    }

    public String getMasterSyncId() {
        return masterSyncId;
    }

    public void setMasterSyncId(String value) {
        this.masterSyncId = value;
    }

    /**
     * Reads authToken, not uuid: after initializeDefaults the sync id and the profile id are
     * separate random values.
     */
    public String getSyncId() {
        return authToken;
    }

    public void setSyncId(String value) {
        this.authToken = value;
    }

    public boolean isSync() {
        return synced;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSync(boolean value) {
        this.synced = value;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    public void setSyncRequired(boolean value) {
        this.synced = value;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    public void setEmailVerified(boolean value) {
        this.verified = value;
    }

    public boolean isAccountCreated() {
        return accountCreated;
    }

    public void setAccountCreated(boolean value) {
        this.accountCreated = value;
    }

    public boolean isCreationPending() {
        return creationPending;
    }

    public void setCreationPending(boolean value) {
        this.creationPending = value;
    }

    public boolean isRemoteProfileExists() {
        return remoteProfileExists;
    }

    public void setRemoteProfileExists(boolean value) {
        this.remoteProfileExists = value;
    }

    public boolean isFirstInstallSyncDone() {
        return firstInstallSyncDone;
    }

    /**
     * Same flag as isFirstInstallSyncDone; setFullSyncDone and setFirstInstallSyncDone both write
     * it.
     */
    public boolean hasCompletedFirstInstall() {
        return firstInstallSyncDone;
    }

    public void setFullSyncDone(boolean value) {
        this.firstInstallSyncDone = value;
    }

    public void setFirstInstallSyncDone(boolean value) {
        this.firstInstallSyncDone = value;
    }

    /**
     * Can return null when the flag was never set; isAdmin further down folds null into false.
     */
    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean value) {
        this.admin = value;
    }

    public Boolean getLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(Boolean value) {
        this.logEnabled = value;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isLocationSynced() {
        return locationSynced;
    }

    public void setLocationSynced(boolean value) {
        this.locationSynced = value;
    }

    /**
     * Example: with heightCm null this returns 0.0 while getHeight returns null; with 180.5
     * stored, both give 180.5.
     */
    public double getHeightCm() {
        return heightCm == null ? 0.0 : heightCm;
    }

    public Double getHeight() {
        return heightCm;
    }

    public void setHeight(Double value) {
        this.heightCm = value;
    }

    /**
     * A null gender reads as 0, so a stored 0 and an unset value look the same through this
     * getter.
     */
    public long getGender() {
        return gender == null ? 0L : gender;
    }

    public void setGender(Long value) {
        this.gender = value;
    }

    public Long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Long value) {
        this.birthdate = value;
    }

    public Long getEstimatedDocSize() {
        return estimatedDocSize;
    }

    public void setEstimatedDocSize(Long value) {
        this.estimatedDocSize = value;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the stored latitude as is; the Approx getters and setters share the field with
     * getLatitude and setLatitude.
     */
    public double getApproxLatitude() {
        return latitude;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public void setApproxLatitude(double value) {
        this.latitude = value;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getApproxLongitude() {
        return longitude;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public void setApproxLongitude(double value) {
        this.longitude = value;
    }

    public long getDeleteRequestedAt() {
        return deleteRequestedAt;
    }

    public void setDeleteRequestedAt(long value) {
        this.deleteRequestedAt = value;
    }

    public long getDeactivatedAt() {
        return deactivatedAt;
    }

    public void setDeactivatedAt(long value) {
        this.deactivatedAt = value;
    }

    public long getSchemaVersion() {
        return version;
    }

    public void setSchemaVersion(long value) {
        this.version = value;
    }

    public long getFeedReadCount() {
        return feedReadCount;
    }

    public void setFeedReadCount(long value) {
        this.feedReadCount = value;
    }

    public long getExerciseCount() {
        return exerciseCount;
    }

    public void setExerciseCount(long value) {
        this.exerciseCount = value;
    }

    /** The id of the user's document under "users", which is the account's uid. */
    public String getUserRefId() {
        return uuid;
    }

    public long getLastWeatherTime() {
        return lastWeatherTime;
    }

    /**
     * getLastWeatherTime and getLastUpdateTime read one timestamp, which setLastUpdateTime and
     * setPriceUpdatedAt both write.
     */
    public long getLastUpdateTime() {
        return lastWeatherTime;
    }

    public void setLastUpdateTime(long value) {
        this.lastWeatherTime = value;
    }

    public void setPriceUpdatedAt(long value) {
        this.lastWeatherTime = value;
    }

    public Double getLastTemperature() {
        return lastTemperature;
    }

    /**
     * Stores into lastTemperature, which getLastTemperature and getInitialTrainingValueA read
     * back.
     */
    public void setMinPrice(Double value) {
        this.lastTemperature = value;
    }

    public Double getLastFeelsLikeTemperature() {
        return lastFeelsLikeTemperature;
    }

    /**
     * Writes lastFeelsLikeTemperature, read by getLastFeelsLikeTemperature and
     * getInitialTrainingValueB.
     */
    public void setMaxPrice(Double value) {
        this.lastFeelsLikeTemperature = value;
    }

    /**
     * Writes lastHumidity, which getInitialTrainingValueC reads as a Long and getLastHumidity
     * reads as a Double.
     */
    public void setMaxQuantity(Long value) {
        this.lastHumidity = value;
    }

    /**
     * Writes lastWeatherCode, which getLastWeatherCode and getSavedDuration both report, with null
     * read as 0.
     */
    public void setMinQuantity(Long value) {
        this.lastWeatherCode = value;
    }

    public Double getLastWindSpeed() {
        return lastWindSpeed;
    }

    /**
     * Writes lastWindSpeed, read by getLastWindSpeed and getInitialTrainingValueD.
     */
    public void setAveragePrice(Double value) {
        this.lastWindSpeed = value;
    }

    public Long getLastWindBearing() {
        return lastWindBearing;
    }

    /**
     * Writes lastWindBearing, read by getLastWindBearing and getInitialTrainingValueE.
     */
    public void setTotalQuantity(Long value) {
        this.lastWindBearing = value;
    }

    public Long getLastPressure() {
        return lastPressure;
    }

    public Double getLastUvIndex() {
        return lastUvIndex;
    }

    public Long getLastVisibility() {
        return lastVisibility;
    }

    public Double getInitialTrainingValueA() {
        return lastTemperature;
    }

    public Double getInitialTrainingValueB() {
        return lastFeelsLikeTemperature;
    }

    public Long getInitialTrainingValueC() {
        return lastHumidity;
    }

    public Double getInitialTrainingValueD() {
        return lastWindSpeed;
    }

    public Long getInitialTrainingValueE() {
        return lastWindBearing;
    }

    /**
     * Example: a null lastWeatherCode gives 0 and a stored 42 gives 42, the same result as
     * getLastWeatherCode.
     */
    public long getSavedDuration() {
        return lastWeatherCode == null ? 0L : lastWeatherCode;
    }

    public RunActivity getAvatar() {
        return avatar;
    }

    public RunActivity getProfilePicture() {
        return avatar;
    }

    public void setAvatar(RunActivity value) {
        this.avatar = value;
    }

    public void setProfilePicture(RunActivity value) {
        this.avatar = value;
    }

    /**
     * getSettings and the ten getters after it all return this one object, so a change made
     * through any of them shows up in the others.
     */
    public UserSettings getSettings() {
        return settings;
    }

    public UserSettings getUserSettings() {
        return settings;
    }

    public UserSettings getPreferences() {
        return settings;
    }

    public UserSettings getPreference() {
        return settings;
    }

    public UserSettings getPrefs() {
        return settings;
    }

    public UserSettings getUnitSettings() {
        return settings;
    }

    public UserSettings getUnits() {
        return settings;
    }

    public UserSettings getNotificationSettings() {
        return settings;
    }

    public UserSettings getActivitySetup() {
        return settings;
    }

    public UserSettings getLocationSharing() {
        return settings;
    }

    public UserSettings getLivestream() {
        return settings;
    }

    public void setSettings(UserSettings value) {
        this.settings = value;
    }

    /**
     * Returns the badges list itself, not a copy, so adding to it changes the profile's stored
     * list; getUsers, getAccounts and getFeedList return the same reference.
     */
    public RealmList<UserAccount> getFriends() {
        return badges;
    }

    public RealmList<UserAccount> getUsers() {
        return badges;
    }

    public RealmList<UserAccount> getAccounts() {
        return badges;
    }

    /** The friend list again: the sync rebuilds it from the "fl" map of the user's document. */
    public RealmList<UserAccount> getFeedList() {
        return badges;
    }

    public RealmList<Attachment> getPendingSyncList() {
        return measurements;
    }

    public RealmList<Card> getSubscriptionPurchases() {
        return workouts;
    }

    public RealmList<Folder> getSubscriptionStatuses() {
        return exercises;
    }

    public RealmList<Folder> getSubscriptionList() {
        return exercises;
    }

    public RealmList<Post> getTrainings() {
        return reminders;
    }

    /**
     * Four getters, this one through getSyncRealm, return the same friends list reference.
     */
    public RealmList<SyncRecord> getActivities() {
        return friends;
    }

    public RealmList<SyncRecord> getSyncRecords() {
        return friends;
    }

    public RealmList<SyncRecord> getFitnessActivities() {
        return friends;
    }

    public RealmList<SyncRecord> getSyncRealm() {
        return friends;
    }

    public RealmList<Playlist> getPlans() {
        return achievements;
    }

    public RealmList<Profile> getShoes() {
        return photos;
    }

    public RealmList<Profile> getShoesList() {
        return photos;
    }

    public RealmList<Profile> getProfiles() {
        return photos;
    }

    public RealmList<String> getRoleList() {
        return tags;
    }

    public RealmList<Checkpoint> getMassList() {
        return sessions;
    }

    public RealmList<Checkpoint> getBodyMassEntries() {
        return sessions;
    }

    public RealmList<Checkpoint> getCheckpoints() {
        return sessions;
    }

    public RealmList<Checkpoint> getMassCheckpoints() {
        return sessions;
    }

    public RealmList<Album> getRoutes() {
        return notes;
    }

    public RealmList<Album> routeList() {
        return notes;
    }

    public RealmList<Album> routeRealmList() {
        return notes;
    }

    // The cached weather humidity, as the screens read it.
    public Double getLastHumidity() {
        // Unboxes to a Double and keeps null: a stored 65L becomes 65.0, and an unset value stays
        // null rather than 0.
        return lastHumidity == null ? null : lastHumidity.doubleValue();
    }

    // The cached weather code; 0 when none is stored.
    public long getLastWeatherCode() {
        return lastWeatherCode == null ? 0L : lastWeatherCode;
    }

    /**
     * Boxed overload of the primitive setter: a null argument stores 0. A call with a primitive
     * long picks the long overload, and a Long object or a null literal picks this one.
     */
    public void setDeleteRequestedAt(Long value) {
        this.deleteRequestedAt = value == null ? 0L : value;
    }

    /**
     * Same null-to-0 rule as setDeleteRequestedAt(Long).
     */
    public void setDeactivatedAt(Long value) {
        this.deactivatedAt = value == null ? 0L : value;
    }

    /**
     * Autoboxes the primitive, so heightCm is non-null after this call and getHeight returns the
     * value.
     */
    public void setHeightCm(double value) {
        this.heightCm = value;
    }

    public boolean isAdmin() {
        // Null-safe: an unset admin flag counts as false, so a null or a false from getAdmin both
        // give false here.
        return admin != null && admin;
    }

    /**
     * Both logging checks read the single logEnabled flag with null treated as false, so they
     * always agree.
     */
    public boolean isDebugLoggingEnabled() {
        return logEnabled != null && logEnabled;
    }

    public boolean isFileLoggingEnabled() {
        return logEnabled != null && logEnabled;
    }

    // Sign-up is complete once the account was created here or a profile exists on the server.
    public boolean hasCompletedSignUp() {
        // Example: accountCreated false with remoteProfileExists true still returns true; only
        // both false returns false.
        return accountCreated || remoteProfileExists;
    }

    // Admins may stream and see every activity in full.
    public boolean isLivestreamAvailable() {
        // Delegates to isAdmin, so it follows the admin flag, including its rule that null counts
        // as false.
        return isAdmin();
    }

    public boolean hasFullAccess() {
        return isAdmin();
    }

    public void initDefaults(Context context) {
        // Alias that runs the full initializeDefaults, with the same need for a non-null Context.
        initializeDefaults(context);
    }

    /**
     * Same value as getName and getDisplayName; no joining of name parts takes place.
     */
    public String getFullName() {
        return displayName;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long value) {
        this.points = value;
    }
}
