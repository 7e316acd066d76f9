// Stand-in for CameraX's CameraX instance (not on the class path; disguised name): the context
// and the optional config provider that the camera provider is initialized with.
package camera;

import android.content.Context;

public final class CameraSetup {
    public final Context context;
    public final Object configProvider;

    public CameraSetup(Context context, Object configProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configProvider = configProvider;
    }
}
