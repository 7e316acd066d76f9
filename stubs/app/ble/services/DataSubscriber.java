// Stand-in for the Polar BLE SDK's device information stream source (not served): while subscribed, the
// emitter gets every value the service reads. With checkConnection, a device that is not
// connected fails the stream with BleDisconnected.
package app.ble.services;

import android.util.Pair;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

import java.util.UUID;

public final class DataSubscriber implements FlowableOnSubscribe<Pair<UUID, String>> {
    public final DataService service;
    public final boolean checkConnection;
    /** Shared with DataMapper, which cancels what is stored here when the stream ends. */
    public final Subscription[] holder;

    public DataSubscriber(DataService service, boolean checkConnection, Subscription[] holder) {
        this.service = service;
        this.checkConnection = checkConnection;
        this.holder = holder;
    }

    @Override
    public void subscribe(FlowableEmitter<Pair<UUID, String>> emitter) {
        if (checkConnection && !service.gatt.isConnected()) {
            emitter.tryOnError(new BleDisconnected());
            return;
        }
        service.observers.addIfAbsent(emitter);
        emitter.setCancellable(() -> service.observers.remove(emitter));
    }
}
