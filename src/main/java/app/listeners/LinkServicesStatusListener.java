/*
 * Sets the Fitbit link status view from a Firestore document read.
 */
package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

public class LinkServicesStatusListener implements OnCompleteListener<DocumentSnapshot> {
    public final LinkServicesActivity activity;

    public LinkServicesStatusListener(final LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<DocumentSnapshot> task) {
        if(task.isSuccessful()) {
            DocumentSnapshot snapshot = task.getResult();
            // The view is marked linked only when the snapshot check on the "fitbitUserId" key
            // passes. A successful read without it is shown as unlinked, and a failed read is
            // shown as a link error.
            if(snapshot.b("fitbitUserId")) {
                activity.statusView.setLinked(true);
            }else{
                activity.statusView.setLinked(false);
            }
        }else{
            activity.statusView.setLinkError(true);
        }
    }
}
