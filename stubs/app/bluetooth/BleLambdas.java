// Stand-in for a Polar BLE SDK stream callback (not served; disguised name): ignores each value.
package app.bluetooth;

import io.reactivex.rxjava3.functions.Consumer;

public final class BleLambdas implements Consumer<Object> {
    public static final BleLambdas IGNORE_VALUE = new BleLambdas();

    @Override
    public void accept(Object value) {
    }
}
