// Stand-in for CameraX's camera capture failure (not on the class path; disguised name) that
// app/callbacks/CaptureRequestCallback is handed; not used by the app's jobs.
package failures;

public class CaptureFailure {
    /** Why the capture failed. */
    public final int reason;

    public CaptureFailure(int reason) {
        this.reason = reason;
    }
}
