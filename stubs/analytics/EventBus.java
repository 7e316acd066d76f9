// Stand-in for an analytics event-listener bus (disguised name) whose subscribers the merged
// callbacks in app/callbacks tell; not used by the app's jobs.
package analytics;

public final class EventBus {
    private EventBus() {
    }

    /** Told when a listener for an event name comes or goes. */
    public interface Subscriber {
        void notifyRegistered(String name);

        void notifyUnregistered(String name);
    }
}
