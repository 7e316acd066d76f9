// Stand-in for CameraX's processing image reader (not on the class path; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class ProcessingReader {
    public final Object lock = new Object();
    /** Completed when the reader has closed. */
    public CallbackToFutureAdapter.Completer closeCompleter;
}
