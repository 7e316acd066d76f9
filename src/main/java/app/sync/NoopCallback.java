/*
 * Listens for the Google Fit session insert and takes no action on success or failure.
 */
package app.sync;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class NoopCallback implements OnCompleteListener<Void> {

    public NoopCallback(SessionSyncTask syncTask) {
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
        }
    }
}
