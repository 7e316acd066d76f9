// Stand-in for a library's work queue (disguised name) that app/callbacks/CloseDispatchRunnable
// submits to; not used by the app's jobs. Keeps the items in order.
package sync;

import items.SyncItem;

import java.util.ArrayList;
import java.util.List;

public class SyncQueue {
    public final List<SyncItem> items = new ArrayList<>();

    public synchronized void submit(SyncItem item) {
        items.add(item);
    }
}
