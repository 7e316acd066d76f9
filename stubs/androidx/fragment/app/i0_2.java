// Stand-in for the camera screen's generated view binding (viewbinding is not on the class path;
// disguised name in an AndroidX package): the root, the app bar and the preview view.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public final class i0_2 {
    public final ViewGroup root;
    public final View appBar;
    /** The preview view. */
    public final View D;
    public final int kind;

    public i0_2(ViewGroup root, View appBar, View D, int kind) {
        this.root = root;
        this.appBar = appBar;
        this.D = D;
        this.kind = kind;
    }
}
