// Stand-in for CameraX's provider initialization step (not on the class path; disguised name):
// with no camera hardware to open, the provider's setup is ready once the main thread runs.
package androidx.camera.lifecycle;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import camera.CameraSetup;
import executors.CameraExecutors;

public final class d_2 implements CallbackToFutureAdapter.Resolver<CameraSetup> {
    public final ProcessCameraProvider provider;
    public final CameraSetup setup;

    public d_2(ProcessCameraProvider provider, CameraSetup setup) {
        this.provider = provider;
        this.setup = setup;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<CameraSetup> completer) {
        CameraExecutors.mainExecutor().execute(() -> completer.set(setup));
        return "ProcessCameraProvider-initializeCameraX";
    }
}
