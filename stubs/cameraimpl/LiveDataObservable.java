// Stand-in for CameraX's live-data observable (internal; not on the class path) whose results
// app/callbacks/MultiTaskRunnable hands on; not used by the app's jobs.
package cameraimpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveDataObservable {
    /** One observer, told only while active. */
    public static final class ObserverWrapper {
        public final AtomicBoolean active = new AtomicBoolean(true);
        public final Observable.Observer observer;

        public ObserverWrapper(Observable.Observer observer) {
            this.observer = observer;
        }
    }

    /** A value or an error. */
    public static final class Result {
        public final Object value;
        public final Throwable error;

        public Result(Object value, Throwable error) {
            this.value = value;
            this.error = error;
        }

        public boolean hasValue() {
            return error == null;
        }
    }
}
