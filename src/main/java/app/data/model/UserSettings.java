/*
 * Holds the per-user settings record, stored by Realm and reached from UserProfile through its
 * settings field. UserProfile.initializeDefaults creates the record and seeds most of its values;
 * the constructor sets nothing. A bare new instance therefore has zero numbers, false flags, null
 * strings and null lists, apart from locationSharingAdditionalData. Most accessors are aliases
 * whose names differ from the stored field they touch, and several share one field, so a write
 * through any alias changes what all of that field's getters report. Every accessor passes its
 * value straight through, without checks or conversion.
 */
package app.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class UserSettings extends RealmObject {

    /**
     * Read as the heart-rate device by getHeartRateDeviceAddress, getHeartRateDevice and
     * getHeartRateMonitor, and also by getDeviceId.
     */
    public String backgroundColor;
    /**
     * Countdown value behind getCountdownTimer, getCountdownSeconds and getStartCountdown; seeded
     * with 5.
     */
    public long weightLiftingGoal;
    /**
     * Audio-cue distance trigger read by getDistanceTrigger and its two aliases; seeded with 1.0.
     */
    public double bodyFatPercent;
    public RealmList<Long> recentWorkoutIds;
    /**
     * Audio-cue list behind getAudioCues and its aliases; null on a bare instance and seeded with
     * 1 through 5.
     */
    public RealmList<Long> region;
    /**
     * Speed threshold for getSpeedThreshold, getSpeedTolerance and getTtsSpeedThreshold; seeded
     * with 0.0.
     */
    public double targetBmi;
    /**
     * Heart-rate threshold for getHrThreshold and its aliases; seeded with 0.
     */
    public long remindersEnabled;
    /**
     * Distance unit read by seven getters, from getUnitDistance through getStepSize; seeded with
     * 1.
     */
    public long snoozeMinutes;
    /**
     * Speed or pace display value read by getUnitSpeed, getSpeedDisplay, getDisplayTempo,
     * getPaceMode and getDisplayMode; seeded with 1.
     */
    public long fontFamily;
    public long reminderHour;
    public long emailPushEnabled;
    public long dailyCalorieGoal;
    public long repCount;
    public long pauseSeconds;
    /**
     * Ghost-mode distance threshold; not seeded, so a new profile reports 0.0.
     */
    public double sleepHours;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean loopEnabled;
    public boolean autoPauseEnabled;
    public boolean shuffleEnabled;
    public boolean showTimer;
    /**
     * Shared by isStopwatch, isIndoor and isSelectedIndoor, so setStopwatch and setIndoor
     * overwrite each other.
     */
    public boolean muted;
    public long warmupMinutes;
    public long cooldownMinutes;
    public long intervalSeconds;
    /**
     * Flag behind isDoNotShowAgainShareActivity; it is separate from UserProfile.premium.
     */
    public boolean premium;
    /**
     * Random UUID seeded by UserProfile.initializeDefaults, read by getKey, getLocationSharingUuid
     * and getSharedLocationId.
     */
    public String deviceToken;
    /**
     * List behind getPnList, getEnabledTypes and getNotifications; seeded with the eleven values 1
     * through 11.
     */
    public RealmList<Long> goalHistory;
    /**
     * Location-sharing flag; it is separate from UserProfile.darkMode.
     */
    public boolean darkModeEnabled;
    public String primaryColor;
    /**
     * Activity type read by getActivityType, getActivityTypeId and getSelectedActivityType; seeded
     * with 1.
     */
    public long weightUnit;
    /**
     * One flag behind isDataSaverEnabled, isDataSaver and isWifiOnly; seeded false.
     */
    public boolean keepScreenOn;
    public String accentColor;
    public String textColor;
    public String soundName;
    /**
     * Holds the livestream URL for the three livestream URL getters; null until set.
     */
    public String languageCode;
    /**
     * Ghost-mode level of detail; seeded with 2.
     */
    public long showWelcome;
    public long restDays;
    /**
     * Appearance theme, seeded with 1004; notificationSound below is the map style, seeded with
     * 1003.
     */
    public long themeName;
    public long notificationSound;
    /**
     * coverUrl, maxStreak, pinned and bio hold the activity, activity-map, route and training
     * privacy values respectively, and each is seeded with 2.
     */
    public long coverUrl;
    public long maxStreak;
    public long pinned;
    public long bio;

    /**
     * Leaves every field at Java's default; the real starting values come from
     * UserProfile.initializeDefaults.
     */
    public UserSettings() {
        super();
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public long appearanceColorPrimary;
    public long appearanceColorAccent;
    public long timeFormat;
    public boolean cloudSynced;
    /**
     * The only list here with an initializer, so a new instance starts with an empty list for it,
     * and UserProfile.initializeDefaults leaves it as it is.
     */
    public RealmList<Long> locationSharingAdditionalData = new RealmList<>();

    public long getUnitDistance() {
        return snoozeMinutes;
    }

    public long getDistanceUnit() {
        return snoozeMinutes;
    }

    public long getUnitSystem() {
        return snoozeMinutes;
    }

    public long getUnitOfMeasure() {
        return snoozeMinutes;
    }

    public long getUnitSetting() {
        return snoozeMinutes;
    }

    /**
     * Returns the distance unit number, unlike UserProfile.getUnits, which returns this whole
     * settings object.
     */
    public long getUnits() {
        return snoozeMinutes;
    }

    // The distance unit that spaces the distance markers on a map.
    public long getStepSize() {
        return snoozeMinutes;
    }

    public void setUnitDistance(long value) {
        this.snoozeMinutes = value;
    }

    public void setDistanceUnit(long value) {
        this.snoozeMinutes = value;
    }

    public long getUnitSpeed() {
        return fontFamily;
    }

    public long getSpeedDisplay() {
        return fontFamily;
    }

    public long getDisplayTempo() {
        return fontFamily;
    }

    public long getPaceMode() {
        return fontFamily;
    }

    /** Speed (1) or pace (2), as the summary's charts and splits show it. */
    public long getDisplayMode() {
        return fontFamily;
    }

    public void setUnitSpeed(long value) {
        this.fontFamily = value;
    }

    public long getUnitMass() {
        return reminderHour;
    }

    public long getMassUnit() {
        return reminderHour;
    }

    public void setUnitMass(long value) {
        this.reminderHour = value;
    }

    public void setMassUnit(long value) {
        this.reminderHour = value;
    }

    public long getUnitHeight() {
        return emailPushEnabled;
    }

    public long getHeightUnit() {
        return emailPushEnabled;
    }

    public void setUnitHeight(long value) {
        this.emailPushEnabled = value;
    }

    public void setHeightUnit(long value) {
        this.emailPushEnabled = value;
    }

    public long getUnitTemperature() {
        return dailyCalorieGoal;
    }

    public long getTemperatureUnit() {
        return dailyCalorieGoal;
    }

    public void setUnitTemperature(long value) {
        this.dailyCalorieGoal = value;
    }

    public void setTemperatureUnit(long value) {
        this.dailyCalorieGoal = value;
    }

    public long getActivityType() {
        return weightUnit;
    }

    public long getActivityTypeId() {
        return weightUnit;
    }

    public long getSelectedActivityType() {
        return weightUnit;
    }

    public void setActivityType(long value) {
        this.weightUnit = value;
    }

    public void setActivityTypeId(long value) {
        this.weightUnit = value;
    }

    public long getCountdownTimer() {
        return weightLiftingGoal;
    }

    public long getCountdownSeconds() {
        return weightLiftingGoal;
    }

    public long getStartCountdown() {
        return weightLiftingGoal;
    }

    public void setCountdownTimer(long value) {
        this.weightLiftingGoal = value;
    }

    /**
     * All four warm-up getters return warmupMinutes as stored, so they always agree; it is not
     * seeded, so a new profile reports 0.
     */
    public long getWarmupTimer() {
        return warmupMinutes;
    }

    public long getWarmupDuration() {
        return warmupMinutes;
    }

    public long getWarmupSeconds() {
        return warmupMinutes;
    }

    public long getWarmup() {
        return warmupMinutes;
    }

    public void setWarmupTimer(long value) {
        this.warmupMinutes = value;
    }

    /**
     * The four cool-down getters likewise share cooldownMinutes unchanged, and it starts at 0.
     */
    public long getCooldownTimer() {
        return cooldownMinutes;
    }

    public long getCooldownDuration() {
        return cooldownMinutes;
    }

    public long getCooldownSeconds() {
        return cooldownMinutes;
    }

    public long getCooldown() {
        return cooldownMinutes;
    }

    public void setCooldownTimer(long value) {
        this.cooldownMinutes = value;
    }

    public double getDistanceTrigger() {
        return bodyFatPercent;
    }

    public double getAudioCueDistanceInterval() {
        return bodyFatPercent;
    }

    public double getTtsDistanceTrigger() {
        return bodyFatPercent;
    }

    public void setDistanceTrigger(double value) {
        this.bodyFatPercent = value;
    }

    public long getTimeTrigger() {
        return repCount;
    }

    public long getAudioCueTimeInterval() {
        return repCount;
    }

    public long getTtsTimeTrigger() {
        return repCount;
    }

    public void setTimeTrigger(long value) {
        this.repCount = value;
    }

    public double getSpeedThreshold() {
        return targetBmi;
    }

    public double getSpeedTolerance() {
        return targetBmi;
    }

    public double getTtsSpeedThreshold() {
        return targetBmi;
    }

    public void setSpeedThreshold(double value) {
        this.targetBmi = value;
    }

    public long getHrThreshold() {
        return remindersEnabled;
    }

    public long getHeartRateTolerance() {
        return remindersEnabled;
    }

    public long getTtsHrThreshold() {
        return remindersEnabled;
    }

    public void setHrThreshold(long value) {
        this.remindersEnabled = value;
    }

    public double getGhostModeDistanceThreshold() {
        return sleepHours;
    }

    public double getTtsGhostModeDistanceThreshold() {
        return sleepHours;
    }

    public void setGhostModeDistanceThreshold(double value) {
        this.sleepHours = value;
    }

    public long getGhostModeLod() {
        return showWelcome;
    }

    public long getTtsGhostModeLevelOfDetail() {
        return showWelcome;
    }

    public void setGhostModeLod(long value) {
        this.showWelcome = value;
    }

    /**
     * Training-mode level of detail stored in intervalSeconds; not seeded, so it starts at 0.
     */
    public long getTrainingModeLod() {
        return intervalSeconds;
    }

    public long getTrainingTtsLevelOfDetail() {
        return intervalSeconds;
    }

    public void setTrainingModeLod(long value) {
        this.intervalSeconds = value;
    }

    /**
     * Returns the stored list itself; setPnList replaces the reference, after which all three
     * getters return the new list.
     */
    public RealmList<Long> getPnList() {
        return goalHistory;
    }

    public RealmList<Long> getEnabledTypes() {
        return goalHistory;
    }

    public RealmList<Long> getNotifications() {
        return goalHistory;
    }

    public void setPnList(RealmList<Long> value) {
        this.goalHistory = value;
    }

    public RealmList<Long> getAudioCues() {
        return region;
    }

    public RealmList<Long> getAudioCueTypes() {
        return region;
    }

    public RealmList<Long> getTtsAudioCues() {
        return region;
    }

    /**
     * Replaces the region reference, so getAudioCueTypes and getTtsAudioCues return the new list
     * too.
     */
    public void setAudioCues(RealmList<Long> value) {
        this.region = value;
    }

    public long getPActivities() {
        return coverUrl;
    }

    public long getActivityPrivacy() {
        return coverUrl;
    }

    public long getActivitiesPrivacy() {
        return coverUrl;
    }

    public long getPrivacyActivities() {
        return coverUrl;
    }

    public long getDefaultPrivacy() {
        return coverUrl;
    }

    public void setPActivities(long value) {
        this.coverUrl = value;
    }

    public void setActivitiesPrivacy(long value) {
        this.coverUrl = value;
    }

    public long getPActivitiesMap() {
        return maxStreak;
    }

    public long getMapPrivacy() {
        return maxStreak;
    }

    public long getActivitiesMapPrivacy() {
        return maxStreak;
    }

    public long getPrivacyActivitiesMap() {
        return maxStreak;
    }

    public long getDefaultPrivacyMap() {
        return maxStreak;
    }

    public void setPActivitiesMap(long value) {
        this.maxStreak = value;
    }

    public void setActivitiesMapPrivacy(long value) {
        this.maxStreak = value;
    }

    public long getPRoutes() {
        return pinned;
    }

    public long getPrivacyRoutes() {
        return pinned;
    }

    public void setPRoutes(long value) {
        this.pinned = value;
    }

    public long getPTrainings() {
        return bio;
    }

    public long getPrivacyTrainings() {
        return bio;
    }

    public void setPTrainings(long value) {
        this.bio = value;
    }

    public boolean isAutoPause() {
        return autoPauseEnabled;
    }

    public boolean isAutoPauseEnabled() {
        return autoPauseEnabled;
    }

    public void setAutoPause(boolean value) {
        this.autoPauseEnabled = value;
    }

    public boolean isStopwatch() {
        return muted;
    }

    public boolean isIndoor() {
        return muted;
    }

    public boolean isSelectedIndoor() {
        return muted;
    }

    /**
     * Writing here also changes what isIndoor and isSelectedIndoor return, since all of them share
     * muted.
     */
    public void setStopwatch(boolean value) {
        this.muted = value;
    }

    public void setIndoor(boolean value) {
        this.muted = value;
    }

    public boolean isDataSaverEnabled() {
        return keepScreenOn;
    }

    public boolean isDataSaver() {
        return keepScreenOn;
    }

    public boolean isWifiOnly() {
        return keepScreenOn;
    }

    public void setDataSaverEnabled(boolean value) {
        this.keepScreenOn = value;
    }

    public boolean isTrainingAutoStopActivity() {
        return loopEnabled;
    }

    public boolean isAutoFinishTraining() {
        return loopEnabled;
    }

    public void setTrainingAutoStopActivity(boolean value) {
        this.loopEnabled = value;
    }

    public boolean isRouteAutoStopActivity() {
        return shuffleEnabled;
    }

    public void setRouteAutoStopActivity(boolean value) {
        this.shuffleEnabled = value;
    }

    public boolean isLivestreamEnabled() {
        return soundEnabled;
    }

    public boolean isLivestream() {
        return soundEnabled;
    }

    public void setLivestreamEnabled(boolean value) {
        this.soundEnabled = value;
    }

    public String getLivestreamUrl() {
        return languageCode;
    }

    public String getStreamUrl() {
        return languageCode;
    }

    public String getLivestreamURL() {
        return languageCode;
    }

    public void setLivestreamUrl(String value) {
        this.languageCode = value;
    }

    public void setLivestreamURL(String value) {
        this.languageCode = value;
    }

    public String getHeartRateDeviceAddress() {
        return backgroundColor;
    }

    public String getHeartRateDevice() {
        return backgroundColor;
    }

    public String getHeartRateMonitor() {
        return backgroundColor;
    }

    public void setHeartRateDeviceAddress(String value) {
        this.backgroundColor = value;
    }

    public void setHeartRateDevice(String value) {
        this.backgroundColor = value;
    }

    public String getTrainingUuid() {
        return primaryColor;
    }

    public String getSelectedTrainingUuid() {
        return primaryColor;
    }

    public void setTrainingUuid(String value) {
        this.primaryColor = value;
    }

    public void setSelectedTrainingUuid(String value) {
        this.primaryColor = value;
    }

    public String getRouteUuid() {
        return accentColor;
    }

    public String getActiveRouteId() {
        return accentColor;
    }

    public String getRouteId() {
        return accentColor;
    }

    public void setRouteUuid(String value) {
        this.accentColor = value;
    }

    public void setActiveRouteId(String value) {
        this.accentColor = value;
    }

    /**
     * Writes the same accentColor as setRouteUuid and setActiveRouteId, so getRouteUuid,
     * getActiveRouteId and getRouteId all return it.
     */
    public void setRouteTarget(String value) {
        this.accentColor = value;
    }

    public String getShoesUuid() {
        return textColor;
    }

    public String getDefaultShoesUuid() {
        return textColor;
    }

    public void setShoesUuid(String value) {
        this.textColor = value;
    }

    public void setDefaultShoesUuid(String value) {
        this.textColor = value;
    }

    public String getGhostActivityUuid() {
        return soundName;
    }

    public String getGhostUuid() {
        return soundName;
    }

    public void setGhostActivityUuid(String value) {
        this.soundName = value;
    }

    public void setGhostUuid(String value) {
        this.soundName = value;
    }

    /**
     * The three unsaved-changes getters and the three setters below all share vibrationEnabled.
     */
    public boolean isUnsavedChangesDialogDisabled() {
        return vibrationEnabled;
    }

    public boolean isUnsavedChangesDialogHidden() {
        return vibrationEnabled;
    }

    public boolean isDoNotShowAgainQuitWithoutSaving() {
        return vibrationEnabled;
    }

    public void setUnsavedChangesDialogDisabled(boolean value) {
        this.vibrationEnabled = value;
    }

    public void setUnsavedChangesDialogHidden(boolean value) {
        this.vibrationEnabled = value;
    }

    public void setDoNotShowAgainQuitWithoutSaving(boolean value) {
        this.vibrationEnabled = value;
    }

    public boolean isDoNotShowAgainReleaseNotes() {
        return showTimer;
    }

    public void setDoNotShowAgainReleaseNotes(boolean value) {
        this.showTimer = value;
    }

    public boolean isDoNotShowAgainShareActivity() {
        return premium;
    }

    public void setDoNotShowAgainShareActivity(boolean value) {
        this.premium = value;
    }

    public boolean isLocationSharing() {
        return darkModeEnabled;
    }

    public boolean isLocationSharingEnabled() {
        return darkModeEnabled;
    }

    public void setLocationSharing(boolean value) {
        this.darkModeEnabled = value;
    }

    public void setLocationSharingActive(boolean value) {
        this.darkModeEnabled = value;
    }

    public String getLocationSharingUuid() {
        return deviceToken;
    }

    public String getSharedLocationId() {
        return deviceToken;
    }

    /**
     * Reads backgroundColor, the heart-rate device field, not deviceToken; getKey is the accessor
     * that returns deviceToken.
     */
    public String getDeviceId() {
        return backgroundColor;
    }

    public String getKey() {
        return deviceToken;
    }

    public void setKey(String value) {
        this.deviceToken = value;
    }

    public long getAppearanceTheme() {
        return themeName;
    }

    public void setAppearanceTheme(long value) {
        this.themeName = value;
    }

    public long getAppearanceMapStyle() {
        return notificationSound;
    }

    public long getMapStyleId() {
        return notificationSound;
    }

    public long getMapStyle() {
        return notificationSound;
    }

    public long getStyle() {
        return notificationSound;
    }

    public void setAppearanceMapStyle(long value) {
        this.notificationSound = value;
    }

    public long getAppearanceColorPrimary() {
        return appearanceColorPrimary;
    }

    public void setAppearanceColorPrimary(long value) {
        this.appearanceColorPrimary = value;
    }

    public long getAppearanceColorAccent() {
        return appearanceColorAccent;
    }

    public void setAppearanceColorAccent(long value) {
        this.appearanceColorAccent = value;
    }

    public long getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(long value) {
        this.timeFormat = value;
    }

    /**
     * Not touched by UserProfile.initializeDefaults, so it reads false until set.
     */
    public boolean isCloudSynced() {
        return cloudSynced;
    }

    public void setCloudSynced(boolean value) {
        this.cloudSynced = value;
    }

    /**
     * Returns the same list reference as getSharedMetrics.
     */
    public RealmList<Long> getLocationSharingAdditionalData() {
        return locationSharingAdditionalData;
    }

    public void setLocationSharingAdditionalData(RealmList<Long> value) {
        this.locationSharingAdditionalData = value;
    }

    public RealmList<Long> getSharedMetrics() {
        return locationSharingAdditionalData;
    }

    /**
     * Replaces the list reference, so the initializer's empty list is dropped and
     * getLocationSharingAdditionalData returns the new one; passing null makes both getters return
     * null.
     */
    public void setSharedMetrics(RealmList<Long> value) {
        this.locationSharingAdditionalData = value;
    }
}
