// Stand-in for the Polar BLE SDK's PFC readiness check (not served): completes when the service's
// device is connected, or at once when no connection is required; fails with BleDisconnected
// otherwise.
package app.ble.services;

import com.androidcommunications.polar.api.ble.exceptions.BleDisconnected;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public final class PsFtpStatusMapper implements CompletableOnSubscribe {
    public final PsFtpService service;
    public final boolean requireConnection;

    public PsFtpStatusMapper(PsFtpService service, boolean requireConnection) {
        this.service = service;
        this.requireConnection = requireConnection;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        if (requireConnection && !service.gatt.isConnected()) {
            emitter.tryOnError(new BleDisconnected());
        } else {
            emitter.onComplete();
        }
    }
}
