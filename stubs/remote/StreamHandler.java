// Stand-in for a Firestore watch/write stream (not served; disguised name): the stream and the
// listener that hands it each response.
package remote;

public abstract class StreamHandler {
    /** How long an open stream may sit idle, in milliseconds. */
    public static final long IDLE_TIMEOUT = 60_000L;

    /** Delays between reconnect attempts. */
    public static class Backoff {
        public static final long INITIAL_DELAY = 1_000L;
        public long currentDelay = INITIAL_DELAY;

        public void reset() {
            currentDelay = INITIAL_DELAY;
        }
    }

    /** Runs delayed work for the stream. */
    public static class Queue {
        private static final java.util.concurrent.ScheduledExecutorService TIMER =
                java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread thread = new Thread(r, "StreamTimer");
                    thread.setDaemon(true);
                    return thread;
                });

        public java.util.concurrent.ScheduledFuture<?> enqueueAfterDelay(Object timerId, long delayMs, Runnable work) {
            return TIMER.schedule(work, delayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    public firestoreremote.StreamState state = firestoreremote.StreamState.Initial;
    public final Backoff backoff = new Backoff();
    public final Queue queue = new Queue();
    public Object timerId = "stream_idle";
    /** The idle timer, or null when none is scheduled. */
    public java.util.concurrent.ScheduledFuture<?> idleTimer;

    public abstract void onReceived(Object response);

    public static class Listener {
        public final StreamHandler outer;

        public Listener(StreamHandler outer) {
            this.outer = outer;
        }
    }
}
