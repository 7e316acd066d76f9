/*
 * Handles a Task with no result value and reads the logger's application on both success and
 * failure.
 */
package app.listeners;

import android.app.Application;

import app.util2.AppLogger;
import com.nortalia.android.activities.TestActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TestStatusListener implements OnCompleteListener<Void> {


    public TestStatusListener(final TestActivity activity) {

    }

    @Override
    public void onComplete(final Task<Void> task) {
        // For a failed task, the exception message is read before the application reference, and
        // only when the exception exists.
        if(task.isSuccessful()) {
            Application application = AppLogger.application;
        }else{
            // A cancelled task supplies no exception, so getMessage is called only when
            // one is present.
            if (task.getException() != null) {
                task.getException().getMessage();
            }
            Application application = AppLogger.application;
        }
    }
}
