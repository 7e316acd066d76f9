// Stand-in for a Firestore stream timer step (not served) that app/callbacks/TaskRunnable
// schedules; not used by the app's jobs. When the idle timer fires, an open stream is closed.
package app.callbacks;

import firestoreremote.StreamState;

import remote.StreamHandler;

public final class StreamRunnable implements Runnable {
    public final StreamHandler stream;
    public final int kind;

    public StreamRunnable(StreamHandler stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void run() {
        stream.idleTimer = null;
        if (stream.state == StreamState.Open || stream.state == StreamState.Healthy) {
            stream.state = StreamState.Initial;
        }
    }
}
