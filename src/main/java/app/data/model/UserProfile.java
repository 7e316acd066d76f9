package app.data.model;

import android.content.Context;

import com.nortalia.android.R;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

/**
 * Realm-stored user profile. The boxed numeric fields can hold null for unset values, while
 * primitive fields start at zero or false.
 */
public class UserProfile extends RealmObject {

    public String displayName;
    public String username;
    public String email;
    public String phoneNumber;
    public String bio;
    public String timezone;
    public String uuid;
    public boolean synced;
    public long syncedAt;
    public boolean premium;
    public String authToken;
    public String language;
    public boolean darkMode;
    public boolean notificationsOn;
    public long createdAt;
    public long lastSeenAt;
    public long lastLoginAt;
    public RunActivity avatar;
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
    public UserSettings settings;
    public RealmList<UserAccount> badges;
    public RealmList<Attachment> measurements;
    public RealmList<Card> workouts;
    public RealmList<Folder> exercises;
    public RealmList<Post> reminders;
    public RealmList<SyncRecord> friends;
    public RealmList<Playlist> achievements;
    public RealmList<Profile> photos;
    public RealmList<String> tags;
    public RealmList<Checkpoint> sessions;
    public RealmList<Album> notes;

    /**
     * Realm needs a public no-argument constructor to create instances.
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
        // Call this only on a fresh profile. Every call makes new uuid, authToken and deviceToken
        // values and replaces the settings, avatar and every list, which drops their earlier
        // contents. For a profile Realm already manages, the call must run inside a write
        // transaction.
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

        settings = new UserSettings();
        // This local shadows the field but points to the same object, so the writes below go to
        // this.settings.
        UserSettings settings = this.settings;
        settings.weightLiftingGoal = 5L;
        settings.bodyFatPercent = 1.0;
        settings.snoozeMinutes = 1L;
        settings.fontFamily = 1L;
        settings.reminderHour = 1L;
        settings.emailPushEnabled = 1L;
        settings.dailyCalorieGoal = 1L;
        settings.recentWorkoutIds = new RealmList<>();
        settings.targetBmi = 0.0;
        settings.remindersEnabled = 0L;
        settings.weightUnit = 1L;
        settings.keepScreenOn = false;
        settings.repCount = 0L;
        settings.pauseSeconds = 0L;
        settings.deviceToken = UUID.randomUUID().toString();
        settings.goalHistory = new RealmList<>();
        // goalHistory starts as 1 through 11 in ascending order, which the list keeps.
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
        settings.region = new RealmList<>();
        // region starts as 1 through 5 in the same way.
        settings.region.add(1L);
        settings.region.add(2L);
        settings.region.add(3L);
        settings.region.add(4L);
        settings.region.add(5L);
        settings.coverUrl = 2L;
        settings.maxStreak = 2L;
        settings.pinned = 2L;
        settings.bio = 2L;
        settings.showWelcome = 2L;
        settings.restDays = 0L;
        settings.themeName = 1004L;
        settings.notificationSound = 1003L;

        badges = new RealmList<>();
        measurements = new RealmList<>();
        workouts = new RealmList<>();
        exercises = new RealmList<>();

        darkMode = false;

        // Výchozí profilový obrázek
        RunActivity avatar = new RunActivity();
        avatar.elapsedSeconds = 1L;
        // The host string is the format argument of the URL resource, so the default picture URL
        // follows whatever host the resources give. The context must not be null.
        avatar.trailEnd = context.getString(
            R.string.url_default_profile_picture,
            context.getString(R.string.host)
        );
        avatar.dirty = true;
        this.avatar = avatar;
    }
}
