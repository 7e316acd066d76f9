// Stand-in for CameraX's synchronized capture session interface (internal; not on the class path)
// whose listeners app/callbacks/CompositeSessionListener fans out to; not used by the app's jobs.
package app.callbacks;

import android.view.Surface;

import compat.SessionCompat;

public interface CaptureSession {
    /** Told about the session's life; every event does nothing unless overridden. */
    abstract class StateListener {
        public void onActive(CaptureSession session) {
        }

        public void onCaptureQueueEmpty(CaptureSession session) {
        }

        public void onClosed(CaptureSession session) {
        }

        public void onConfigureFailed(CaptureSession session) {
        }

        public void onConfigured(CaptureSession session) {
        }

        public void onReady(CaptureSession session) {
        }

        public void onIdle(CaptureSession session) {
        }

        public void onSurfacePrepared(CaptureSession session, Surface surface) {
        }
    }

    SessionCompat toCompat();
}
