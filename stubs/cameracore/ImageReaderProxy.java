// Stand-in for CameraX's image reader proxy (not on the class path; disguised name).
package cameracore;

import android.view.Surface;

import callbacks.ImageProxy;

import java.util.concurrent.Executor;

public interface ImageReaderProxy {
    interface ImageAvailableCallback {
        void onImageAvailable(ImageReaderProxy reader);
    }

    ImageProxy acquireLatestImage();

    ImageProxy acquireNextImage();

    void close();

    int getImageFormat();

    int getHeight();

    int getWidth();

    Surface getSurface();

    void setImageListener(ImageAvailableCallback listener, Executor executor);

    void clearImageListener();

    int getMaxImages();
}
