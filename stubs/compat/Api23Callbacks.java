// Stand-in for CameraX's API 23 session callback helper (internal; not on the class path) that
// app/callbacks/CompositeSessionListener calls; not used by the app's jobs.
package compat;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public final class Api23Callbacks {
    private Api23Callbacks() {
    }

    public static void onSurfacePrepared(CameraCaptureSession.StateCallback callback, CameraCaptureSession session, Surface surface) {
        callback.onSurfacePrepared(session, surface);
    }
}
