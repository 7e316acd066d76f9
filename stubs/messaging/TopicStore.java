// Stand-in for an FCM internal: the queue of pending topic changes (in memory).
package messaging;

import java.util.ArrayDeque;

public final class TopicStore {

    public final ArrayDeque<String> queue = new ArrayDeque<>();
}
