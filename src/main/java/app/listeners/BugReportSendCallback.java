/*
 * Shows the outcome of a bug report send task in a snackbar on the given activity, and passes the
 * failure's exception to AppLogger when the task did not succeed.
 */
package app.listeners;

import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;

import com.nortalia.android.R;
import com.nortalia.android.activities.BugReportActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Evaluates result of sending a bug report.
 */
public class BugReportSendCallback implements OnCompleteListener<Void> {

    public final BugReportActivity activity;

    public BugReportSendCallback(BugReportActivity act) {
        this.activity = act;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Success and failure differ in the message, in the int passed to showSnackbar (0 versus
        // 1) and in whether the exception gets logged.
        if (task.isSuccessful()) {
            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_bug_sent_successfully),
                    0, true);
        } else {
            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_unexpected_error),
                    1, true);
            AppLogger.logException(task.getException());
        }
    }
}
