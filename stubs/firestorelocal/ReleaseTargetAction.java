// Stand-in for Firestore's release-target step (not served; disguised name) that
// app/callbacks/MultiTaskRunnable runs in a transaction: forgets the target and its references.
package firestorelocal;

public final class ReleaseTargetAction implements Runnable {
    public final LocalCache localCache;
    public final int targetId;

    public ReleaseTargetAction(LocalCache localCache, int targetId) {
        this.localCache = localCache;
        this.targetId = targetId;
    }

    @Override
    public void run() {
        localCache.targets.remove(targetId);
        localCache.references.removeReferencesForId(targetId);
    }
}
