// Part of the Cloud Functions stand-in (not served): the server work of each function the app
// calls, done on the Firestore and Auth stand-ins' data. One small method per function.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public final class CloudFunctions {
    // Friend states in users/{uid}.fl, as the app reads them.
    private static final long FRIENDS = 1L;
    private static final long REQUEST_SENT = 2L;
    private static final long REQUEST_RECEIVED = 3L;
    private static final long REFUSED = -1L;

    private CloudFunctions() {
    }

    static Object run(String name, Object input) throws FirebaseFunctionsException {
        Map<?, ?> data = input instanceof Map ? (Map<?, ?>) input : new HashMap<>();
        switch (name) {
            case "isCreateAccountEmailAvailable":
                return FirebaseAuth.findUserByEmail(string(data, "email")) == null;
            case "createAccount":
                return createAccount(data);
            case "sendFriendRequest":
                friendRequest(string(data, "userId"), REQUEST_SENT, REQUEST_RECEIVED);
                return notifyUser(string(data, "userId"), "friendRequest");
            case "acceptFriendRequest":
                friendRequest(string(data, "userId"), FRIENDS, FRIENDS);
                return notifyUser(string(data, "userId"), "acceptedFriendRequest");
            case "refuseFriendRequest":
                return friendRequest(string(data, "userId"), REFUSED, null);
            case "unfriend":
                return friendRequest(string(data, "userId"), null, null);
            case "forgotPassword":
                // The account check and the mail are left to the client's own reset call.
                return "USE_CLIENT_SIDE_FIREBASE_PASSWORD_RESET";
            case "resendVerifyEmail":
                await(currentUser().sendEmailVerification());
                return null;
            case "deleteAccountRequest":
                setClaim("del_req_ts", System.currentTimeMillis());
                return setAdminFields(map("deleteRequestedAt", System.currentTimeMillis()));
            case "cancelDeleteAccountRequest":
                setClaim("del_req_ts", null);
                return setAdminFields(map("deleteRequestedAt", FieldValue.delete()));
            case "disableAccount":
                setClaim("dea_ts", System.currentTimeMillis());
                return setAdminFields(map("isDisabled", true));
            case "enableAccount":
                setClaim("dea_ts", null);
                return setAdminFields(map("isDisabled", FieldValue.delete()));
            case "deleteUnusedAuthAccount":
                return deleteUnusedAuthAccount(string(data, "email"));
            case "getUploadAuthorization":
                return uploadAuthorization(data);
            case "registerSubscription":
                return registerSubscription(data);
            case "garminGetRequestToken":
                return garminRequestToken();
            case "garminLinkAuthorization":
                return garminLink(string(data, "oauth_token"), string(data, "oauth_verifier"));
            case "polarLinkAuthorization":
                return link("polarUserId", string(data, "code"));
            case "suuntoLinkAuthorization":
                return link("suuntoUserId", string(data, "code"));
            case "fitbitLinkAuthorization":
                return link("fitbitUserId", string(data, "code"));
            case "polarUnlink":
                return setAdminFields(map("polarUserId", FieldValue.delete()));
            case "suuntoUnlink":
                return setAdminFields(map("suuntoUserId", FieldValue.delete()));
            case "fitbitUnlink":
                return setAdminFields(map("fitbitUserId", FieldValue.delete()));
            case "garminUnlink":
                return setAdminFields(map("garminUserId", FieldValue.delete()));
            case "getWeather":
                return weather();
            case "getElevationData":
                return elevations((Map<?, ?>) data.get("activity"));
            default:
                throw new FirebaseFunctionsException("NOT_FOUND: no function " + name,
                        FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static String string(Map<?, ?> data, String key) throws FirebaseFunctionsException {
        Object value = data.get(key);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new FirebaseFunctionsException("Missing " + key, FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        return (String) value;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static FirebaseUser currentUser() throws FirebaseFunctionsException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new FirebaseFunctionsException("UNAUTHENTICATED", FirebaseFunctionsException.Code.UNAUTHENTICATED, null);
        }
        return user;
    }

    private static <T> T await(Task<T> task) throws FirebaseFunctionsException {
        try {
            return task.isComplete() ? task.getResult(Exception.class) : Tasks.await(task);
        } catch (ExecutionException e) {
            throw new FirebaseFunctionsException(String.valueOf(e.getCause()), FirebaseFunctionsException.Code.INTERNAL, null);
        } catch (Exception e) {
            throw new FirebaseFunctionsException(e.toString(), FirebaseFunctionsException.Code.INTERNAL, null);
        }
    }

    private static DocumentReference doc(String collection, String uid) {
        return FirebaseFirestore.getInstance().collection(collection).document(uid);
    }

    // Sets (or with null removes) one custom claim of the caller, keeping the others; the app
    // reads deletion and deactivation times from these claims.
    private static void setClaim(String key, Object value) throws FirebaseFunctionsException {
        FirebaseUser user = currentUser();
        Map<String, Object> claims = new HashMap<>(await(user.getIdToken(false)).getClaims());
        if (value == null) {
            claims.remove(key);
        } else {
            claims.put(key, value);
        }
        FirebaseAuth.setCustomUserClaims(user.getUid(), claims);
    }

    private static Object setAdminFields(Map<String, Object> fields) throws FirebaseFunctionsException {
        await(doc("usersAdmin", currentUser().getUid()).set(fields, SetOptions.merge()));
        return null;
    }

    // Writes the private, public and admin user documents from the sign-up form.
    private static Object createAccount(Map<?, ?> data) throws FirebaseFunctionsException {
        FirebaseUser user = currentUser();
        String uid = user.getUid();
        String displayName = data.get("displayName") instanceof String ? (String) data.get("displayName") : "";
        Map<String, Object> priv = new HashMap<>();
        priv.put("email", user.getEmail());
        priv.put("countryCode", data.get("countryCode"));
        priv.put("birthdate", data.get("birthdate"));
        priv.put("gender", data.get("gender"));
        priv.put("height", data.get("height"));
        priv.put("userCreatedTimestamp", System.currentTimeMillis());
        Map<String, Object> pub = new HashMap<>();
        pub.put("displayName", displayName);
        pub.put("displayNameLC", displayName.toLowerCase(Locale.ROOT));
        pub.put("countryCode", data.get("countryCode"));
        Map<String, Object> admin = new HashMap<>();
        admin.put("email", user.getEmail());
        admin.put("isEmailVerified", user.isEmailVerified());
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        await(firestore.batch()
                .set(doc("users", uid), priv, SetOptions.merge())
                .set(doc("usersPublic", uid), pub, SetOptions.merge())
                .set(doc("usersAdmin", uid), admin, SetOptions.merge())
                .commit());
        // A password account still needs its address verified; the client sends that mail.
        return Boolean.TRUE.equals(data.get("isSigningUpFromEmailPassword")) && !user.isEmailVerified()
                ? "USE_CLIENT_SIDE_FIREBASE_VERIFY_EMAIL" : null;
    }

    // Sets (or with null removes) each side's entry in the other's "fl" friend map.
    private static Object friendRequest(String otherUid, Long myState, Long otherState) throws FirebaseFunctionsException {
        String uid = currentUser().getUid();
        if (uid.equals(otherUid)) {
            throw new FirebaseFunctionsException("Cannot befriend yourself", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        DocumentSnapshot other = await(doc("usersPublic", otherUid).get());
        if (!other.exists()) {
            throw new FirebaseFunctionsException("No user " + otherUid, FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        DocumentSnapshot me = await(doc("usersPublic", uid).get());
        await(FirebaseFirestore.getInstance().batch()
                .set(doc("users", uid), map("fl", map(otherUid, entry(other, myState))), SetOptions.merge())
                .set(doc("users", otherUid), map("fl", map(uid, entry(me, otherState))), SetOptions.merge())
                .commit());
        return null;
    }

    // Adds an unseen notification from the caller to users/{uid}/notifications.
    private static Object notifyUser(String uid, String type) throws FirebaseFunctionsException {
        String me = currentUser().getUid();
        DocumentSnapshot requester = await(doc("usersPublic", me).get());
        DocumentReference notification = doc("users", uid).collection("notifications").document();
        Map<String, Object> fields = new HashMap<>();
        fields.put("notificationId", notification.getId());
        fields.put("type", type);
        fields.put("requesterUserId", me);
        fields.put("requesterDisplayName", requester.getString("displayName"));
        fields.put("requesterProfilePictureURL", requester.getString("profilePictureURL"));
        fields.put("timestamp", FieldValue.serverTimestamp());
        fields.put("isSeen", false);
        await(notification.set(fields));
        return null;
    }

    private static Object entry(DocumentSnapshot publicUser, Long state) {
        if (state == null) {
            return FieldValue.delete();
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("displayName", publicUser.getString("displayName"));
        entry.put("profilePictureURL", publicUser.getString("profilePictureURL"));
        entry.put("state", state);
        return entry;
    }

    // Another account holding the email is removed only if it never got a user document.
    private static Object deleteUnusedAuthAccount(String email) throws FirebaseFunctionsException {
        FirebaseUser other = FirebaseAuth.findUserByEmail(email);
        if (other == null || other.getUid().equals(currentUser().getUid())
                || await(doc("users", other.getUid()).get()).exists()) {
            return false;
        }
        await(other.delete());
        return true;
    }

    // The file name and size go into the caller's token claims, which Storage rules would check.
    private static Object uploadAuthorization(Map<?, ?> data) throws FirebaseFunctionsException {
        Map<String, Object> claims = new HashMap<>();
        claims.put("fileName", string(data, "fileName"));
        claims.put("fileSize", data.get("fileSize") instanceof Number ? ((Number) data.get("fileSize")).intValue() : 0);
        FirebaseAuth.setCustomUserClaims(currentUser().getUid(), claims);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object registerSubscription(Map<?, ?> data) throws FirebaseFunctionsException {
        String productId = string(data, "productId");
        String purchaseToken = string(data, "purchaseToken");
        DocumentReference user = doc("users", currentUser().getUid());
        DocumentSnapshot snapshot = await(user.get());
        List<Object> list = new ArrayList<>();
        if (snapshot.get("subscriptionList") instanceof List) {
            list.addAll((List<Object>) snapshot.get("subscriptionList"));
        }
        for (Object entry : list) {
            if (entry instanceof Map && purchaseToken.equals(((Map<?, ?>) entry).get("purchaseToken"))) {
                throw new FirebaseFunctionsException("Purchase already registered", FirebaseFunctionsException.Code.ALREADY_EXISTS, null);
            }
        }
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("productId", productId);
        subscription.put("purchaseToken", purchaseToken);
        subscription.put("isEntitlementActive", true);
        subscription.put("autoRenewing", true);
        subscription.put("expiryTimeMillis", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        subscription.put("isGracePeriod", false);
        subscription.put("isAccountHold", false);
        list.add(subscription);
        await(user.set(map("subscriptionList", list), SetOptions.merge()));
        return null;
    }

    // The service's authorization code stands for the linked account id.
    private static Object link(String field, String code) throws FirebaseFunctionsException {
        return setAdminFields(map(field, code));
    }

    private static Object garminRequestToken() throws FirebaseFunctionsException {
        String token = UUID.randomUUID().toString();
        setAdminFields(map("garminRequestToken", token));
        // The app puts the token into Garmin's confirmation page address itself.
        return token;
    }

    private static Object garminLink(String token, String verifier) throws FirebaseFunctionsException {
        DocumentSnapshot admin = await(doc("usersAdmin", currentUser().getUid()).get());
        if (!token.equals(admin.getString("garminRequestToken"))) {
            throw new FirebaseFunctionsException("Unknown request token", FirebaseFunctionsException.Code.PERMISSION_DENIED, null);
        }
        Map<String, Object> fields = map("garminUserId", verifier);
        fields.put("garminRequestToken", FieldValue.delete());
        return setAdminFields(fields);
    }

    // No weather service or elevation model can be had here. The weather at any place is read
    // from the system properties nortalia.weather.<key> (the keys below, numbers), and the ground
    // height in metres from nortalia.elevation; unset, the call fails as an unreachable service.
    private static final String[] WEATHER_KEYS =
            {"temperatureC", "feelsLikeTemperatureC", "humidity", "weather", "windSpeed", "windBearing"};

    private static Object weather() throws FirebaseFunctionsException {
        Map<String, Object> weather = new HashMap<>();
        for (String key : WEATHER_KEYS) {
            String value = System.getProperty("nortalia.weather." + key);
            if (value != null) {
                weather.put(key, Double.parseDouble(value));
            }
        }
        if (weather.isEmpty()) {
            throw new FirebaseFunctionsException("getWeather: no weather service is reachable",
                    FirebaseFunctionsException.Code.UNAVAILABLE, null);
        }
        return weather;
    }

    // Each sent point (segment id, location id, lat, lon) comes back with the one ground height, so
    // the ground is flat: no gain, loss or net gain, and the average is that height.
    private static Object elevations(Map<?, ?> activity) throws FirebaseFunctionsException {
        String ground = System.getProperty("nortalia.elevation");
        if (ground == null || activity == null) {
            throw new FirebaseFunctionsException("getElevationData: no elevation service is reachable",
                    FirebaseFunctionsException.Code.UNAVAILABLE, null);
        }
        double height = Double.parseDouble(ground);
        ArrayList<Map<String, Object>> elevations = new ArrayList<>();
        for (Object segment : (List<?>) activity.get("segmentList")) {
            for (Object location : (List<?>) ((Map<?, ?>) segment).get("locationList")) {
                Map<String, Object> point = new HashMap<>();
                point.put("segId", ((Map<?, ?>) segment).get("id"));
                point.put("locId", ((Map<?, ?>) location).get("id"));
                point.put("lat", ((Map<?, ?>) location).get("lat"));
                point.put("lon", ((Map<?, ?>) location).get("lon"));
                point.put("ele", height);
                elevations.add(point);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("elevations", elevations);
        answer.put("cumulativeElevationGain", 0.0);
        answer.put("cumulativeElevationLoss", 0.0);
        answer.put("netElevationGain", 0.0);
        answer.put("avgElevation", elevations.isEmpty() ? 0.0 : height);
        return answer;
    }

    // Activity document fields, by the feed entry's field that the app reads.
    private static final String[][] FEED_FIELDS = {{"startTimestamp", "startTimestamp"},
            {"activityType", "activityType"}, {"chronoTime", "time"}, {"distance", "distance"}, {"name", "name"},
            {"indoor", "isIndoor"}, {"manual", "isManual"}, {"routeUUID", "routeUUID"},
            {"trainingUUID", "trainingUUID"}, {"ghostActivityUUID", "ghostActivityUUID"},
            {"importedFromActivityUUID", "importFromActivityUUID"}, {"importedFromUserID", "importFromUserId"},
            {"runWithUserIDList", "runWithUserIdList"}, {"ts", "createdTimestamp"}};

    /**
     * The server's trigger on a written users/{uid}/activities/{uuid} document (null once deleted):
     * the feed entry that the owner's friends read (feed/{uuid}, their ids in "fl") and the owner's
     * own copy (users/{uid}/feed/{uuid}), merged so that likes and the comment count stay. A
     * private or deleted activity has no entry. A written owner's copy carries its likes and
     * comment count over to the shared entry, where there is one.
     */
    public static void documentWritten(String path, Map<String, Object> activity) {
        String[] parts = path.split("/");
        if (parts.length != 4 || !"users".equals(parts[0])) {
            return;
        }
        try {
            if ("feed".equals(parts[2])) {
                feedCounts(parts[3], activity);
                return;
            } else if (!"activities".equals(parts[2])) {
                return;
            }
            Map<String, Object> owner = await(doc("users", parts[1]).get()).getData();
            owner = owner == null ? new HashMap<>() : owner;
            Map<?, ?> preference = owner.get("preference") instanceof Map ? (Map<?, ?>) owner.get("preference") : new HashMap<>();
            WriteBatch batch = FirebaseFirestore.getInstance().batch();
            DocumentReference shared = doc("feed", parts[3]);
            DocumentReference own = doc("users", parts[1]).collection("feed").document(parts[3]);
            long privacy = activity == null ? -1L : privacy(activity.get("privacy"), preference.get("pActivities"));
            if (privacy == -1L || Boolean.TRUE.equals(activity.get("isDeleted"))) {
                await(batch.delete(shared).delete(own).commit());
                return;
            }
            Map<String, Object> entry = new HashMap<>();
            for (String[] field : FEED_FIELDS) {
                if (activity.containsKey(field[1])) {
                    entry.put(field[0], activity.get(field[1]));
                }
            }
            entry.put("userId", parts[1]);
            entry.put("type", 1L);
            entry.put("privacy", privacy);
            entry.put("privacyMap", privacy(activity.get("privacyMap"), preference.get("pActivitiesMap")));
            entry.put("hasLocationData", activity.get("fbData") != null);
            List<String> pictures = new ArrayList<>();
            if (activity.get("picturesMap") instanceof Map) {
                for (Object picture : ((Map<?, ?>) activity.get("picturesMap")).values()) {
                    if (!Boolean.TRUE.equals(((Map<?, ?>) picture).get("isDeleted"))) {
                        pictures.add((String) ((Map<?, ?>) picture).get("cloudPath"));
                    }
                }
            }
            entry.put("cppList", pictures);
            List<String> friends = new ArrayList<>();
            if (owner.get("fl") instanceof Map) {
                for (Map.Entry<?, ?> friend : ((Map<?, ?>) owner.get("fl")).entrySet()) {
                    if (friend.getValue() instanceof Map && Long.valueOf(FRIENDS).equals(((Map<?, ?>) friend.getValue()).get("state"))) {
                        friends.add((String) friend.getKey());
                    }
                }
            }
            entry.put("fl", friends);
            await(batch.set(shared, entry, SetOptions.merge()).set(own, entry, SetOptions.merge()).commit());
        } catch (FirebaseFunctionsException e) {
            e.printStackTrace();
        }
    }

    private static void feedCounts(String id, Map<String, Object> own) throws FirebaseFunctionsException {
        DocumentReference shared = doc("feed", id);
        Map<String, Object> counts = new HashMap<>();
        for (String key : new String[]{"likes", "cCount"}) {
            if (own != null && own.containsKey(key)) {
                counts.put(key, own.get(key));
            }
        }
        if (!counts.isEmpty() && await(shared.get()).exists()) {
            await(shared.set(counts, SetOptions.merge()));
        }
    }

    // An activity's privacy (-1 private, 2 friends, 1 public); 0 takes the owner's default, and an
    // unset default is friends, as the privacy settings show it.
    private static long privacy(Object value, Object ownerDefault) {
        long privacy = value instanceof Number ? ((Number) value).longValue() : 0L;
        if (privacy == 0L) {
            privacy = ownerDefault instanceof Number ? ((Number) ownerDefault).longValue() : 0L;
        }
        return privacy == 0L ? 2L : privacy;
    }
}
