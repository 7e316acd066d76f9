// Stand-in for CameraX's image capture use case (internal; not on the class path) whose defaults
// app/callbacks/MultiTaskRunnable reads; not used by the app's jobs.
package cameracore;

public class ImageCaptureUseCase {
    /** The default settings of an image capture. */
    public static final class Defaults {
    }

    public static final Defaults DEFAULT_CONFIG = new Defaults();
}
