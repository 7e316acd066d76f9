// Stand-in for the Polar BLE SDK's battery service client (not served): reads the battery level
// notifications of one device and hands each level to the streams in queue.
package app.ble.services;

import app.tracking.SyncUniqueList;
import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;
import io.reactivex.rxjava3.core.FlowableEmitter;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class BatteryService extends GattCharacteristicRegistry {
    public static final UUID SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /** The last level read, in percent; -1 before the first. */
    public final AtomicReference<Integer> batteryLevel = new AtomicReference<>(-1);
    /** The streams that observe battery levels (app/tracking/Emitters.create keeps them here). */
    public final SyncUniqueList<FlowableEmitter<? super Integer>> queue = new SyncUniqueList<>();

    public BatteryService(GattClient gattClient) {
        super(gattClient, SERVICE_UUID);
    }

    @Override
    public void onNotification(UUID uuid, byte[] value, int status, boolean notifying) {
        if (!BATTERY_LEVEL.equals(uuid) || status != 0 || value == null || value.length < 1) {
            return;
        }
        int level = value[0] & 0xff;
        batteryLevel.set(level);
        for (FlowableEmitter<? super Integer> emitter : queue.toSet()) {
            emitter.onNext(level);
        }
    }

    @Override
    public void onStatusChange(UUID uuid, int status) {
        completePendingStatus(uuid, status);
    }
}
