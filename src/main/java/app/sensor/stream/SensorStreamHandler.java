package app.sensor.stream;

import polar.com.sdk.api.errors.PolarInvalidArgument;

/**
 * Base for per-sensor stream handlers. streamId is set by the constructor but stays public and
 * writable.
 */
public abstract class SensorStreamHandler {
    public int streamId;

    public SensorStreamHandler(int streamId){
        this.streamId = streamId;

    }

    public abstract void connectToDevice (String id) throws PolarInvalidArgument;
    public abstract void disconnectFromDevice (String id)throws PolarInvalidArgument;
    public abstract void start();

    public abstract void enable();

    public abstract  void disable();

    public abstract void stop();
    /**
     * The kinds of sensor a handler can stream.
     */
    public  enum SensorType {
        ECG,
        ACC,
        PPG,
        PPI,
        GYRO,
        MAGNETOMETER,
    }
}
