// Stand-in for CameraX's session config (not on the class path; disguised name): the callback told
// when a session could not be configured.
package cameracore;

public class CameraCaptureSession2 {
    public enum SessionConfigureFailure {
        SESSION_ERROR_SURFACE_NEEDS_RESET,
        SESSION_ERROR_UNKNOWN
    }

    public interface SessionStateCallback {
        void onSessionCleanup(CameraCaptureSession2 session, SessionConfigureFailure failure);
    }
}
