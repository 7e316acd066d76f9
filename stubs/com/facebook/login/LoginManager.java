// Stand-in for the Facebook SDK login (not served here): no network and no Facebook app. A login
// hands back a token for the account read from the system property nortalia.facebook.user_id
// (with nortalia.facebook.email and nortalia.facebook.name for Graph "me" requests); without it the
// login is cancelled. Results reach the registered callbacks on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

    public static final String USER_ID_PROPERTY = "nortalia.facebook.user_id";
    public static final String APPLICATION_ID = "nortalia-facebook-app";

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = System.getProperty(USER_ID_PROPERTY);
        AccessToken token = null;
        if (userId != null && !userId.isEmpty()) {
            token = new AccessToken("fb-token-" + userId, APPLICATION_ID, userId, permissions);
            AccessToken.setCurrentAccessToken(token);
        }
        List<FacebookCallback<LoginResult>> targets;
        synchronized (this) {
            targets = new ArrayList<>(callbacks.values());
        }
        AccessToken result = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FacebookCallback<LoginResult> callback : targets) {
                if (result == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(result));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // Short names under which the app's code calls the same members.
    public void d(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    public void e() {
        logOut();
    }

    public void g(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        registerCallback(callbackManager, callback);
    }
}
