// Stand-in for a Firebase component interface (not served; disguised name) that
// app/callbacks/CallbackDispatcher registers a listener with; not used by the app's jobs.
package connector;

public interface Connector {
    void register(Object listener);
}
