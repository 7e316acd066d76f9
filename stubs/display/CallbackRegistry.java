// Stand-in for a Firebase internal (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package display;

public class CallbackRegistry {
    /** Hands one payload to one subscriber. */
    public interface Dispatcher {
        void dispatch(Object subscriber, Object payload);
    }
}
