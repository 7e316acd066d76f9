// Stand-in for CameraX's future chain (not on the class path; disguised name) that
// app/callbacks/MultiTaskRunnable builds; not used by the app's jobs.
package camerafutures;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import concurrency.PendingFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureChain<V> implements PendingFuture<V> {
    public final ListenableFuture<V> delegate;

    FutureChain(ListenableFuture<V> delegate) {
        this.delegate = delegate;
    }

    public static <V> FutureChain<V> from(ListenableFuture<V> future) {
        return future instanceof FutureChain ? (FutureChain<V>) future : new FutureChain<>(future);
    }

    /** Once this is done, runs step on its value and follows the future that step returns. */
    public <T> FutureChain<T> transformAsync(AsyncTransform step, Executor executor) {
        ResolvableFuture<T> next = ResolvableFuture.create();
        delegate.addListener(() -> {
            try {
                next.setFuture((ListenableFuture<T>) step.apply(delegate.get()));
            } catch (ExecutionException e) {
                next.setException(e.getCause());
            } catch (Throwable t) {
                next.setException(t);
            }
        }, executor);
        return new FutureChain<>(next);
    }

    /** Once this is done, runs step on its value; the chain ends with what step returns. */
    public <T> FutureChain<T> transform(androidx.arch.core.util.Function<? super V, T> step, Executor executor) {
        ResolvableFuture<T> next = ResolvableFuture.create();
        delegate.addListener(() -> {
            try {
                next.set(step.apply(delegate.get()));
            } catch (ExecutionException e) {
                next.setException(e.getCause());
            } catch (Throwable t) {
                next.setException(t);
            }
        }, executor);
        return new FutureChain<>(next);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
