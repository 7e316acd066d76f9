// Stand-in for CameraX's Camera2 capture session (internal; not on the class path): a session that
// can be closed once.
package core;

public class CaptureSession {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
