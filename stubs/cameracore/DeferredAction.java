// Stand-in for a deferred step (not on the class path; disguised name) that
// app/callbacks/TaskRunnable dispatches: runs the scheduled work it was made for.
package cameracore;

import scheduling.ScheduledWork;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ScheduledWork) target).work.run();
    }
}
