// Stand-in for Firebase data transport's dropped-event record (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 uses; not used by the app's jobs.
package events;

public final class DropRecord {
    public enum Reason {
        REASON_UNKNOWN,
        MESSAGE_TOO_OLD,
        CACHE_FULL,
        PAYLOAD_TOO_BIG,
        MAX_RETRIES_REACHED,
        INVALID_PAYLOAD,
        SERVER_ERROR
    }

    private DropRecord() {
    }
}
