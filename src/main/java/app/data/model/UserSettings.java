package app.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Settings kept with a UserProfile. Fields that are never set keep Java defaults of zero, false or
 * null. UserProfile.initializeDefaults fills most of them, but not the colour, sound or language
 * strings.
 */
public class UserSettings extends RealmObject {

    public String backgroundColor;
    public long weightLiftingGoal;
    public double bodyFatPercent;
    public RealmList<Long> recentWorkoutIds;
    public RealmList<Long> region;
    public double targetBmi;
    public long remindersEnabled;
    public long snoozeMinutes;
    public long fontFamily;
    public long reminderHour;
    public long emailPushEnabled;
    public long dailyCalorieGoal;
    public long repCount;
    public long pauseSeconds;
    public double sleepHours;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean loopEnabled;
    public boolean autoPauseEnabled;
    public boolean shuffleEnabled;
    public boolean showTimer;
    public boolean muted;
    public long warmupMinutes;
    public long cooldownMinutes;
    public long intervalSeconds;
    public boolean premium;
    public String deviceToken;
    public RealmList<Long> goalHistory;
    public boolean darkModeEnabled;
    public String primaryColor;
    public long weightUnit;
    public boolean keepScreenOn;
    public String accentColor;
    public String textColor;
    public String soundName;
    public String languageCode;
    public long showWelcome;
    public long restDays;
    public long themeName;
    public long notificationSound;
    public long coverUrl;
    public long maxStreak;
    public long pinned;
    public long bio;

    /**
     * Realm needs this public no-argument constructor.
     */
    public UserSettings() {
        super();
    }
}
