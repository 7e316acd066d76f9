// Stand-in for a gRPC channel of Firestore's remote layer (not served; disguised name).
package grpc;

public interface Channel {
    /** Drops the channel's calls at once. There is no server, so there are none. */
    default void shutdownNow() {
    }
}
