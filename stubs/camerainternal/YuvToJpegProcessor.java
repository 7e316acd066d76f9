// Stand-in for CameraX's YUV-to-JPEG processor (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable closes; not used by the app's jobs.
package camerainternal;

public class YuvToJpegProcessor {
    public final Object lock = new Object();
    public boolean closed;
    /** Images being converted now. */
    public int processingCount;
    /** Where converted images go; null until set. */
    public android.media.ImageWriter output;
}
