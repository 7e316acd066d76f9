/*
 * Shows the activity's unexpected-error dialog when the task completes, whether or not the task
 * succeeded.
 */
package app.listeners;

import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LinkAuthCompleteListener implements OnCompleteListener<Void> {
    public final LinkAuthProvidersActivity activity;

    public LinkAuthCompleteListener(final LinkAuthProvidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<Void> task) {
        activity.showUnexpectedErrorDialog();
    }
}
