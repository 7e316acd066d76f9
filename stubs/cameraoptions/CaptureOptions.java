// Stand-in for CameraX's Camera2 capture request options (not on the class path; disguised name)
// that app/callbacks/CaptureRequestFunction reads; not used by the app's jobs.
package cameraoptions;

import cameracore.Option;

public final class CaptureOptions {
    /** The AE mode option of a capture request. */
    public static final Option.Key AE_MODE = new Option.Key("camera2.captureRequest.option.android.control.aeMode");

    private CaptureOptions() {
    }
}
