/*
 * Completion handler for the task that sets the remote user for a SyncTask. A failed task only
 * logs its exception. A successful one adds 2 to the owner's writeCount, then stores owner.user in
 * the current user's Realm with its pending sync list emptied.
 */
package app.sync;

import io.realm.Realm;

import app.data.model.UserProfile;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.AppUtils;

public class ClearLocalCallback implements OnCompleteListener<Void> {
    public ClearLocalCallback(SyncTask syncTask) {
        this.owner = syncTask;
    }

    public final SyncTask owner;

    @Override
    public void onComplete(Task<Void> setRemoteUserTask) {
        if (!setRemoteUserTask.isSuccessful()) {
            AppLogger.logException(setRemoteUserTask.getException());
            return;
        }
        owner.writeCount += 2;

        Realm realm = AppUtils.getCurrentUserRealm();
        UserProfile localUser = AppUtils.findUserProfile(owner.firebaseUser, realm);
        try {
            realm.a();
            // The list is cleared on the object returned here, which is the Realm copy, so the
            // emptied list is what gets stored.
            localUser = realm.copyToRealmOrUpdate(owner.user);
            localUser.getPendingSyncList().clear();
            realm.i();
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            realm.close();
        }
    }
}
