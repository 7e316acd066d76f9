// Stand-in for CameraX's chained transform future under the name that CameraActivity uses (not on
// the class path; disguised name): when run after its input is done, it completes with the
// function applied to the input's value (the work of futures.TransformFuture).
package chain;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import future.PendingFuture;
import futures.TransformFuture;

public final class ChainedFuture<V> extends AbstractResolvableFuture<V> implements PendingFuture<V>, Runnable {
    private final TransformFuture<V> transform;

    public ChainedFuture(FunctionWrapper function, ListenableFuture<?> input) {
        this.transform = new TransformFuture<>(function.wrapped, input);
        setFuture(transform);
    }

    @Override
    public void run() {
        transform.run();
    }
}
