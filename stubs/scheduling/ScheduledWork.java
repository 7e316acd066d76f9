// Stand-in for a data transport scheduled work item (not served; disguised name) that
// app/callbacks/TaskRunnable hands to its dispatcher; not used by the app's jobs.
package scheduling;

public class ScheduledWork {
    /** Runs the work it is given. */
    public interface Dispatcher {
        void dispatch(Runnable work);
    }

    public final Dispatcher dispatcher;
    /** What the work does. */
    public final Runnable work;

    public ScheduledWork(Dispatcher dispatcher, Runnable work) {
        this.dispatcher = dispatcher;
        this.work = work;
    }
}
