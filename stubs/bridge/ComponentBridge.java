// Stand-in for a Firebase component bridge (not served; disguised name) that
// app/callbacks/CallbackDispatcher fills once its component is there; not used by the app's jobs.
package bridge;

import connector.Connector;

public class ComponentBridge {
    /** The component, once available. */
    public Connector delegate;
    /** Registered with the component as soon as it is there. */
    public Object listener;
}
