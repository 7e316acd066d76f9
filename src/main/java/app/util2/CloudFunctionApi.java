package app.util2;

import android.app.Activity;
import android.content.Context;

import com.nortalia.android.R;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.model2.PriceRange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class CloudFunctionApi {

    /**
     * Callback type for getWeather; since it has a single method, a lambda can implement it.
     */
    public interface WeatherCallback {
        void onWeatherLoaded(PriceRange entity);
    }


    /**
     * These strings are the function names passed to FunctionCalls.call(). Renaming one changes which
     * function is called.
     */
    private static final String CF_GET_WEATHER = "getWeather";
    private static final String CF_GET_ELEVATION_DATA = "getElevationData";

    private static final String CF_CREATE_ACCOUNT = "createAccount";
    private static final String CF_IS_CREATE_ACCOUNT_EMAIL_AVAILABLE = "isCreateAccountEmailAvailable";

    private static final String CF_ACCEPT_FRIEND_REQUEST = "acceptFriendRequest";
    private static final String CF_SEND_FRIEND_REQUEST = "sendFriendRequest";
    private static final String CF_REFUSE_FRIEND_REQUEST = "refuseFriendRequest";
    private static final String CF_UNFRIEND = "unfriend";

    /**
     * Payload keys mirror the parameters one to one, plus locale, which is the default locale's
     * language code, e.g. "en" for English. No listener is attached here, so the caller handles
     * success and failure on the returned task.
     */
    public static Task<HttpsCallableResult> createAccount(final Context context,
                                               final boolean fromEmailPassword,
                                               final String displayName,
                                               final String countryCode,
                                               final long birthdate,
                                               final int gender,
                                               final double height,
                                               final double mass,
                                               final long massTimestamp) {
        // Every method resolves the endpoint from the same cf_main_region resource, so changing
        // that string moves all these calls together.
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        // Values are boxed as they go in: birthdate and massTimestamp as Long, gender as Integer,
        // height and mass as Double.
        HashMap data = new HashMap<>();
        data.put("isSigningUpFromEmailPassword", fromEmailPassword);
        data.put("displayName", displayName);
        data.put("countryCode", countryCode);
        data.put("birthdate", birthdate);
        data.put("gender", gender);
        data.put("height", height);
        data.put("mass", mass);
        data.put("massTimestamp", massTimestamp);
        data.put("locale", Locale.getDefault().getLanguage());
        // Unlike getWeather and getElevationData, push is not put into data here; the map and a
        // push=TRUE pair go to FunctionCallOptions.withEntry instead.
        return FunctionCalls.call(endpoint,
            CF_CREATE_ACCOUNT,
            data,
            FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
            FunctionCallOptions.create(endpoint,
                5,
                Tasks.forResult(null)));
    }

    /**
     * callback is called on every completion. It gets null when u() is false, q().getData() is null or
     * the result cannot be read, and a PriceRange otherwise.
     */
    public static void getWeather(final Context context,
                                  final double latitude,
                                  final double longitude,
                                  final WeatherCallback callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        // push goes straight into the payload, and the options come from a builder with nothing
        // set.
        data.put("push", true);

        // The trace is stopped at the top of the completion listener, so it ends on success and
        // failure alike.
        TraceLog.start("cirFirebaseCloudFunction");
        FunctionCalls.call(endpoint,
                CF_GET_WEATHER,
                data,
                new HttpsCallableOptions.Builder().build(),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        TraceLog.stop("cirFirebaseCloudFunction");

                        // weather starts as null, so the callback still receives a value when the
                        // call fails or returns no data.
                        PriceRange weather = null;
                        // getResult is read only after isSuccessful, because on a failed task it
                        // throws instead of returning.
                        if (task.isSuccessful() && task.getResult().getData() != null) {
                            try {
                                // weather is created before the cast. A non-Map result or an
                                // exception while reading is logged and weather is reset to null.
                                weather = new PriceRange();

                                Map<String, Object> resultMap = (Map<String, Object>) task.getResult().getData();
                                // Each key is optional and fills only its own field: temperatureC
                                // goes to minPrice, feelsLikeTemperatureC to maxPrice, humidity to
                                // maxQuantity, weather to minQuantity, windSpeed to averagePrice
                                // and windBearing to totalQuantity. Example: for a map with
                                // temperatureC as Integer 21 and humidity as Double 0.64, minPrice
                                // becomes 21.0, maxQuantity becomes 0, and the other fields keep
                                // their initial values.
                                if (resultMap.containsKey("temperatureC")) {
                                    weather.minPrice = toDouble(resultMap.get("temperatureC"));
                                }
                                if (resultMap.containsKey("feelsLikeTemperatureC")) {
                                    weather.maxPrice = toDouble(resultMap.get("feelsLikeTemperatureC"));
                                }
                                if (resultMap.containsKey("humidity")) {
                                    weather.maxQuantity = toLong(resultMap.get("humidity"));
                                }
                                if (resultMap.containsKey("weather")) {
                                    weather.minQuantity = toLong(resultMap.get("weather"));
                                }
                                if (resultMap.containsKey("windSpeed")) {
                                    weather.averagePrice = toDouble(resultMap.get("windSpeed"));
                                }
                                if (resultMap.containsKey("windBearing")) {
                                    weather.totalQuantity = toLong(resultMap.get("windBearing"));
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                                weather = null;
                            }
                        }

                        callback.onWeatherLoaded(weather);
                    }
                });
    }

    /**
     * Widens the four boxed types a response number may arrive as; anything else, including null,
     * Short or a numeric String, gives 0. Example: Integer 7 gives 7.0, while the String "7" gives
     * 0.0.
     */
    public static double toDouble(Object value) {
        if (value instanceof Long) {
            return (double) (long) value;
        } else if (value instanceof Integer) {
            return (double) (int) value;
        } else if (value instanceof Float) {
            return (double) (float) value;
        } else if (value instanceof Double) {
            return (double) value;
        }
        return 0;
    }

    /**
     * Narrows by Java casting rules: Double 2.9 gives 2 and -2.9 gives -2, NaN gives 0, and a
     * value beyond the long range clamps to Long.MAX_VALUE or Long.MIN_VALUE. null and non-numeric
     * values give 0.
     */
    public static long toLong(Object value) {
        if (value instanceof Long) {
            return (long) value;
        } else if (value instanceof Integer) {
            return (long) (int) value;
        } else if (value instanceof Float) {
            return (long) (float) value;
        } else if (value instanceof Double) {
            return (long) (double) value;
        }
        return 0;
    }

    // region get elevation data
    public static Task<HttpsCallableResult> getElevationData(final Context context,
                                                  final Map<String, Object> activity) {
        // The activity map becomes the value of "activity" in the payload. No listener is
        // attached, so the caller reads the result from the returned task.
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        data.put("push", true);
        data.put("activity", activity);
        return FunctionCalls.call(endpoint,
                CF_GET_ELEVATION_DATA,
                data,
                new HttpsCallableOptions.Builder().build(),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)));
    }
    // endregion

    // region check email available
    public static void checkEmailAvailable(final String email,
                                           final Activity activity,
                                           final OnCompleteListener<HttpsCallableResult> callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
        // singletonMap is immutable, so it is copied into a HashMap to get a payload that accepts
        // further entries.
        HashMap data = new HashMap<>(java.util.Collections.singletonMap("email", email));
        // The listener is registered through the Activity overload, so the Tasks API removes it
        // when that activity stops, and callback may then never run.
        FunctionCalls.call(endpoint,
                CF_IS_CREATE_ACCOUNT_EMAIL_AVAILABLE,
                data,
                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(activity, callback);
    }
    // endregion

    // region friend request

    public interface FriendRequestCallback {
        /**
         * Every method in this region calls this only when u() is true, and onFailure otherwise.
         */
        void onSuccess();

        default void onFailure() {
        }
    }

    /**
     * On success, if no friend with that id exists, the current user's friends list gets a new
     * UserAccount built from userId, userName and userToken with lastSyncTime 1. Otherwise only
     * the existing friend's lastSyncTime is set to 1, keeping its stored name and token.
     */
    public static void acceptFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>(java.util.Collections.singletonMap("userId", userId));
        FunctionCalls.call(endpoint,
                CF_ACCEPT_FRIEND_REQUEST,
                data,
                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        // The entry is built on every completion but is stored only when the call
                        // succeeded.
                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        entity.setLastSyncTime(1);

                        if (task.isSuccessful()) {
                            // The Realm and the profile come from AppUtils for the current user;
                            // that profile's friends list is what gets looked up and changed.
                            Realm realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            RealmQuery<UserAccount> query = user.getFriends().q();
                            query.f("id", userId);
                            UserAccount userAccount = query.h();
                            try {
                                // Only the add or update sits between realm.a() and realm.i(); the
                                // lookup before it runs outside them.
                                realm.a();
                                if (userAccount == null) {
                                    user.getFriends().add(entity);
                                } else {
                                    userAccount.setLastSyncTime(1);
                                }
                                realm.i();
                            } finally {
                                // The finally block closes the Realm instance even when the write
                                // throws.
                                realm.close();
                            }
                        }

                        // onSuccess runs only after the friends list has been changed and the
                        // Realm closed.
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Same flow as acceptFriendRequest but with lastSyncTime 2. Here the lookup also sits inside
     * the try, so the Realm is closed even if the query throws.
     */
    public static void sendFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>(java.util.Collections.singletonMap("userId", userId));
        FunctionCalls.call(endpoint,
                CF_SEND_FRIEND_REQUEST,
                data,
                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {

                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        entity.setLastSyncTime(2);

                        if (task.isSuccessful()) {
                            Realm realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            try {
                                RealmQuery<UserAccount> query = user.getFriends().q();
                                query.f("id", userId);
                                UserAccount userAccount = query.h();

                                realm.a();
                                if (userAccount == null) {
                                    user.getFriends().add(entity);
                                } else {
                                    userAccount.setLastSyncTime(2);
                                }
                                realm.i();
                            } finally {
                                realm.close();
                            }
                        }

                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Same flow as acceptFriendRequest but with lastSyncTime -1. A refused id not yet in the list
     * is still added, carrying -1, and an existing friend keeps its entry with lastSyncTime set to
     * -1.
     */
    public static void refuseFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>(java.util.Collections.singletonMap("userId", userId));
        FunctionCalls.call(endpoint,
                CF_REFUSE_FRIEND_REQUEST,
                data,
                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        entity.setLastSyncTime(-1);

                        if (task.isSuccessful()) {
                            Realm realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            RealmQuery<UserAccount> query = user.getFriends().q();
                            query.f("id", userId);
                            UserAccount userAccount = query.h();
                            try {
                                realm.a();
                                if (userAccount == null) {
                                    user.getFriends().add(entity);
                                } else {
                                    userAccount.setLastSyncTime(-1);
                                }
                                realm.i();
                            } finally {
                                realm.close();
                            }

                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Needs only the id because nothing is added. On success, the matching friend is removed if
     * present, and onSuccess is called whether or not there was one to remove.
     */
    public static void unfriend(final Context context,
                                final String userId,
                                FriendRequestCallback callback) {
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>(java.util.Collections.singletonMap("userId", userId));
        FunctionCalls.call(endpoint,
                CF_UNFRIEND,
                data,
                FunctionCallOptions.withEntry(data, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint,
                        5,
                        Tasks.forResult(null)))
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()) {
                            Realm realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            try {
                                RealmQuery<UserAccount> query = user.getFriends().q();
                                query.f("id", userId);
                                UserAccount userAccount = query.h();

                                // realm.a() and realm.i() surround only the removal, so an id
                                // missing from the list causes no write at all.
                                if (userAccount != null) {
                                    realm.a();
                                    user.getFriends().remove(userAccount);
                                    realm.i();
                                }
                            } finally {
                                realm.close();
                            }

                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    // endregion
}
