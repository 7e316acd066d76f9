// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter under the name that
// CameraActivity uses (disguised name): the real adapter's future, seen as a PendingFuture.
package adapter;

import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import future.PendingFuture;

public final class FutureAdapter {
    private FutureAdapter() {
    }

    /** Runs resolver at once; the future completes when the resolver's completer is set. */
    public static <T> PendingFuture<T> getFuture(CallbackToFutureAdapter.Resolver<T> resolver) {
        return new Following<>(CallbackToFutureAdapter.getFuture(resolver));
    }

    /** Completes as the followed future does. */
    private static final class Following<T> extends AbstractResolvableFuture<T> implements PendingFuture<T> {
        Following(ListenableFuture<T> source) {
            setFuture(source);
        }
    }
}
