/*
 * Waits for a capture result that carries the AF mode and request time this listener was built
 * with, then completes and clears the focus control's pending mode completer.
 */
package app.callbacks;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Objects;

// Completes the focus mode request once a result with the expected AF mode arrives.
public final class AfModeResultMatcher implements CameraScheduler.CaptureListener {
    public final FocusControl state;
    public final int afMode;
    public final long timestamp;

    @Override
    public final boolean onCaptureResult(TotalCaptureResult captureResult) {
        FocusControl focus = this.state;
        int mode = this.afMode;
        long requestTime = this.timestamp;
        Objects.requireNonNull(focus);
        // A result matches only when its CONTROL_AF_MODE equals afMode and
        // CameraScheduler.isRequestAfter accepts it against timestamp. If the result has no AF
        // mode entry, intValue throws NullPointerException.
        boolean matched = captureResult.get(CaptureResult.CONTROL_AF_MODE).intValue() == mode && CameraScheduler.isRequestAfter(captureResult, requestTime);
        if (matched) {
            CallbackToFutureAdapter.Completer<Void> completer = focus.modeCompleter;
            if (completer != null) {
                completer.set(null);
                // Clearing the field means a later matching result cannot complete the same
                // completer twice.
                focus.modeCompleter = null;
            }
        }

        // The scheduler receives the match flag, which is true even when the completer was already
        // null.
        return matched;
    }

    public AfModeResultMatcher(FocusControl state, int afMode, long timestamp) {
        this.state = state;
        this.afMode = afMode;
        this.timestamp = timestamp;
    }
}
