// Compile stand-in for CameraX's ImageInfo (CameraX is not on the class path): an image's metadata.
package callbacks;

public interface ImageInfo {
    long getTimestamp();

    int getRotationDegrees();
}
