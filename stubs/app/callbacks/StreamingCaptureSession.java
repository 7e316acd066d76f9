// Stand-in for a CameraX synchronized capture session with device quirks (internal; not on the
// class path) that app/callbacks/CaptureSessionWrapper builds and app/callbacks/CallbackDispatcher
// hands a start-streaming completer to; not used by the app's jobs.
package app.callbacks;

import android.os.Handler;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class StreamingCaptureSession extends DefaultCaptureSession {
    /** The quirk workarounds in force. */
    public final Set<String> quirks;
    /** Completed when the first repeating request starts streaming. */
    public CallbackToFutureAdapter.Completer startStreamingCompleter;

    public StreamingCaptureSession(Set<String> quirks, SessionRepository repository, Executor executor, ScheduledExecutorService scheduler, Handler handler) {
        super(repository, executor, scheduler, handler);
        this.quirks = new HashSet<>(quirks);
    }
}
