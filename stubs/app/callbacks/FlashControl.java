// Stand-in for CameraX's torch control (internal; not on the class path) that
// app/callbacks/FlashModeResultListener completes; not used by the app's jobs.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class FlashControl {
    /** Completed when a result shows the asked-for torch state; null when none is pending. */
    public CallbackToFutureAdapter.Completer<Void> flashCompleter;
    public boolean targetFlashOn;
}
