// Stand-in for a Firestore query view snapshot (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 wraps; not used by the app's jobs.
package core;

import java.util.ArrayList;
import java.util.List;

public final class ViewSnapshotData {
    public final List<Object> documents = new ArrayList<>();
}
