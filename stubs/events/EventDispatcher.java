// Stand-in for a listener dispatcher of a Play services event source (disguised name) that
// app/callbacks/CallbackDispatcher implements; not used by the app's jobs.
package events;

public interface EventDispatcher {
    /** Hands one failure to one listener. */
    interface FailureHandler {
        void handleFailure(Object listener, Object failure);
    }
}
