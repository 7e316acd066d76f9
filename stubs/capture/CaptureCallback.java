// Stand-in for CameraX's camera capture callback (not on the class path; disguised name) that
// app/callbacks/CaptureRequestCallback extends; not used by the app's jobs.
package capture;

import failures.CaptureFailure;

public abstract class CaptureCallback {
    public void onCaptureCancelled() {
    }

    public void onCaptureFailure(CaptureFailure failure) {
    }

    public void onCaptureSuccess(CapturedResult result) {
    }
}
