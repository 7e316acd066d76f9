/*
 * Reports how a Firestore document read ended, as a long toast on the test activity: a success
 * message, or a failure message followed by the task's exception text.
 */
package app.listeners;

import android.widget.Toast;

import com.nortalia.android.activities.TestActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

public class DocumentReadListener implements OnCompleteListener<DocumentSnapshot> {
    /**
     * The activity is the Context the toasts are shown in.
     */
    public final TestActivity activity;

    public DocumentReadListener(final TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<DocumentSnapshot> task) {
        if(task.isSuccessful()) {
            Toast.makeText(activity, "document read sucess", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(activity, "document read failed: " + task.getException().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
