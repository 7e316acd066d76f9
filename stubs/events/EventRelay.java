// Stand-in for a Firebase components event relay (not served; disguised name) that
// app/callbacks/CallbackTask posts through; not used by the app's jobs.
package events;

public class EventRelay {
    /** Where posted events go. */
    public interface Sink {
        void post(Event event);
    }

    public final Sink sink;

    public EventRelay(Sink sink) {
        this.sink = sink;
    }
}
