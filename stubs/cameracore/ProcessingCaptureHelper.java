// Stand-in for CameraX's processing capture helper (internal; not on the class path) whose reader
// app/callbacks/MultiTaskRunnable closes; not used by the app's jobs.
package cameracore;

import cameraimpl.ImageReaderHandle;

public class ProcessingCaptureHelper {
    /** The reader of processed images; null when there is none. */
    public ImageReaderHandle imageReader;
}
