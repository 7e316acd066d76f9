// Stand-in for an event of Firebase components' event bus (not served; disguised name).
package events;

public class Event {
    public interface Listener {
        void onEvent(Event event);
    }
}
