// Stand-in for CameraX's take-picture result callback (CameraX is not on the class path): passes
// the capture's result or failure to the completer.
package callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import futures.FutureCallbacks;

public final class ErrorRegistryFactory implements FutureCallbacks.Callback<Object> {
    public final ImageCapture imageCapture;
    public final CallbackToFutureAdapter.Completer completer;

    public ErrorRegistryFactory(ImageCapture imageCapture, CallbackToFutureAdapter.Completer completer) {
        this.imageCapture = imageCapture;
        this.completer = completer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object value) {
        completer.set(null);
    }

    @Override
    public void onFailure(Throwable t) {
        completer.setException(t);
    }
}
