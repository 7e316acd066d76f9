// Stand-in for a bounded executor (disguised name) whose permits app/callbacks/ActionRunnable gives
// back; not used by the app's jobs.
package asyncutil;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class BoundedExecutor implements Executor {
    public final Executor delegate;
    public final Semaphore permits;

    public BoundedExecutor(Executor delegate, int maxConcurrent) {
        this.delegate = delegate;
        this.permits = new Semaphore(maxConcurrent);
    }

    /** Runs the work when a permit is free; the work gives the permit back when done. */
    @Override
    public void execute(Runnable work) {
        permits.acquireUninterruptibly();
        delegate.execute(() -> {
            try {
                work.run();
            } finally {
                permits.release();
            }
        });
    }
}
