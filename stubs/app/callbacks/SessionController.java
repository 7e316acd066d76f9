// Stand-in for a CameraX capture session controller (internal; not on the class path) that
// app/callbacks/CallbackDispatcher hands a release completer to; not used by the app's jobs.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SessionController {
    public final Object lock = new Object();
    /** Completed when the session is released; at most one at a time. */
    public CallbackToFutureAdapter.Completer releaseCompleter;
}
