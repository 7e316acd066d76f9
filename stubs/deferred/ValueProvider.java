// Stand-in for Firebase's component provider (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package deferred;

public interface ValueProvider {
    Object get();
}
