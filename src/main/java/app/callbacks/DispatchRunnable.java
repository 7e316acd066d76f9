/*
 * Runs one of four deferred deliveries chosen by the action code. These are a session-ready
 * callback, a camera-available callback, a surface result handed to a consumer, or applying a
 * batch of query view changes to a local cache. The cache path updates per-target document
 * references and reports each removed key to the reference delegate. For targets whose changes did
 * not come from cache, it also records a limbo-free snapshot version.
 */
package app.callbacks;

import android.view.Surface;

import com.google.firebase.firestore.model.DocumentKey;

import java.util.List;
import java.util.Objects;

import compat.CameraManagerHelper;

import androidx.camera.core.SurfaceRequest;

import checks.Checks;

import firestorelocal.LocalCache;
import firestorelocal.TargetInfo;
import firestorelocal.ViewChanges;

import androidx.core.util.Consumer;

import sortedcollections.SortedKeySet;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                SynchronizedSessionImpl session = (SynchronizedSessionImpl) this.first;
                session.stateCallback.onSessionReady((SynchronizedSession) this.second);
                return;
            case 1:
                CameraManagerHelper.ExecutorAvailabilityCallback callbackExecutor = (CameraManagerHelper.ExecutorAvailabilityCallback) this.first;
                callbackExecutor.callback.onCameraAvailable((String) this.second);
                return;
            case 2:
                Consumer handler = (Consumer) this.first;
                Surface surface = (Surface) this.second;
                handler.accept(new SurfaceRequest.Result(3, surface));
                return;
            // Code 3 and any other unmatched code take the local cache path.
            default:
                LocalCache localCache = (LocalCache) this.first;
                List<ViewChanges> list = (List) this.second;
                int version = LocalCache.CACHE_VERSION;
                Objects.requireNonNull(localCache);
                // Changes are applied in list order. For each target, additions are recorded
                // before removals.
                for (ViewChanges changes : list) {
                    int targetId = changes.targetId;
                    localCache.references.addReferences(changes.added, targetId);
                    SortedKeySet<DocumentKey> removed = changes.removed;
                    SortedKeySet.KeyIterator<DocumentKey> it2 = (SortedKeySet.KeyIterator) removed.iterator();
                    while (it2.hasNext()) {
                        // Every removed key is reported to the persistence reference delegate
                        // before the target's own reference set drops the whole removed set.
                        localCache.persistence.referenceDelegate().removeReference(it2.next());
                    }
                    localCache.references.removeReferences(removed, targetId);
                    // Only changes not served from cache set the target's limbo-free version to
                    // its current snapshot version. A target id absent from the targets map fails
                    // the check instead of being created.
                    if (!changes.fromCache) {
                        TargetInfo targetInfo = localCache.targets.get(targetId);
                        Checks.verify(targetInfo != null, "Can't set limbo-free snapshot version for unknown target: %s", targetId);
                        TargetInfo updated = targetInfo.withLimboFreeVersion(targetInfo.snapshotVersion);
                        localCache.targets.put(targetId, updated);
                    }
                }
                return;
        }
    }
}
