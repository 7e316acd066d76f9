package ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.nortalia.android.activities.LinkServicesActivity;

/**
 * Shows whether Garmin is linked: the user's admin document holds garminUserId once linked. A
 * failed read shows the link error.
 */
public class GarminLinkResultCallback implements OnCompleteListener<DocumentSnapshot> {

    public final LinkServicesActivity pointer;

    public GarminLinkResultCallback(LinkServicesActivity act) {
        this.pointer = act;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot result = task.getResult();
            pointer.garminView.setLinked(result != null && result.contains("garminUserId"));
        } else {
            pointer.garminView.setLinkError(true);
        }
    }
}
