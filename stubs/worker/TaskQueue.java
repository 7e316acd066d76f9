// Stand-in for a Play services task queue (disguised name) whose listener
// app/callbacks/RunServiceCallback implements; not used by the app's jobs.
package worker;

public interface TaskQueue {
    /** Told about one event with its argument. */
    interface Listener {
        void onEvent(Object event, Object argument);
    }
}
