// Stand-in for CameraX's transforming future (not on the class path; disguised name): when run
// after its input is done, it completes with the function applied to the input's value.
package futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public final class TransformFuture<V> extends AbstractResolvableFuture<V> implements Runnable {
    public final FunctionWrapper function;
    public final ListenableFuture<?> input;

    public TransformFuture(FunctionWrapper function, ListenableFuture<?> input) {
        this.function = function;
        this.input = input;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (isDone()) {
            return;
        }
        try {
            set((V) function.apply(input.get()));
        } catch (ExecutionException e) {
            setException(e.getCause() != null ? e.getCause() : e);
        } catch (Throwable t) {
            setException(t);
        }
    }
}
