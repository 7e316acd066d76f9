// Stand-in for CameraX's capture session compat (internal; not on the class path) whose callback
// wrappers the merged camera callbacks in app/callbacks call; not used by the app's jobs.
package compat;

import android.hardware.camera2.CameraCaptureSession;

public final class SessionCompat {
    private final CameraCaptureSession session;

    public SessionCompat(CameraCaptureSession session) {
        this.session = session;
    }

    /** The framework session behind it. */
    public CameraCaptureSession toCameraCaptureSession() {
        return session;
    }

    /** A session state callback run on an executor. */
    public static class ExecutorStateCallback {
        public final CameraCaptureSession.StateCallback callback;

        public ExecutorStateCallback(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }
    }

    /** A session state callback handed on unchanged. */
    public static class CallbackAdapter {
        public final CameraCaptureSession.StateCallback callback;

        public CallbackAdapter(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }
    }
}
