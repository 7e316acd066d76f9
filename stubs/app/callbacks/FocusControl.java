// Stand-in for CameraX's focus and metering control (internal; not on the class path) that
// app/callbacks/AfModeResultMatcher completes; not used by the app's jobs.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class FocusControl {
    /** Completed when a result shows the asked-for AF mode; null when none is pending. */
    public CallbackToFutureAdapter.Completer<Void> modeCompleter;
}
