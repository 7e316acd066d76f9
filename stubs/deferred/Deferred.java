// Stand-in for a deferred-component holder of Firebase components (not served; disguised name):
// tells its listeners the value once it is there.
package deferred;

public interface Deferred {
    interface Listener {
        void onResult(Result result);
    }
}
