// Stand-in for CameraX's main-thread handler helper (not on the class path; disguised name).
package handlers;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandlers {
    private MainThreadHandlers() {
    }

    public static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }
}
