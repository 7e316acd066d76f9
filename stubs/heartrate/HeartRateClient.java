// Stand-in for the Polar BLE SDK's heart rate service client (not served): reads the heart rate
// measurement notifications of one device and hands each heart rate to the streams in queue.
package heartrate;

import app.tracking.SyncUniqueList;
import ble.gatt.GattCharacteristicRegistry;
import ble.gatt.GattClient;
import io.reactivex.rxjava3.core.FlowableEmitter;

import java.util.UUID;

public class HeartRateClient extends GattCharacteristicRegistry {
    public static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805f9b34fb");
    public static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /** One heart rate measurement. */
    public static final class HeartRateData {
        /** Beats per minute. */
        public final int heartRate;

        public HeartRateData(int heartRate) {
            this.heartRate = heartRate;
        }
    }

    /** The last heart rate read, in beats per minute; 0 before the first. */
    public volatile int heartRate;
    /** The streams that observe heart rates (app/tracking/Emitters.create keeps them here). */
    public final SyncUniqueList<FlowableEmitter<? super HeartRateData>> queue = new SyncUniqueList<>();

    public HeartRateClient(GattClient gattClient) {
        super(gattClient, HR_SERVICE);
    }

    @Override
    public void onNotification(UUID uuid, byte[] value, int status, boolean notifying) {
        if (!HR_MEASUREMENT.equals(uuid) || status != 0 || value == null || value.length < 2) {
            return;
        }
        // Bit 0 of the flags says whether the value is one byte or two (little endian).
        if ((value[0] & 1) == 0) {
            heartRate = value[1] & 0xff;
        } else if (value.length >= 3) {
            heartRate = (value[1] & 0xff) | ((value[2] & 0xff) << 8);
        }
        HeartRateData data = new HeartRateData(heartRate);
        for (FlowableEmitter<? super HeartRateData> emitter : queue.toSet()) {
            emitter.onNext(data);
        }
    }

    @Override
    public void onStatusChange(UUID uuid, int status) {
        completePendingStatus(uuid, status);
    }
}
