// Stand-in for the Polar BLE SDK's listener settings (not served).
package app.bluetooth;

import app.events.Events;

public abstract class ServiceConfig extends Events {
    public static class Settings {
        /** When true, a scan keeps only devices whose name contains "Polar". */
        public boolean enabled = true;
    }

    public final Settings settings = new Settings();
}
