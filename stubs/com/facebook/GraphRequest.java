// Stand-in for the Facebook SDK (not served here): no network. The "me" request answers with the
// account that the login stand-in reads from the system properties nortalia.facebook.user_id,
// nortalia.facebook.email and nortalia.facebook.name (only the fields asked for); the friends
// request answers with the ids listed, comma-separated, in nortalia.facebook.friend_ids (none when
// unset).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback,
                         GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.callback = callback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask and runs the request off
     * the main thread, this returns nothing and builds the response on the calling thread; only
     * the callback is posted to the main looper. A JSON failure throws FacebookException here
     * instead of arriving as an error in the response.
     */
    public void executeAsync() {
        if (friendsCallback != null) {
            executeFriends();
            return;
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken != null ? accessToken.getUserId()
                    : System.getProperty("nortalia.facebook.user_id"));
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                String value = System.getProperty("nortalia.facebook." + field.trim());
                if (value != null && !field.trim().equals("id")) {
                    me.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        // The SDK can hand the callback a response that carries an error; every response built
        // here carries only the JSON body.
        GraphResponse response = new GraphResponse(me);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(me, response);
            }
        });
    }

    private void executeFriends() {
        JSONArray friends = new JSONArray();
        String ids = System.getProperty("nortalia.facebook.friend_ids", "");
        try {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    friends.put(new JSONObject().put("id", id.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("data", friends);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        GraphResponse response = new GraphResponse(body);
        new Handler(Looper.getMainLooper()).post(() -> friendsCallback.onCompleted(friends, response));
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    // Short names under which the app's code calls the same members.
    public void d() {
        executeAsync();
    }
}
