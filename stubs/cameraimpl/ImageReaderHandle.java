// Stand-in for CameraX's image reader proxy (internal; not on the class path).
package cameraimpl;

public interface ImageReaderHandle {
    interface OnImageAvailableListener {
        void onImageAvailable(ImageReaderHandle reader);
    }

    /** Stops telling the listener about new images. */
    default void clearOnImageAvailableListener() {
    }

    /** Closes the reader. */
    default void close() {
    }
}
