/*
 * Abstract contract for managing a sensor device: connecting and disconnecting a device by id,
 * scanning, auto-connecting and releasing resources. Connecting and disconnecting may throw
 * PolarInvalidArgument, and SensorType enumerates the measurement kinds.
 */
package app.sensor.stream;

import polar.com.sdk.api.errors.PolarInvalidArgument;

public abstract class SensorStreamHandler {
    /**
     * Holds the int passed to the constructor as streamId.
     */
    public int features;

    public SensorStreamHandler(int streamId){
        this.features = streamId;

    }

    public abstract void connectDevice (String id) throws PolarInvalidArgument;
    public abstract void disconnectDevice (String id)throws PolarInvalidArgument;
    public abstract void startScan();

    public abstract void startAutoConnect();

    public abstract  void stopScan();

    public abstract void release();
    public  enum SensorType {
        ECG,
        ACC,
        PPG,
        PPI,
        GYRO,
        MAGNETOMETER,
    }
}
