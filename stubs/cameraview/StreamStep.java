// Stand-in for a CameraX preview stream step (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable runs: marks the stream as streaming.
package cameraview;

import androidx.camera.view.PreviewView;

public final class StreamStep implements androidx.arch.core.util.Function<Object, Void> {
    public final StreamStateObserver observer;

    public StreamStep(StreamStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public Void apply(Object input) {
        observer.a(PreviewView.StreamState.STREAMING);
        return null;
    }
}
