/*
 * After a successful Firestore read, compares the two SyncRecords supplied at construction.
 */
package app.listeners;

import android.app.Application;

import app.data.model.SyncRecord;
import app.util2.AppLogger;
import com.nortalia.android.activities.TestActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public class TestEqualityListener implements OnSuccessListener {
    public final SyncRecord profileA;
    public final SyncRecord profileB;

    public TestEqualityListener(final TestActivity activity, final SyncRecord profileA, final SyncRecord profileB) {
        this.profileA = profileA;
        this.profileB = profileB;
    }

    @Override
    public void onSuccess(final Object result) {
        // The result must be a DocumentSnapshot, or this cast throws a ClassCastException.
        DocumentSnapshot sn = (DocumentSnapshot)result;
        // The outcome depends on SyncRecord.equals. Without an override, Object's default compares
        // identity, so two separately decoded equal records would differ.
        if(profileA.equals(profileB)) {
            Application application = AppLogger.application;
        }else{
            Application application = AppLogger.application;
        }
    }
}
