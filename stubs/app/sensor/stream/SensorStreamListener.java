// Stand-in for the Polar BLE SDK's API callback type (not served): receives device events.
package app.sensor.stream;

public interface SensorStreamListener {
}
