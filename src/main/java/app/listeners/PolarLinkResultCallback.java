/*
 * Sets the Polar view's linked state from a fetched Firestore document: linked when b returns true
 * for polarUserId, unlinked otherwise. A failed fetch only sets the link error flag and leaves the
 * linked state as it was.
 */
package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Evaluates result of Polar linking
 */
public class PolarLinkResultCallback implements OnCompleteListener<DocumentSnapshot> {

    public final LinkServicesActivity pointer;

    public PolarLinkResultCallback(LinkServicesActivity act) {
        this.pointer = act;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot result = task.getResult();
            if (result.b("polarUserId")) {
                pointer.polarView.setLinked(true);
            } else {
                pointer.polarView.setLinked(false);
            }
        } else {
            pointer.polarView.setLinkError(true);
        }
    }
}
