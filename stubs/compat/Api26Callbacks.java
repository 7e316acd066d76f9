// Stand-in for CameraX's API 26 session callback helper (internal; not on the class path) that the
// merged camera callbacks in app/callbacks call; not used by the app's jobs.
package compat;

import android.hardware.camera2.CameraCaptureSession;

public final class Api26Callbacks {
    private Api26Callbacks() {
    }

    public static void onCaptureQueueEmpty(CameraCaptureSession.StateCallback callback, CameraCaptureSession session) {
        callback.onCaptureQueueEmpty(session);
    }
}
