// Stand-in for CameraX's logger (not on the class path; disguised name): writes to android.util.Log.
package core;

import android.util.Log;

public final class CameraLogger {
    private CameraLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
