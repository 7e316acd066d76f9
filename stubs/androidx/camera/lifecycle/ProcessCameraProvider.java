// Stand-in for CameraX's ProcessCameraProvider (camera-lifecycle is not on the class path): the
// process-wide provider that binds use cases to a lifecycle until it is destroyed. A preview bound
// with a camera that Android reports is asked for a surface; with none it stays empty.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.SurfaceRequest;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import camera.CameraChooser;
import camera.CameraSetup;
import camera.PreviewUseCase;
import future.PendingFuture;

public final class ProcessCameraProvider {
    /** The process-wide provider. */
    public static final ProcessCameraProvider g = new ProcessCameraProvider();

    /** Guards b. */
    public final Object a = new Object();
    /** The initialization future that every caller shares; null until the first caller starts it. */
    public PendingFuture<CameraSetup> b;
    /** What the provider was initialized with; null until initialization completes. */
    public CameraSetup setup;
    public Context context;
    /** Lens facings of the cameras that Android reports, read when the provider initializes. */
    public final List<Integer> cameras = new ArrayList<>();
    /** The use cases bound to each lifecycle owner. */
    public final Map<LifecycleOwner, List<PreviewUseCase>> bound = new HashMap<>();

    /**
     * Binds the use cases to owner's lifecycle with the camera that selector picks; they are
     * unbound when owner is destroyed. With no camera picked, no preview gets a surface request.
     */
    public void a(final LifecycleOwner owner, CameraChooser selector, PreviewUseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        List<PreviewUseCase> list = bound.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            bound.put(owner, list);
            owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner destroyed) {
                    bound.remove(destroyed);
                }
            });
        }
        Collections.addAll(list, useCases);
        if (selector.select(cameras) == null) {
            return;
        }
        // A picked camera asks each preview for a surface to stream into.
        for (PreviewUseCase useCase : useCases) {
            if (useCase.surfaceProvider != null) {
                useCase.surfaceProvider.onSurfaceRequested(new SurfaceRequest());
            }
        }
    }
}
