// Stand-in for the Facebook SDK (not served here): an activity's login callback manager. The login
// stand-in (com.facebook.login.LoginManager) starts its login screen for result; the activity hands
// that result on here, and the callback registered on this manager receives the outcome.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    // Short name under which the app's code calls the same member.
    default boolean a(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Results();
        }
    }
}
