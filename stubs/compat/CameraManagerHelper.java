// Stand-in for CameraX's camera manager compat (internal; not on the class path) whose callback
// wrapper the merged camera callbacks in app/callbacks call; not used by the app's jobs.
package compat;

import android.hardware.camera2.CameraManager;

public final class CameraManagerHelper {
    private CameraManagerHelper() {
    }

    /** A camera availability callback run on an executor. */
    public static class ExecutorAvailabilityCallback {
        public final CameraManager.AvailabilityCallback callback;

        public ExecutorAvailabilityCallback(CameraManager.AvailabilityCallback callback) {
            this.callback = callback;
        }
    }
}
