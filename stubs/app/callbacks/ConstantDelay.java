// Stand-in for the Polar BLE SDK's search-buffer overflow action (not served): overflowing
// search results are dropped without notice.
package app.callbacks;

import io.reactivex.rxjava3.functions.Action;

public final class ConstantDelay implements Action {
    public static final ConstantDelay DEFAULT = new ConstantDelay();

    private ConstantDelay() {
    }

    @Override
    public void run() {
    }
}
