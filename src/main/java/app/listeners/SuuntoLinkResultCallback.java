/*
 * Sets the Suunto view's linked state from a fetched Firestore document: linked when b returns
 * true for suuntoUserId, unlinked otherwise. If the fetch fails, only the link error flag is set
 * and the linked state stays as it was.
 */
package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Evaluates result of Suunto linking
 */
public class SuuntoLinkResultCallback implements OnCompleteListener<DocumentSnapshot> {

    public final LinkServicesActivity pointer;

    public SuuntoLinkResultCallback(LinkServicesActivity act) {
        this.pointer = act;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot result = task.getResult();
            if (result.b("suuntoUserId")) {
                pointer.suuntoView.setLinked(true);
            } else {
                pointer.suuntoView.setLinked(false);
            }
        } else {
            pointer.suuntoView.setLinkError(true);
        }
    }
}
