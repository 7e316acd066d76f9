// Stand-in for a CameraX preview stream step (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable runs: the preview has no frame to wait for, so it goes on at once.
package cameraview;

import androidx.concurrent.futures.ResolvableFuture;

import camerafutures.AsyncTransform;
import camerafutures.FutureChain;
import concurrency.PendingFuture;

public final class StreamAsyncStep implements AsyncTransform {
    public final StreamStateObserver observer;

    public StreamAsyncStep(StreamStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public PendingFuture apply(Object input) {
        ResolvableFuture<Void> done = ResolvableFuture.create();
        done.set(null);
        return FutureChain.from(done);
    }
}
