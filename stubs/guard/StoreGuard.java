// Stand-in for the event store's synchronization guard of Firebase's data transport (not served;
// disguised name): a section of work run under the guard.
package guard;

public interface StoreGuard {
    interface StoreCallback {
        Object call();
    }
}
