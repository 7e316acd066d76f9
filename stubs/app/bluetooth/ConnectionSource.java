// Stand-in for the Polar BLE SDK's device search (not served): while subscribed, a scan runs and
// each device it finds is emitted as a session.
package app.bluetooth;

import app.session.DeviceSession;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

import org.reactivestreams.Subscription;

public final class ConnectionSource implements FlowableOnSubscribe<DeviceSession> {
    public final BleManager manager;
    /** When true, the sessions already known are emitted first. */
    public final boolean fetchKnownDevices;
    public final Subscription[] holder;

    public ConnectionSource(BleManager manager, boolean fetchKnownDevices, Subscription[] holder) {
        this.manager = manager;
        this.fetchKnownDevices = fetchKnownDevices;
        this.holder = holder;
    }

    @Override
    public void subscribe(FlowableEmitter<DeviceSession> emitter) {
        if (fetchKnownDevices) {
            for (DeviceSession session : manager.registry.sessions()) {
                emitter.onNext(session);
            }
        }
        manager.searchers.addIfAbsent(emitter);
        emitter.setCancellable(() -> {
            manager.searchers.remove(emitter);
            manager.scanner.dispatch(ScanController.CLIENT_REMOVED);
        });
        manager.scanner.dispatch(ScanController.CLIENT_START_SCAN);
    }
}
