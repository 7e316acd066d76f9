// Stand-in for CameraX's preview stream state observer (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable drives; not used by the app's jobs. Field names are the ones its
// callers use.
package cameraview;

import androidx.camera.view.PreviewView;

import cameraimpl.CameraDetails;
import cameraimpl.Observable;

import java.util.concurrent.Future;

public class StreamStateObserver implements Observable.Observer {
    /** The camera whose stream is watched. */
    public final CameraDetails a;
    /** The running wait for the stream, or null. */
    public Future e;
    /** Whether the wait was started. */
    public boolean f;
    /** The stream state last set. */
    public PreviewView.StreamState state = PreviewView.StreamState.IDLE;

    public StreamStateObserver(CameraDetails camera) {
        this.a = camera;
    }

    /** Sets the stream state. */
    public void a(PreviewView.StreamState state) {
        this.state = state;
    }

    @Override
    public void onNewData(Object value) {
    }

    @Override
    public void onError(Throwable error) {
    }
}
