// Stand-in for the Polar BLE SDK (not served): thrown for a malformed device identifier.
package polar.com.sdk.api.errors;

public class PolarInvalidArgument extends Exception {
    public PolarInvalidArgument() {
        super("Invalid argument");
    }
}
