// Stand-in for CameraX's zoom control (internal; not on the class path) whose handler interface
// app/callbacks/DigitalZoomState implements; not used by the app's jobs.
package app.callbacks;

import android.hardware.camera2.TotalCaptureResult;

import interop.CaptureConfig;

public class ZoomController {
    /** How one camera zooms. */
    public interface ZoomHandler {
        float getMaxZoomRatio();

        float getMinZoomRatio();

        void reset();

        void onAttach(CaptureConfig.Builder builder);

        void onCaptureCompleted(TotalCaptureResult result);
    }
}
