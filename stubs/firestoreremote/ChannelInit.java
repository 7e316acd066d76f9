// Stand-in for Firestore's channel set-up step (not served; disguised name) that
// app/callbacks/MultiTaskRunnable runs: makes the provider's new channel.
package firestoreremote;

import grpc.Channel;
import remote.GrpcCallProvider;

import java.util.concurrent.Callable;

public final class ChannelInit implements Callable<Channel> {
    public final GrpcCallProvider provider;

    public ChannelInit(GrpcCallProvider provider) {
        this.provider = provider;
    }

    @Override
    public Channel call() {
        Channel channel = new Channel() {
        };
        provider.channel = channel;
        return channel;
    }
}
