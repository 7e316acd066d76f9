// Stand-in for CameraX's step that hands out the initialized provider (not on the class path;
// disguised name): stores the setup and the application context and returns the provider.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.arch.core.util.Function;

import camera.CameraSetup;

public final class c_2 implements Function<CameraSetup, ProcessCameraProvider> {
    public final Context context;
    public final int kind;

    public c_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public ProcessCameraProvider apply(CameraSetup setup) {
        ProcessCameraProvider provider = ProcessCameraProvider.g;
        provider.setup = setup;
        provider.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return provider;
    }
}
