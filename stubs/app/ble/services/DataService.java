// Stand-in for the Polar BLE SDK's device information service client (not served): hands each
// device information value read (model, serial, firmware ...) to the streams in observers, as the
// characteristic's UUID and the value as text.
package app.ble.services;

import android.util.Pair;

import app.tracking.SyncUniqueList;
import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;
import io.reactivex.rxjava3.core.FlowableEmitter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DataService extends GattCharacteristicRegistry {
    public static final UUID SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public final SyncUniqueList<FlowableEmitter<? super Pair<UUID, String>>> observers = new SyncUniqueList<>();

    public DataService(GattClient gattClient) {
        super(gattClient, SERVICE_UUID);
    }

    @Override
    public void onNotification(UUID uuid, byte[] value, int status, boolean notifying) {
        if (status != 0 || value == null) {
            return;
        }
        Pair<UUID, String> item = new Pair<>(uuid, new String(value, StandardCharsets.UTF_8));
        for (FlowableEmitter<? super Pair<UUID, String>> emitter : observers.toSet()) {
            emitter.onNext(item);
        }
    }

    @Override
    public void onStatusChange(UUID uuid, int status) {
        completePendingStatus(uuid, status);
    }
}
