// Stand-in for CameraX's provider initialization step (not on the class path; disguised name):
// lists the cameras that Android's CameraManager reports (by lens facing) and, on the main thread,
// hands the provider's setup on.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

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
        CameraExecutors.mainExecutor().execute(() -> {
            CameraManager manager = (CameraManager) setup.context.getSystemService(Context.CAMERA_SERVICE);
            try {
                synchronized (provider.cameras) {
                    provider.cameras.clear();
                    if (manager != null) {
                        for (String id : manager.getCameraIdList()) {
                            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                            if (facing != null) {
                                provider.cameras.add(facing);
                            }
                        }
                    }
                }
                completer.set(setup);
            } catch (CameraAccessException e) {
                completer.setException(e);
            }
        });
        return "ProcessCameraProvider-initializeCameraX";
    }
}
