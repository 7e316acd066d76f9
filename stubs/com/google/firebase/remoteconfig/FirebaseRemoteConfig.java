// Stand-in for Firebase Remote Config (not served): no server; values come from the defaults
// below (the app sets none of its own), and fetch/activate complete successfully.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig instance;

    /** Values of the keys the app reads. */
    private final Map<String, String> defaults = new HashMap<>();
    /** Values fetched but not yet activated (a fetch brings nothing new here). */
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
        // 0 keeps the splash from asking for a forced update.
        defaults.put("last_supported_version_code", "0");
        // 0 makes the splash fall back to its own 4000 ms.
        defaults.put("admob_max_splash_screen_delay", "0");
        // the same threshold that MainActivity starts with
        defaults.put("approx_location_change_threshold", "50000");
        defaults.put("sync_enabled", "true");
        defaults.put("friends_search_OEKS", "true");
        // letters (any script), marks, spaces, dots, apostrophes and hyphens, 1 to 50 characters
        defaults.put("regex_display_name", "^[\\p{L}\\p{M}][\\p{L}\\p{M} .'-]{0,49}$");
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Completes with no new values: there is no server. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Makes fetched values active; true when anything changed. */
    public synchronized Task<Boolean> activate() {
        boolean changed = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        return Tasks.forResult(changed);
    }

    private synchronized String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public long getLong(String key) {
        String value = value(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    // Short names under which the app's code calls the same members.
    public long d(String key) {
        return getLong(key);
    }

    public Task<Boolean> a() {
        return activate();
    }

    public String e(String key) {
        return getString(key);
    }

    // Short names under which the app's code calls the same members.
    public boolean b(String key) {
        return getBoolean(key);
    }
}
