// Stand-in for CameraX's listenable future type under the name that CameraActivity uses (not on
// the class path; disguised name): the same type as concurrency.PendingFuture.
package future;

public interface PendingFuture<V> extends concurrency.PendingFuture<V> {
}
