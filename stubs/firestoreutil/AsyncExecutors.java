// Stand-in for Firestore's executors (not served; disguised name) that
// app/callbacks/MultiTaskRunnable uses; not used by the app's jobs.
package firestoreutil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncExecutors {
    /** Runs work on background threads. */
    public static final Executor BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "FirestoreBackground");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncExecutors() {
    }
}
