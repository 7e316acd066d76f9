/*
 * Hands the future's completer to a shared AtomicReference so other code can complete the future
 * later, and tags the future with a surface name.
 */
package callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicReference;

public final class SurfaceNameCallback implements CallbackToFutureAdapter.Resolver {

    public final AtomicReference result;
    public final String surfaceName;

    public SurfaceNameCallback(AtomicReference result, String surfaceName) {
        this.result = result;
        this.surfaceName = surfaceName;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        AtomicReference rc = result;
        String name = surfaceName;
        rc.set(completer);
        // The returned string is the future's debug tag; for example, "Preview" gives
        // "Preview-Surface".
        return name + "-Surface";
    }
}
