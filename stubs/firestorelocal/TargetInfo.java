// Stand-in for Firestore's target data (not served; disguised name) that
// app/callbacks/DispatchRunnable updates; not used by the app's jobs.
package firestorelocal;

import model.Version;

public final class TargetInfo {
    public final int targetId;
    public final Version snapshotVersion;
    public final Version limboFreeVersion;

    public TargetInfo(int targetId, Version snapshotVersion, Version limboFreeVersion) {
        this.targetId = targetId;
        this.snapshotVersion = snapshotVersion;
        this.limboFreeVersion = limboFreeVersion;
    }

    public TargetInfo withLimboFreeVersion(Version version) {
        return new TargetInfo(targetId, snapshotVersion, version);
    }
}
