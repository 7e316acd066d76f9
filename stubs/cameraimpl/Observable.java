// Stand-in for CameraX's observable interface (internal; not on the class path) whose observers
// app/callbacks/MultiTaskRunnable feeds; not used by the app's jobs.
package cameraimpl;

public interface Observable {
    interface Observer {
        void onNewData(Object value);

        void onError(Throwable error);
    }
}
