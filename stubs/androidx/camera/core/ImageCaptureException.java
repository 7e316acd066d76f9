// Stand-in for CameraX's ImageCaptureException (camera-core is served but not on the class path
// yet) that app/callbacks/CaptureRequestCallback fails captures with.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
