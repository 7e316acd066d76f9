// Stand-in for the Polar BLE SDK's per-device value callback (not served; disguised name): takes
// each heart rate or battery value that app/bluetooth2/GattServiceMapper streams for one device and
// keeps the latest for the client's listener, which has no callback for them.
package app.bluetooth;

import app.bluetooth2.PolarBleClient;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Objects;

public final class ClientCallback implements Consumer<Object> {
    public final PolarBleClient client;
    public final String identifier;
    public final int kind;
    /** The latest value received, or null. */
    public volatile Object latest;

    public ClientCallback(PolarBleClient client, String identifier, int kind) {
        this.client = client;
        this.identifier = identifier;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        Objects.requireNonNull(client);
        latest = value;
    }
}
