package app.util2;

import android.app.Activity;
import android.content.Context;

import com.nortalia.android.R;

import io.realm.RealmQuery;
import io.realm.m0_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.model2.PriceRange;

public class CloudFunctionApi {

    public interface WeatherCallback {
        void onWeatherLoaded(PriceRange entity);
    }


    /**
     * These strings are the function names passed to g5.m_2.a(). Renaming one changes which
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
     * Sends the profile fields under the keys below and returns the task without attaching any
     * handler.
     */
    public static pc.g_2<gg.i_2> createAccount(final Context context,
                                               final boolean fromEmailPassword,
                                               final String displayName,
                                               final String countryCode,
                                               final long birthdate,
                                               final int gender,
                                               final double height,
                                               final double mass,
                                               final long massTimestamp) {
        // Every call in this class takes its region from the cf_main_region string resource.
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        data.put("isSigningUpFromEmailPassword", fromEmailPassword);
        data.put("displayName", displayName);
        data.put("countryCode", countryCode);
        data.put("birthdate", birthdate);
        data.put("gender", gender);
        data.put("height", height);
        data.put("mass", mass);
        data.put("massTimestamp", massTimestamp);
        // Only the language part of the default locale is sent, for example "en" for en_US.
        data.put("locale", Locale.getDefault().getLanguage());
        return g5.m_2.a(endpoint,
            CF_CREATE_ACCOUNT,
            data,
            android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
            g5.l_2.g(endpoint,
                5,
                gg.e_2.h.a));
    }

    /**
     * callback is called on every completion. It gets null when u() is false or q().a is null, and
     * a PriceRange otherwise.
     */
    public static void getWeather(final Context context,
                                  final double latitude,
                                  final double longitude,
                                  final WeatherCallback callback) {
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        data.put("push", true);

        // The trace is stopped at the top of the completion handler, so it ends on every outcome.
        TraceLog.start("cirFirebaseCloudFunction");
        g5.m_2.a(endpoint,
                CF_GET_WEATHER,
                data,
                new gg.g_2(),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .e(new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        TraceLog.stop("cirFirebaseCloudFunction");

                        PriceRange weather = null;
                        if (task.u() && task.q().a != null) {
                            try {
                                // weather is created before the cast. A non-Map result or an
                                // exception while reading still yields a PriceRange with default
                                // or partly set fields, and the exception is only logged.
                                weather = new PriceRange();

                                // Field names do not match the keys. Temperature goes in minPrice,
                                // feels-like in maxPrice, humidity in maxQuantity, weather in
                                // minQuantity, wind speed in averagePrice and wind bearing in
                                // totalQuantity. A missing key leaves its field at the default.
                                Map<String, Object> resultMap = (Map<String, Object>) task.q().a;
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
                            }
                        }

                        callback.onWeatherLoaded(weather);
                    }
                });
    }

    /**
     * Only Long, Integer, Float or Double are accepted; anything else, including null or a String,
     * gives 0. A Float widens to its exact stored value, so 0.1f becomes 0.10000000149011612.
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
    public static pc.g_2<gg.i_2> getElevationData(final Context context,
                                                  final Map<String, Object> activity) {
        // Returns the task without handlers, so the caller deals with every outcome.
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        data.put("push", true);
        data.put("activity", activity);
        return g5.m_2.a(endpoint,
                CF_GET_ELEVATION_DATA,
                data,
                new gg.g_2(),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a));
    }
    // endregion

    // region check email available
    public static void checkEmailAvailable(final String email,
                                           final Activity activity,
                                           final pc.c_2<gg.i_2> callback) {
        // activity supplies the region string and is also passed to c() together with the
        // callback.
        gg.e_2 endpoint = gg.e_2.a(activity.getString(R.string.cf_main_region));
        HashMap data = e.b_2.b("email", email);
        g5.m_2.a(endpoint,
                CF_IS_CREATE_ACCOUNT_EMAIL_AVAILABLE,
                data,
                android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .c(activity, callback);
    }
    // endregion

    // region friend request

    public interface FriendRequestCallback {
        /**
         * Every method in this region calls this only when u() is true; otherwise the caller gets
         * no callback.
         */
        void onSuccess();
    }

    public static void acceptFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = e.b_2.b("userId", userId);
        g5.m_2.a(endpoint,
                CF_ACCEPT_FRIEND_REQUEST,
                data,
                android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .e(new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        // The entity is built on every completion but stored only when u() is
                        // true.
                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        // The lastSyncTime written is 1 here, 2 in sendFriendRequest and -1 in
                        // refuseFriendRequest.
                        entity.setLastSyncTime(1);

                        if (task.u()) {
                            m0_2 realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            RealmQuery<UserAccount> query = user.getFriends().q();
                            query.f("id", userId);
                            UserAccount userAccount = query.h();
                            try {
                                realm.a();
                                if (userAccount == null) {
                                    user.getFriends().add(entity);
                                } else {
                                    // For an existing friend only lastSyncTime changes; its
                                    // display name and token stay as stored.
                                    userAccount.setLastSyncTime(1);
                                }
                                realm.i();
                            } finally {
                                realm.close();
                            }
                        }

                        // u() is checked again, so onSuccess runs after the local write.
                        if (task.u()) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public static void sendFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = e.b_2.b("userId", userId);
        g5.m_2.a(endpoint,
                CF_SEND_FRIEND_REQUEST,
                data,
                android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .e(new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {

                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        // Same flow as acceptFriendRequest with 2, except the friend query runs
                        // inside the try, so close() also runs when the query throws.
                        entity.setLastSyncTime(2);

                        if (task.u()) {
                            m0_2 realm = AppUtils.getCurrentUserRealm();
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

                        if (task.u()) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public static void refuseFriendRequest(final Context context,
                                           final String userId,
                                           final String userName,
                                           final String userToken,
                                           final FriendRequestCallback callback) {
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = e.b_2.b("userId", userId);
        g5.m_2.a(endpoint,
                CF_REFUSE_FRIEND_REQUEST,
                data,
                android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .e(new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        UserAccount entity = new UserAccount();
                        entity.setUsername(userId);
                        entity.setDisplayName(userName);
                        entity.setToken(userToken);
                        entity.setLastSyncTime(-1);

                        if (task.u()) {
                            m0_2 realm = AppUtils.getCurrentUserRealm();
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

                            // Unlike accept and send, onSuccess is called inside the same u()
                            // check that guards the write.
                            callback.onSuccess();
                        }
                    }
                });
    }

    public static void unfriend(final Context context,
                                final String userId,
                                FriendRequestCallback callback) {
        gg.e_2 endpoint = gg.e_2.a(context.getString(R.string.cf_main_region));
        HashMap data = e.b_2.b("userId", userId);
        g5.m_2.a(endpoint,
                CF_UNFRIEND,
                data,
                android.support.v4.media.a_2.a(data, "push", Boolean.TRUE),
                g5.l_2.g(endpoint,
                        5,
                        gg.e_2.h.a))
                .e(new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        if (task.u()) {
                            m0_2 realm = AppUtils.getCurrentUserRealm();
                            UserProfile user = AppUtils.getCurrentUserProfile(realm);
                            try {
                                RealmQuery<UserAccount> query = user.getFriends().q();
                                query.f("id", userId);
                                UserAccount userAccount = query.h();

                                // A friend absent from the local list is not an error. Nothing is
                                // written, but onSuccess still runs.
                                if (userAccount != null) {
                                    realm.a();
                                    user.getFriends().remove(userAccount);
                                    realm.i();
                                }
                            } finally {
                                realm.close();
                            }

                            callback.onSuccess();
                        }
                    }
                });
    }

    // endregion
}
