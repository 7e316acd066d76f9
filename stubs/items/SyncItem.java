// Stand-in for a library's queued work item (disguised name) that app/callbacks/CloseDispatchRunnable
// submits; not used by the app's jobs.
package items;

public class SyncItem {
    public final Object payload;

    public SyncItem(Object payload) {
        this.payload = payload;
    }
}
