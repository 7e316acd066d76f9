// Stand-in for a CameraX task that ends a capture's completer (CameraX is not on the class path):
// kind 0 leaves the completer to the capture's result.
package callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CompleterRunnable implements Runnable {
    public final CallbackToFutureAdapter.Completer completer;
    public final int kind;

    public CompleterRunnable(CallbackToFutureAdapter.Completer completer, int kind) {
        this.completer = completer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            completer.setCancelled();
        }
    }
}
