// Stand-in for CameraX's wrapped image reader (internal; not on the class path).
package cameracore;

import cameraimpl.ImageReaderHandle;

public class WrappedImageReader implements ImageReaderHandle {
}
