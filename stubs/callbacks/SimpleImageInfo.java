// Compile stand-in for CameraX's immutable image info (CameraX is not on the class path).
package callbacks;

import android.graphics.Matrix;

import cameracore.TagBundle;

/**
 * The tag bundle and transform are only fields here, while CameraX's ImageInfo has getters for
 * both.
 */
public final class SimpleImageInfo implements ImageInfo {
    public final TagBundle tagBundle;
    public final long timestamp;
    public final int rotationDegrees;
    public final Matrix sensorToBufferTransform;

    public SimpleImageInfo(TagBundle tagBundle, long timestamp, int rotationDegrees, Matrix sensorToBufferTransform) {
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
        this.rotationDegrees = rotationDegrees;
        this.sensorToBufferTransform = sensorToBufferTransform;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
