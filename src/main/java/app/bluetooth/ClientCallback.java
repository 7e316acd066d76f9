package app.bluetooth;

import android.app.Service;
import android.content.Intent;

import com.nortalia.android.services.BluethoothHeartRateService2;

import app.bluetooth2.PolarBleClient;
import app.sensor.stream.SensorStreamListener;
import heartrate.HeartRateClient;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Objects;

/**
 * Takes each heart rate or battery value that app/bluetooth2/GattServiceMapper streams for one
 * device and hands it to the client's listener: the heart rate service broadcasts it to recording
 * (the main screen's chip, the dashboards, RunService). A client without a listener drops it.
 */
public final class ClientCallback implements Consumer<Object> {
    public final PolarBleClient client;
    public final String identifier;
    public final int kind;

    public ClientCallback(PolarBleClient client, String identifier, int kind) {
        this.client = client;
        this.identifier = identifier;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        Objects.requireNonNull(client);
        SensorStreamListener listener = client.listener;
        // Kind 4 takes values; kind 5 only sees the PS-FTP stream being subscribed.
        if (kind != 4 || listener == null) {
            return;
        }
        // The listener must be the service's SensorListener, as in app/callbacks/CallbackDispatcher2.
        Service service = ((BluethoothHeartRateService2.SensorListener) listener).this$0;
        Intent intent;
        if (value instanceof HeartRateClient.HeartRateData) {
            intent = new Intent(BluethoothHeartRateService2.HR_VALUE_ACTION);
            intent.putExtra(BluethoothHeartRateService2.EXTRA_HR_VALUE, ((HeartRateClient.HeartRateData) value).heartRate);
        } else {
            intent = new Intent(BluethoothHeartRateService2.BATTERY_VALUE_ACTION);
            intent.putExtra(BluethoothHeartRateService2.EXTRA_BATTERY_VALUE, ((Number) value).intValue());
        }
        service.sendBroadcast(intent);
    }
}
