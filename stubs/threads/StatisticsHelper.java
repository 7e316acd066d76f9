// Stand-in for CameraX's thread checks (not on the class path; disguised name): fails off the main
// thread.
package threads;

import android.os.Looper;

public final class StatisticsHelper {
    private StatisticsHelper() {
    }

    public static void checkThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
