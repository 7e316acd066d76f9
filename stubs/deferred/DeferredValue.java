// Stand-in for Firebase's deferred component (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package deferred;

public interface DeferredValue {
    /** Told once the value is there. */
    interface ReadyHandler {
        void forward(ValueProvider event);
    }
}
