// Stand-in for a Polar BLE SDK completion callback (not served; the name is not a CameraX class):
// the end of a device search needs no further work.
package androidx.camera.lifecycle;

import io.reactivex.rxjava3.functions.Action;

public final class ClientAction implements Action {
    public final Object owner;
    public final int kind;

    public ClientAction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
