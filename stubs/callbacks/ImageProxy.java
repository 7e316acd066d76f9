// Compile stand-in for CameraX's ImageProxy (CameraX is not on the class path): an image and its
// planes.
package callbacks;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        int getRowStride();

        ByteBuffer getBuffer();
    }

    @Override
    void close();

    int getFormat();

    int getHeight();

    int getWidth();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();
}
