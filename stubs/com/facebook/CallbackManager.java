// Stand-in for the Facebook SDK (not served here): holds the login callbacks that LoginManager
// registers on it; results are delivered by LoginManager itself, so activity results are not
// consumed here.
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
            return (requestCode, resultCode, data) -> false;
        }
    }
}
