// Stand-in for a gRPC call status (not served; disguised name) that app/callbacks/MultiTaskRunnable
// passes; not used by the app's jobs.
package rpc;

public final class CallStatus {
    public static final CallStatus OK = new CallStatus(0, null);

    public final int code;
    public final String description;

    public CallStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean isOk() {
        return code == 0;
    }
}
