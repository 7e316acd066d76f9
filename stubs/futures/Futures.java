// Stand-in for CameraX's future helpers (not on the class path; disguised name): a future that
// has already failed.
package futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class Futures {
    private Futures() {
    }

    public static final class ImmediateFailure<V> extends AbstractResolvableFuture<V> {
        public ImmediateFailure(Throwable cause) {
            setException(cause);
        }
    }
}
