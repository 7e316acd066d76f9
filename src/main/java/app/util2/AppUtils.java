/*
 * Static helpers shared across screens: duration, distance, speed and pace formatting,
 * calendar-period bounds in epoch milliseconds, keyboard and focus handling, device checks,
 * permission requests and opening Realm databases. appContext must be assigned before the
 * formatters run; formatDuration throws a RuntimeException when it is null. Realm access uses
 * lazily built configurations: one admin configuration kept in adminRealmConfig, and one per
 * signed-in user cached in realmConfigCache. Each opened Realm is handed to the caller to close.
 * The live-pace methods keep their search positions in a caller-owned IntPair between calls.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nortalia.android.R;
import com.nortalia.android.realm.AdminModule;
import com.nortalia.android.realm.Module;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.listeners.RealmQueryFactory;
import model.AdminMigration;
import app.data.model.LivestreamSettings;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import model.UserMigration;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.model2.IntPair;
import com.google.firebase.auth.FirebaseUser;

public final class AppUtils {

    /**
     * Read by formatDuration and by the unit-label branches of the distance and speed formatters,
     * so it has to be set before any of them run.
     */
    public static Context appContext;
    /**
     * Maps each user's f() value to the RealmConfiguration built for it; in this class it is read
     * and written only inside the synchronized block of getUserRealm.
     */
    public static Map<String, RealmConfiguration> realmConfigCache = new HashMap<>();


    /**
     * Default digit style with no unit labels, e.g. 125 gives "2:05".
     */
    public static String formatDuration(long durationSeconds) {
        return formatDuration(durationSeconds, false, false, false);
    }


    // omitZeroParts leaves out trailing zero parts, fullNameUnits spells the units out, shortUnits uses h/m/s
    public static String formatDuration(long durationSeconds, boolean omitZeroParts, boolean fullNameUnits, boolean shortUnits) {
        // The check runs before any branch, so even the plain digit style needs appContext set.
        if (appContext == null) {
            throw new RuntimeException("context is not initialize");
        }
        String separator = ":";
        String secondsFormat;
        String hourFormat;
        String singleMinuteFormat;
        String singleSecondFormat;
        String minutesFormat;
        String hoursFormat;
        // fullNameUnits wins when both flags are true; full names are joined with spaces instead
        // of colons, and the singular format is chosen for a part equal to 1.
        if (fullNameUnits) {
            secondsFormat = "%d " + appContext.getString(R.string.fullname_unit_time_seconds);
            minutesFormat = "%d " + appContext.getString(R.string.fullname_unit_time_minutes);
            hoursFormat = "%d " + appContext.getString(R.string.fullname_unit_time_hours);
            singleSecondFormat = "%d " + appContext.getString(R.string.fullname_unit_time_second);
            singleMinuteFormat = "%d " + appContext.getString(R.string.fullname_unit_time_minute);
            hourFormat = "%d " + appContext.getString(R.string.fullname_unit_time_hour);
            separator = " ";
        } else if (shortUnits) {
            secondsFormat = "%ds";
            hourFormat = "%dh";
            singleSecondFormat = "%ds";
            minutesFormat = "%dm";
            singleMinuteFormat = "%dm";
            hoursFormat = "%dh";
        } else {
            // In the digit style, padding depends on the larger parts: seconds get two digits only
            // when there is at least one minute, and minutes only when there is at least one hour.
            // So 45 gives "45", 125 gives "2:05" and 3725 gives "1:02:05".
            singleSecondFormat = TimeUnit.SECONDS.toMinutes(durationSeconds) == 0 ? "%d" : "%02d";
            minutesFormat = TimeUnit.SECONDS.toHours(durationSeconds) == 0 ? "%d" : "%02d";
            singleMinuteFormat = minutesFormat;
            hoursFormat = "%d";
            hourFormat = "%d";
            secondsFormat = singleSecondFormat;
        }

        // Negative durations skip both early branches and go through the hour arithmetic below.
        if (durationSeconds >= 0 && durationSeconds < 60) {
            String format = durationSeconds == 1 ? singleSecondFormat : secondsFormat;
            return String.format(Locale.US, format, durationSeconds);
        }

        if (durationSeconds >= 60 && durationSeconds < 3600) {
            long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
            long seconds = durationSeconds - TimeUnit.MINUTES.toSeconds(minutes);
            if (seconds == 1) {
                secondsFormat = singleSecondFormat;
            }
            if (minutes == 1) {
                minutesFormat = singleMinuteFormat;
            }
            // omitZeroParts drops a zero seconds part: in the short style 120 gives "2m" instead
            // of "2m:0s".
            if (omitZeroParts && seconds == 0) {
                return String.format(Locale.US, minutesFormat, minutes);
            }
            return String.format(Locale.US, minutesFormat + separator + secondsFormat, minutes, seconds);
        }

        // Hours are not capped, so 90000 seconds gives 25 hours; minutes and seconds are what
        // remains after whole hours and minutes.
        long hours = TimeUnit.SECONDS.toHours(durationSeconds);
        long totalMinutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
        long minutes = totalMinutes - TimeUnit.HOURS.toMinutes(hours);
        long seconds = durationSeconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        if (seconds == 1) {
            secondsFormat = singleSecondFormat;
        }
        if (minutes == 1) {
            minutesFormat = singleMinuteFormat;
        }
        // hourFormat starts as the singular form and is swapped for the plural one unless there is
        // exactly one hour; outside the full-name style both forms are identical.
        if (hours != 1) {
            hourFormat = hoursFormat;
        }
        // With omitZeroParts, 3600 keeps only the hour part and 3660 drops only the seconds. In
        // the short style these give "1h" and "1h:1m", because the separator stays a colon unless
        // full unit names are used.
        if (omitZeroParts && minutes == 0 && seconds == 0) {
            return String.format(Locale.US, hourFormat, hours);
        }
        if (omitZeroParts && seconds == 0) {
            return String.format(Locale.US, hourFormat + separator + minutesFormat, hours, minutes);
        }
        return String.format(Locale.US, hourFormat + separator + minutesFormat + separator + secondsFormat,
                             hours, minutes, seconds);
    }


    /**
     * Last millisecond of the day nthDayAgo days back in the system default zone: the next day's
     * midnight minus 1, so 0 gives the end of today.
     */
    public static long endOfDayMillis(int nthDayAgo) {
        return ZonedDateTime.now()
                            .minus(nthDayAgo, ChronoUnit.DAYS)
                            .plus(1, ChronoUnit.DAYS)
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli() - 1;
    }


    /**
     * Midnight starting the day nthDayAgo days back, in the system default zone; together with
     * endOfDayMillis it bounds one whole day.
     */
    public static long startOfDayMillis(int nthDayAgo) {
        return ZonedDateTime.now()
                            .minus(nthDayAgo, ChronoUnit.DAYS)
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli();
    }


    /**
     * Acts only on ACTION_DOWN and only when the focused view is an EditText. A press whose raw
     * coordinates fall outside that field's visible rectangle clears its focus and hides the
     * keyboard.
     */
    public static void clearFocusOnOutsideTouch(Activity activity, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = activity.getCurrentFocus();

            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    hideKeyboard(view);
                }
            }
        }
    }


    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     * True when the device declares either classic Bluetooth or Bluetooth Low Energy.
     */
    public static boolean hasBluetoothFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
               || context.getPackageManager()
                         .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * False when there is no BluetoothManager or no adapter; otherwise it reports whether the
     * adapter is switched on.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }


    /**
     * Goes through the application context; true only when an active network exists and reports
     * that it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                                                                               .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Rounds half up to decimalPlace digits and throws IllegalArgumentException for a negative
     * count. BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 becomes
     * 2.68. Halves round away from zero, so -2.5 with 0 places gives -3.0.
     */
    public static double roundTo(double value, int decimalPlace) {
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }


    /**
     * Returns true only when storage read, storage write and camera permissions are all granted.
     * If any is missing, all three are requested together and false is returned; the result
     * arrives in the activity's permission callback with requestCode.
     */
    public static boolean requestMediaPermissions(Activity activity, int requestCode) {
        int readStoragePermissionState = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermissionState = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int accessCameraPermissionState = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (readStoragePermissionState != PackageManager.PERMISSION_GRANTED
            || writeStoragePermissionState != PackageManager.PERMISSION_GRANTED
            || accessCameraPermissionState != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            activity.requestPermissions(permissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Linear search from indexStart for the first element strictly greater than time. For [10, 20,
     * 30] from 0, time 15 gives 1 and time 20 gives 2. When nothing qualifies, including when
     * indexStart is at or past the end, it returns 0.
     */
    public static int findSplitIndex(int indexStart, List<Long> chunkDistances, double time) {
        for (int i = indexStart; i < chunkDistances.size(); i++) {
            if (chunkDistances.get(i) > time) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Opens the admin Realm, building its configuration on first use and reusing adminRealmConfig
     * afterwards. Before returning, it runs a LivestreamSettings query; when that query's h()
     * yields null, a new LivestreamSettings is passed to W between a() and i(). The Realm comes
     * back open for the caller to close.
     */
    public static Realm getAdminRealm() {
        if (adminRealmConfig == null) {
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            builder.name("admin.realm");
            builder.c(new AdminModule());
            builder.allowWritesOnUiThread(true);
            builder.allowQueryOnUiThread(true);
            builder.d(0L);
            builder.migration(new AdminMigration(0));
            adminRealmConfig = builder.b();
        }

        Realm realm = Realm.getInstance(adminRealmConfig);

        realm.d();
        if (new RealmQuery<>(realm, LivestreamSettings.class).h() == null) {
            LivestreamSettings livestreamSettings = new LivestreamSettings();
            realm.a();
            realm.W(livestreamSettings);
            realm.i();
        }

        return realm;
    }

    /**
     * Depth-first walk that appends each TextView below viewGroup, subclasses such as EditText and
     * Button included, to textViews in child order. The same list is returned, so results can
     * build up across calls.
     */
    public static List<TextView> collectTextViews(ViewGroup viewGroup, List<TextView> textViews) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView) {
                textViews.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                collectTextViews((ViewGroup) child, textViews);
            }
        }

        return textViews;
    }


    /**
     * Uses the user FirebaseAuth currently reports as signed in; null when nobody is signed in or
     * realm is null.
     */
    public static UserProfile getCurrentUserProfile(Realm realm) {
        return findUserProfile(FirebaseAuth.getInstance().getCurrentUser(), realm);
    }


    /**
     * Null user or realm gives null; otherwise UserProfile is filtered on the "id" field against
     * the user's f() value, and the query's h() result is returned.
     */
    public static UserProfile findUserProfile(FirebaseUser user, Realm userRealm) {
        if (user == null || userRealm == null) {
            return null;
        }

        RealmQuery<UserProfile> query = RealmQueryFactory.createQuery(userRealm, userRealm, UserProfile.class);
        query.f("id", user.f());
        UserProfile profile = query.h();
        return profile;
    }


    /**
     * Two decimals, truncated, with no unit label; the unit codes are handled as in
     * formatDistanceWithUnit.
     */
    public static String formatDistance(long unit, double distanceMeters) {
        return formatDistanceWithUnit(unit, distanceMeters, 2, false, false);
    }


    public static String formatDistanceWithUnit(long unit, double distanceMeters, int decimalPlaces, boolean withUnit, boolean fullNameUnit) {
        // Unit code 0 leaves the value in metres, any other code converts it to kilometres, and
        // code 2 then converts it to miles.
        if (unit != 0) {
            distanceMeters /= 1e3;
        }
        if (unit == 2) {
            // convert km to miles
            distanceMeters = distanceMeters / 1.609344;
        }

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(decimalPlaces);
        nf.setMinimumFractionDigits(decimalPlaces);
        // Digits are cut, not rounded, and grouped US style: 1,234,567 m with code 1 gives
        // "1,234.56", and 5000 m with code 2 gives "3.10" from 3.1069.
        nf.setRoundingMode(RoundingMode.DOWN);

        String text = nf.format(distanceMeters);
        // A label is appended only for codes 1 and 2, and this step reads appContext.
        if (withUnit) {
            if (unit == 1) {
                if (fullNameUnit) {
                    text = text + " " + appContext.getString(R.string.fullname_unit_distance_kilometers);
                } else {
                    text = text + " " + appContext.getString(R.string.unit_distance_km);
                }

            } else if (unit == 2) {
                if (fullNameUnit) {
                    text = text + " " + appContext.getString(R.string.fullname_unit_distance_miles);
                } else {
                    text = text + " " + appContext.getString(R.string.unit_distance_miles);
                }
            }
        }

        return text;
    }


    /**
     * viewMode 0 formats the value as given with one decimal, dividing it by 1.609344 only for
     * unit code 2 and with no metres-to-kilometres step. viewMode 1 treats the value as
     * milliseconds and returns formatDuration of the whole seconds. Any other mode returns null.
     */
    public static String formatDistanceOrTime(long viewMode, long unit, double distanceMeters, boolean withUnit) {
        String value = null;

        if (viewMode == 0) {
            if (unit == 2) {
                distanceMeters = distanceMeters / 1.609344;
            }

            value = String.format(Locale.US, "%.1f", distanceMeters);
            if (withUnit) {
                if (unit == 1) {
                    value = value + " " + appContext.getString(R.string.unit_distance_km);
                } else if (unit == 2) {
                    value = value + " " + appContext.getString(R.string.unit_distance_miles);
                }
            }
        } else if (viewMode == 1) {
            // The cast applies before the division, so the division is integer: 125500.7 becomes
            // 125 seconds, shown as "2:05".
            value = formatDuration((long) distanceMeters / 1000);
        }

        return value;
    }


    /**
     * Sums Location.distanceBetween results in metres between consecutive trackpoints. Sessions
     * whose type is not 0 add nothing and reset the previous point, so no distance is counted
     * across them. The first point after a reset is only remembered.
     */
    public static double computeTotalDistance(SyncRecord activity) {
        double totalDistanceMeter = 0.0;
        // -1.0 in either coordinate means there is no previous point yet.
        double lastLat = -1.0;
        double lastLng = -1.0;

        for (WorkoutSession session : activity.getSessions()) {
            if (session.getType() != 0) {
                // a skipped session breaks the track
                lastLat = -1.0;
                lastLng = -1.0;
                continue;
            }
            for (Viewport trackpoint : session.getTrackpoints()) {
                if (lastLat != -1 && lastLng != -1) {
                    // distanceBetween can also write bearings after the distance, hence three
                    // slots; only element 0, the distance, is added.
                    float[] distances = new float[3];

                    Location.distanceBetween(lastLng, lastLat,
                                             trackpoint.getLatitude(),
                                             trackpoint.getLongitude(),
                                             distances);

                    totalDistanceMeter += distances[0];
                }
                // lastLng holds the previous latitude and lastLat the previous longitude;
                // distanceBetween receives them in that order, so both points are passed latitude
                // first.
                lastLng = trackpoint.getLatitude();
                lastLat = trackpoint.getLongitude();
            }
        }

        return totalDistanceMeter;
    }


    /**
     * Midnight on the first day of the month nthMonthAgo months back, in the system default zone.
     */
    public static long startOfMonthMillis(int nthMonthAgo) {
        return ZonedDateTime.now()
                            .minus(nthMonthAgo, ChronoUnit.MONTHS)
                            .with(TemporalAdjusters.firstDayOfMonth())
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli();
    }


    /**
     * Monday midnight of the week nthWeekAgo weeks back; previousOrSame keeps the current day when
     * it is already a Monday.
     */
    public static long startOfWeekMillis(int nthWeekAgo) {
        return ZonedDateTime.now()
                            .minus(nthWeekAgo, ChronoUnit.WEEKS)
                            .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli();
    }


    public static long startOfYearMillis(int nthYearAgo) {
        return ZonedDateTime.now()
                            .minus(nthYearAgo, ChronoUnit.YEARS)
                            .with(TemporalAdjusters.firstDayOfYear())
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli();
    }


    /**
     * Null for either null argument; otherwise the profile's accounts are filtered on the "id"
     * field and the query's h() result is returned.
     */
    public static UserAccount findRecordById(UserProfile currentProfile, String modifiedEntryId) {
        if (currentProfile == null || modifiedEntryId == null) {
            return null;
        }

        RealmQuery<UserAccount> getAccountQuery = currentProfile.getAccounts().q();
        getAccountQuery.f("id", modifiedEntryId);
        return getAccountQuery.h();
    }


    /**
     * Each part is zero-padded to at least two digits and hours are never capped: 3725 gives
     * "01:02:05" and 360000 gives "100:00:00".
     */
    public static String formatHms(long durationSeconds) {
        long hours = TimeUnit.SECONDS.toHours(durationSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds - TimeUnit.HOURS.toSeconds(hours));
        long seconds = TimeUnit.SECONDS.toSeconds(durationSeconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes));

        DecimalFormat twoDigitFormatter = new DecimalFormat("00");
        return twoDigitFormatter.format(hours) + ":" + twoDigitFormatter.format(minutes) + ":" + twoDigitFormatter.format(seconds);
    }


    /**
     * Last millisecond of the month nthMonthAgo months back: midnight on the first of the next
     * month minus 1.
     */
    public static long endOfMonthMillis(int nthMonthAgo) {
        return ZonedDateTime.now()
                            .minus(nthMonthAgo, ChronoUnit.MONTHS)
                            .with(TemporalAdjusters.firstDayOfNextMonth())
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli() - 1;
    }


    /**
     * next(MONDAY) is strictly later, so on a Monday this still closes the week that starts that
     * day, matching startOfWeekMillis. The result is one millisecond before the following Monday's
     * midnight.
     */
    public static long endOfWeekMillis(int nthWeekAgo) {
        return ZonedDateTime.now()
                            .minus(nthWeekAgo, ChronoUnit.WEEKS)
                            .with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli() - 1;
    }


    public static long endOfYearMillis(int nthYearAgo) {
        return ZonedDateTime.now()
                            .minus(nthYearAgo, ChronoUnit.YEARS)
                            .with(TemporalAdjusters.firstDayOfNextYear())
                            .withHour(0)
                            .withMinute(0)
                            .withSecond(0)
                            .withNano(0)
                            .toInstant()
                            .toEpochMilli() - 1;
    }


    /**
     * Minutes are not folded into hours: 3725 gives "62:05".
     */
    public static String formatMinSec(long durationSeconds) {
        long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
        long seconds = durationSeconds - TimeUnit.MINUTES.toSeconds(minutes);

        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Prefers the avatar's local file when its path is set and the file exists, then the avatar
     * URL. Failing both, it returns O() of the signed-in FirebaseUser, or null when nobody is
     * signed in.
     */
    public static Uri getAvatarUri(UserProfile userProfile) {
        if (userProfile.getAvatar() != null) {

            if (userProfile.getAvatar()
                           .getLocalPath() != null) {
                File photo = new File(userProfile.getAvatar()
                                                 .getLocalPath());
                if (photo.exists()) {
                    return Uri.fromFile(photo);
                }
            }

            if (userProfile.getAvatar()
                           .getUrl() != null) {
                return Uri.parse(userProfile.getAvatar()
                                            .getUrl());
            }
        }

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            return firebaseUser.O();
        }

        return null;
    }


    public static Realm getCurrentUserRealm() {
        return getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Built once by getAdminRealm and reused for each later admin Realm.
     */
    public static RealmConfiguration adminRealmConfig;

    /**
     * Null user gives null. Otherwise it opens a Realm whose configuration is built once per f()
     * value, named after it with a ".realm" suffix and cached.
     */
    public static Realm getUserRealm(FirebaseUser firebaseUser) {
        if (firebaseUser == null) {
            return null;
        }

        RealmConfiguration userRealmConfig;

        // The lock covers the lookup and insertion in the plain HashMap, so simultaneous first
        // calls for one user build a single configuration; the Realm itself is opened outside the
        // lock.
        synchronized (AppUtils.class) {
            userRealmConfig = realmConfigCache.get(firebaseUser.f());
            if (userRealmConfig == null) {
                RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
                String fileName = firebaseUser.f() + ".realm";
                if (fileName == null || fileName.isEmpty()) {
                    throw new IllegalArgumentException("A non-empty filename must be provided");
                }
                builder.name(fileName);
                builder.c(new Module());
                builder.allowWritesOnUiThread(true);
                builder.allowQueryOnUiThread(true);
                builder.d(6L);
                builder.migration(new UserMigration(0));
                userRealmConfig = builder.b();
                realmConfigCache.put(firebaseUser.f(), userRealmConfig);
            }
        }

        return Realm.getInstance(userRealmConfig);
    }


    /**
     * Uses one strategy that matches fields declared by io.realm.RealmObject and returns false for every
     * class.
     */
    public static com.google.gson.Gson createRealmExcludeFilter() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        com.google.gson.ExclusionStrategy[] strategies = new com.google.gson.ExclusionStrategy[1];
        // skips the fields declared by the realm base class
        com.google.gson.ExclusionStrategy realmFieldStrategy = new com.google.gson.ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(com.google.gson.FieldAttributes propertyDescriptor) {
                // Only the declaring class is compared, so fields a model declares itself are kept
                // and only fields declared on RealmObject are skipped.
                Class<?> declaringClass = propertyDescriptor.getDeclaringClass();
                return declaringClass
                            .equals(io.realm.RealmObject.class);
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        };
        strategies[0] = realmFieldStrategy;
        // setExclusionStrategies applies the strategy to both serialization and deserialization.
        for (int i = 0; i < 1; i++) {
            builder.setExclusionStrategies(strategies[i]);
        }
        return builder.create();
    }


    // pace over the trailing window, with the distance at the window start interpolated between samples
    public static double computePace(List<Double> chunkDistances, List<Long> durationTimes, long distanceMeter, IntPair movingLengthIndexPair, boolean toLeftHandSide) {
        // Both lists must be non-empty and aligned index by index, with running totals whose last
        // entries are the overall distance and time. distanceMeter is the window length in the
        // same units as durationTimes.
        double totalDistanceMeter = chunkDistances.get(chunkDistances.size() - 1);
        long totalDuration = durationTimes.get(durationTimes.size() - 1);

        // A recording no longer than the window returns the whole-run average instead.
        if (totalDuration <= distanceMeter) {
            return totalDistanceMeter / totalDuration * 60.0 * 60.0;
        }

        double movingLength = totalDuration - distanceMeter;
        int movingLengthIndex;

        // The left and right windows keep separate search positions in offsetY and offsetX. Each
        // call stores its index there so the next call resumes from it, and the 0 returned when
        // nothing is found restarts the search.
        if (toLeftHandSide) {
            movingLengthIndex = findSplitIndex(movingLengthIndexPair.offsetY, durationTimes, movingLength);
            movingLengthIndexPair.offsetY = movingLengthIndex;

        } else {
            movingLengthIndex = findSplitIndex(movingLengthIndexPair.offsetX, durationTimes, movingLength);
            movingLengthIndexPair.offsetX = movingLengthIndex;
        }

        double lengthAtStartMeter = .0;
        long startingTime = 0;

        // At index 0 the window starts before the first sample, so the interpolation runs from
        // distance 0 at time 0.
        if (movingLengthIndex - 1 >= 0) {
            lengthAtStartMeter = chunkDistances.get(movingLengthIndex - 1);
            startingTime = durationTimes.get(movingLengthIndex - 1);
        }

        double lengthAtEndMeter = chunkDistances.get(movingLengthIndex);
        long endingTime = durationTimes.get(movingLengthIndex);

        double durationAfterSlice = movingLength - startingTime;
        double intervalLength = endingTime - startingTime;

        // Linear interpolation gives the distance at the window start. With times 10000 to 70000
        // in steps of 10000, distances 30 to 210 in steps of 30 and a 15000 window, the start
        // 55000 lands at index 5. The distance there is 150 + 5000 / 10000 × 30 = 165, leaving 210
        // - 165 = 45.
        double movingDistanceMeter = totalDistanceMeter - (lengthAtStartMeter + durationAfterSlice / intervalLength * (lengthAtEndMeter - lengthAtStartMeter));

        // Window distance over window length times 3600: 45 / 15000 × 3600 = 10.8, which is km/h
        // when distances are metres and times milliseconds.
        return movingDistanceMeter / distanceMeter * 60.0 * 60.0;
    }


    /**
     * Computes a 60000 window with the left position and a 15000 window with the right one over
     * the same lists. If either result is below 1.0 the answer is 0.0, so little recent distance
     * zeroes it even when the longer window still shows movement. Otherwise the longer-window
     * value is returned.
     */
    public static double computeSmoothedPace(IntPair movingPair, List<Double> distanceMetersByInterval, List<Long> realtimeByInterval) {
        double paceSecPerHour1 = AppUtils.computePace(distanceMetersByInterval, realtimeByInterval, 60000, movingPair, true);
        double paceSecPerHour2 = AppUtils.computePace(distanceMetersByInterval, realtimeByInterval, 15000, movingPair, false);

        if (paceSecPerHour2 < 1.0 || paceSecPerHour1 < 1.0) {
            return 0.0;
        }

        return paceSecPerHour1;
    }


    /**
     * Code 0 formats a km/h speed with one decimal, converted to mph for unit code 2, so 12.96
     * gives "8.1". Code 1 truncates the value to a whole heart rate, so 142.9 gives "142". Other
     * codes return null. Speed labels are added only for unit codes 1 and 2 when useUnit is set.
     */
    public static String formatSpeed(long unitOrHeartrate, long unitIndex, double value, boolean useUnit) {
        String speedText = null;

        if (unitOrHeartrate == 0) {

            if (unitIndex == 2) {
                // convert km/h to mph
                value = value / 1.609344;
            }

            speedText = String.format(Locale.US, "%.1f", value);
            if (useUnit) {
                if (unitIndex == 1) {
                    speedText = speedText + " " + appContext.getString(R.string.unit_speed_km_h);
                } else if (unitIndex == 2) {
                    speedText = speedText + " " + appContext.getString(R.string.unit_speed_mph);
                }
            }
        } else if (unitOrHeartrate == 1) {
            speedText = String.valueOf((int) value);

            if (useUnit) {
                speedText = speedText + " " + appContext.getString(R.string.unit_heart_rate);
            }
        }

        return speedText;
    }


    /**
     * Lets a styled string resource take format arguments while keeping its styling: the resource
     * text is turned into HTML, String.format fills the placeholders, and the HTML is parsed back
     * into spans.
     */
    public static CharSequence formatHtmlString(Context context, int formatResId, Object... values) {
        for (int i = 0; i < values.length; i++) {
            // String arguments are HTML-escaped in place in the varargs array, so characters like
            // < and & appear as text rather than being read as markup; other argument types pass
            // through unchanged.
            values[i] = values[i] instanceof String ? TextUtils.htmlEncode((String) values[i]) : values[i];
        }

        Spanned temp = new SpannedString(context.getText(formatResId));
        // This String.format uses the default locale, so numeric arguments follow the device's
        // number style.
        return Html.fromHtml(String.format(Html.toHtml(temp, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL), values), Html.FROM_HTML_MODE_LEGACY);
    }

    // Names under which callers in other files call the same members.
    public static String formatDurationWithUnits(long durationSeconds) {
        return AppUtils.formatDuration(durationSeconds);
    }

    public static String formatDurationWithUnits(long durationSeconds, boolean omitZeroParts, boolean fullNameUnits, boolean shortUnits) {
        return AppUtils.formatDuration(durationSeconds, omitZeroParts, fullNameUnits, shortUnits);
    }

    public static UserProfile getUserProfile(Realm realm) {
        return AppUtils.getCurrentUserProfile(realm);
    }

    public static Realm openUserRealm() {
        return AppUtils.getCurrentUserRealm();
    }

    public static double round(double value, int decimalPlace) {
        return AppUtils.roundTo(value, decimalPlace);
    }

    public static long dayStartMillis(int nthDayAgo) {
        return AppUtils.startOfDayMillis(nthDayAgo);
    }

    public static long dayEndMillis(int nthDayAgo) {
        return AppUtils.endOfDayMillis(nthDayAgo);
    }

    public static long monthStartMillis(int nthMonthAgo) {
        return AppUtils.startOfMonthMillis(nthMonthAgo);
    }

    public static long monthEndMillis(int nthMonthAgo) {
        return AppUtils.endOfMonthMillis(nthMonthAgo);
    }

    public static long yearStartMillis(int nthYearAgo) {
        return AppUtils.startOfYearMillis(nthYearAgo);
    }

    public static long yearEndMillis(int nthYearAgo) {
        return AppUtils.endOfYearMillis(nthYearAgo);
    }

    public static long weekStartMillis(int nthWeekAgo) {
        return AppUtils.startOfWeekMillis(nthWeekAgo);
    }

    public static long weekEndMillis(int nthWeekAgo) {
        return AppUtils.endOfWeekMillis(nthWeekAgo);
    }

    public static CharSequence formatString(Context context, int formatResId, Object... values) {
        return AppUtils.formatHtmlString(context, formatResId, values);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkConnected(context);
    }

    public static Uri getProfilePictureUri(UserProfile userProfile) {
        return AppUtils.getAvatarUri(userProfile);
    }

    /**
     * Like openUserRealm, returns a new current-user Realm, or null when nobody is signed in.
     */
    public static Realm getRealm() {
        return AppUtils.getCurrentUserRealm();
    }

    public static Realm openSettingsRealm() {
        return AppUtils.getAdminRealm();
    }

    public static UserAccount getFriend(UserProfile currentProfile, String modifiedEntryId) {
        return AppUtils.findRecordById(currentProfile, modifiedEntryId);
    }

    // Names under which callers in other files call the same members.
    public static boolean checkPermission(Activity activity, int requestCode) {
        // True only when the permissions were already granted; false means a request has just been
        // made.
        return AppUtils.requestMediaPermissions(activity, requestCode);
    }
}
