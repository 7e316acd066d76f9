package app.sync;

import io.realm.Realm;

import app.data.model.WorkoutSession;

import pc.OnCompleteListener;
import pc.Task;

import app.util2.AppLogger;
import app.util2.AppUtils;

/**
 * After the remote user write succeeds, stores owner.user in the local profile and clears its
 * pending changes.
 */
public class ClearLocalCallback implements OnCompleteListener<Void> {
    public ClearLocalCallback(SyncTask syncTask) {
        this.owner = syncTask;
    }

    public final SyncTask owner;

    @Override
    public void a(Task<Void> setRemoteUserTask) {
        // On failure the pending changes stay in place and writeCount is unchanged.
        if (!setRemoteUserTask.u()) {
            AppLogger.logException(setRemoteUserTask.p());
            return;
        }
        owner.writeCount += 2;

        Realm realm = AppUtils.getCurrentUserRealm();
        WorkoutSession localUser = AppUtils.findUserProfile(owner.firebaseUser, realm);
        try {
            realm.a();
            localUser.setUser(owner.user);
            localUser.getPendingChanges().clear();
            realm.i();
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            realm.close();
        }
    }
}
