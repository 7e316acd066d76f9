/*
 * Abstract base for SensorStreamListener implementations; it adds no members of its own.
 */
package app.sensor.stream;

public abstract class SensorStreamBase implements SensorStreamListener {

}
