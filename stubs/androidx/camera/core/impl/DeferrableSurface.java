// Compile stand-in for CameraX's DeferrableSurface (CameraX is not on the class path): a surface
// that can be closed once; the camera screen is not built on it.
package androidx.camera.core.impl;

public class DeferrableSurface {
    public boolean closed;
    public final Object lock = new Object();
    /** Completed when the surface has terminated. */
    public androidx.concurrent.futures.CallbackToFutureAdapter.Completer terminationCompleter;

    public void close() {
        closed = true;
    }

    /** Thrown when a closed surface is used. */
    public static class SurfaceClosedException extends Exception {
        public SurfaceClosedException(String message, DeferrableSurface surface) {
            super(message);
        }
    }

    public static final android.util.Size SIZE_UNDEFINED = new android.util.Size(0, 0);
    /** Surfaces in use, and surfaces not yet terminated, across the process. */
    public static final java.util.concurrent.atomic.AtomicInteger USED_COUNT = new java.util.concurrent.atomic.AtomicInteger();
    public static final java.util.concurrent.atomic.AtomicInteger TOTAL_COUNT = new java.util.concurrent.atomic.AtomicInteger();

    public int useCount;
    /** Done once the surface has terminated. */
    public final com.google.common.util.concurrent.ListenableFuture<Void> terminationFuture =
            androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> {
                terminationCompleter = completer;
                return "DeferrableSurface-termination(" + this + ")";
            });

    /** Marks the surface as used once more; a closed surface cannot be used. */
    public void incrementUseCount() throws SurfaceClosedException {
        synchronized (lock) {
            if (useCount == 0 && closed) {
                throw new SurfaceClosedException("Cannot begin use on a closed surface.", this);
            }
            useCount++;
            if (useCount == 1) {
                USED_COUNT.incrementAndGet();
            }
        }
    }

    public void printGlobalDebugCounts(String message, int totalCount, int usedCount) {
        android.util.Log.d("DeferrableSurface", message + "[total_surfaces=" + totalCount + ", used_surfaces=" + usedCount + "](" + this + "}");
    }
}
