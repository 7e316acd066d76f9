// Stand-in for Firestore's gRPC channel provider (not served; disguised name): no server, so
// resetting the channel only forgets it.
package remote;

import java.util.concurrent.Executor;

import grpc.Channel;

public class GrpcCallProvider {
    public Executor executor = Runnable::run;
    public Channel channel;
    /** The newest attempt at making a channel. */
    public com.google.android.gms.tasks.Task<Channel> channelTask;

    public void resetChannel() {
        channel = null;
    }
}
