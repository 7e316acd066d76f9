// Stand-in for a Firestore executor helper (not served; disguised name) whose task source
// app/callbacks/MultiTaskRunnable completes; not used by the app's jobs.
package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class CallableTask {
    public final TaskCompletionSource source = new TaskCompletionSource();
}
