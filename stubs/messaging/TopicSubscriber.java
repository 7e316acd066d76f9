// Stand-in for an FCM internal: applies queued topic changes. With no server, a sync applies each
// queued change to FirebaseMessaging at once and completes its waiting tasks.
package messaging;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class TopicSubscriber {

    public final TopicStore store = new TopicStore();
    public final Map<String, ArrayDeque<TaskCompletionSource>> pendingOperations = new HashMap<>();

    public void startSync() {
        while (true) {
            String change;
            synchronized (store) {
                change = store.queue.poll();
            }
            if (change == null) {
                return;
            }
            int separator = change.indexOf('!');
            if (change.startsWith("S") && separator >= 0) {
                FirebaseMessaging.getInstance().subscribeToTopic(change.substring(separator + 1));
            }
            ArrayDeque<TaskCompletionSource> waiting;
            synchronized (pendingOperations) {
                waiting = pendingOperations.remove(change);
            }
            if (waiting != null) {
                for (TaskCompletionSource source : waiting) {
                    source.trySetResult(null);
                }
            }
        }
    }
}
