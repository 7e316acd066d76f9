// Stand-in for CameraX's future callback helpers (not on the class path; disguised name): a
// listener that hands a done future's value or failure to a callback.
package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureCallbacks {
    private FutureCallbacks() {
    }

    public interface Callback<V> {
        void onSuccess(V value);

        void onFailure(Throwable t);
    }

    public static final class Listener<V> implements Runnable {
        public final Future<V> future;
        public final Callback<? super V> callback;

        public Listener(Future<V> future, Callback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            V value;
            try {
                value = future.get();
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause() != null ? e.getCause() : e);
                return;
            } catch (Throwable t) {
                callback.onFailure(t);
                return;
            }
            callback.onSuccess(value);
        }
    }
}
