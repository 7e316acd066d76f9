package app.sync;

import pc.OnCompleteListener;
import pc.Task;

/**
 * Ignores the completed task; failures are neither logged nor rethrown.
 */
public class NoopCallback implements OnCompleteListener<Void> {

    public NoopCallback(SessionSyncTask syncTask) {
    }

    @Override
    public void a(Task<Void> task) {
        if (!task.u()) {
        }
    }
}
