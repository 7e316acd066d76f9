/*
 * Handles completion of the like write. On failure it undoes the list change LikeClickListener
 * made, using the direction recorded at click time.
 */
package app.util2;

import android.app.Application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LikeResultListener implements OnCompleteListener<Void> {
    public final LikeClickListener listener;
    public final boolean adding;

    public LikeResultListener(LikeClickListener listener, boolean adding) {
        this.listener = listener;
        this.adding = adding;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            int flag = FeedAdapter.NO_FLAG;
            Application application = AppLogger.application;
        } else {
            // the write failed, so the local like list is reverted
            if (adding) {
                // The recorded direction is used rather than membership, since the list may have
                // been toggled again meanwhile; because likesByUuid holds this same list, the next
                // bind shows the reverted state.
                listener.likes.remove(listener.adapter.session.getUserId());
            } else {
                listener.likes.add(listener.adapter.session.getUserId());
            }

            int flag = FeedAdapter.NO_FLAG;
            Throwable throwable = task.getException();
            String message = throwable.getMessage();
            Application application = AppLogger.application;
        }
    }


}
