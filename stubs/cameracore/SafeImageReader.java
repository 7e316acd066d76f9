// Stand-in for CameraX's safe-close image reader (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable hands to a listener; not used by the app's jobs.
package cameracore;

import cameraimpl.ImageReaderHandle;

public class SafeImageReader implements ImageReaderHandle {
}
