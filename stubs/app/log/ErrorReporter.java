// Stand-in for the Polar BLE SDK's logger (not served): a shared sink that records nothing.
package app.log;

public final class ErrorReporter {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }
}
