// Stand-in for CameraX's session-update task (internal; not on the class path): counts the update
// on the camera control; there is no camera session to rebuild.
package app.callbacks;

public final class SchedulerTask implements Runnable {
    public final CameraScheduler control;
    public final int kind;

    public SchedulerTask(CameraScheduler control, int kind) {
        this.control = control;
        this.kind = kind;
    }

    @Override
    public void run() {
        control.sessionUpdates++;
    }
}
