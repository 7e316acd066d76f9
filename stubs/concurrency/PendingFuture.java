// Stand-in for CameraX's listenable future type (not on the class path; disguised name) that the
// merged camera callbacks in app/callbacks return; not used by the app's jobs.
package concurrency;

import com.google.common.util.concurrent.ListenableFuture;

public interface PendingFuture<V> extends ListenableFuture<V> {
}
