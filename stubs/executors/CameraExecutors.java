// Stand-in for CameraX's executor helpers (not on the class path; disguised name): the calling
// thread, the main thread and a shared I/O pool.
package executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CameraExecutors {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private CameraExecutors() {
    }

    /** Runs work on the calling thread. */
    public static Executor executor() {
        return Runnable::run;
    }

    public static Executor mainExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }

    public static Executor ioExecutor() {
        return IO;
    }
}
