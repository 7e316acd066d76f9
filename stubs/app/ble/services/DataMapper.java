// Stand-in for the Polar BLE SDK's device information stream end action (not served): when the stream ends,
// the subscription kept in the shared holder is cancelled.
package app.ble.services;

import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.functions.Action;

public final class DataMapper implements Action {
    public final DataService service;
    public final Subscription[] holder;
    public final int kind;

    public DataMapper(DataService service, Subscription[] holder, int kind) {
        this.service = service;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (holder[0] != null) {
            holder[0].cancel();
            holder[0] = null;
        }
    }
}
