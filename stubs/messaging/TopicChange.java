// Stand-in for an FCM internal: a queued topic subscribe ("S") or unsubscribe ("U") change.
package messaging;

public final class TopicChange {

    public final String operation;
    public final String topic;
    public final String serialized;

    public TopicChange(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
        this.serialized = operation + "!" + topic;
    }
}
