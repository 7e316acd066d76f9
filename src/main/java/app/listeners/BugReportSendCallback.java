package app.listeners;

import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;

import com.nortalia.android.R;
import com.nortalia.android.activities.BugReportActivity;

/**
 * Evaluates result of sending a bug report.
 */
public class BugReportSendCallback implements pc.c_2<Void> {

    public final BugReportActivity activity;

    public BugReportSendCallback(BugReportActivity act) {
        this.activity = act;
    }

    @Override
    public void a(pc.g_2<Void> task) {
        // The int argument differs by branch: 0 goes with the success message, 1 with the error
        // message.
        if (task.u()) {
            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_bug_sent_successfully),
                    0, true);
        } else {
            ActivityStatsBinder.showSnackbar(activity, activity.getString(R.string.g_msg_unexpected_error),
                    1, true);
            // The exception is logged after the error snackbar is shown.
            AppLogger.logException(task.p());
        }
    }
}
