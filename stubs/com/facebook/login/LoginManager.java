// Stand-in for the Facebook SDK login (not served here): no network and no Facebook app. A login
// starts the login screen (ACTION_LOGIN) for result with REQUEST_CODE, as the SDK does; the
// activity hands the result on to its CallbackManager, whose registered callback then gets a token
// for the account read from the system property nortalia.facebook.user_id (with
// nortalia.facebook.email and nortalia.facebook.name for Graph "me" requests). Without that
// property, or when the result is not RESULT_OK, the login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    public static final String USER_ID_PROPERTY = "nortalia.facebook.user_id";
    public static final String APPLICATION_ID = "nortalia-facebook-app";
    public static final String ACTION_LOGIN = "com.facebook.FacebookActivity";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    /** The SDK's login request code (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof Results) {
            ((Results) callbackManager).callback = callback;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName());
        if (permissions != null) {
            intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The CallbackManager that CallbackManager.Factory makes: answers the login screen's result. */
    public static final class Results implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            if (callback == null) {
                return true;
            }
            String userId = System.getProperty(USER_ID_PROPERTY);
            if (resultCode != Activity.RESULT_OK || userId == null || userId.isEmpty()) {
                callback.onCancel();
                return true;
            }
            List<String> permissions = data == null ? null : data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken("fb-token-" + userId, APPLICATION_ID, userId, permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
            return true;
        }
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
