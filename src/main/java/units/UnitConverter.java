package units;

/**
 * Conversions between speed, pace and temperature units. Speeds are in units per hour (km/h or,
 * after the caller divides by 1.609344, mph); paces are in seconds per unit. A speed of zero or
 * less has no pace and gives 0.
 */
public final class UnitConverter {

    private UnitConverter() {
    }

    /** Runs each task on the calling thread (the camera screen chains its futures with it). */
    public static java.util.concurrent.Executor directExecutor() {
        return Runnable::run;
    }

    /** Seconds per unit for a speed in units per hour: 12 km/h gives 300 s/km. */
    public static long toPace(double speedPerHour) {
        return speedPerHour > 0 ? Math.round(3600.0 / speedPerHour) : 0L;
    }

    public static long secondsPerUnit(double speedPerHour) {
        return toPace(speedPerHour);
    }

    public static long speedToPaceSeconds(double speedPerHour) {
        return toPace(speedPerHour);
    }

    public static long toPaceSeconds(double speedPerHour) {
        return toPace(speedPerHour);
    }

    /** A split's km/h speed as its pace in seconds per km. */
    public static long convertSpeed(double speedPerHour) {
        return toPace(speedPerHour);
    }

    /**
     * km/h for a pace given as milliseconds per metre, rounded to two decimals: 300 ms/m gives
     * 12.0 km/h.
     */
    public static double toSpeed(long millisPerMetre) {
        if (millisPerMetre <= 0) {
            return 0.0;
        }
        return Math.round(3600.0 / millisPerMetre * 100.0) / 100.0;
    }

    public static double convert(long millisPerMetre) {
        return toSpeed(millisPerMetre);
    }

    public static double celsiusToFahrenheit(double celsius) {
        return celsius * 9.0 / 5.0 + 32.0;
    }
}
