package util;

import app.util2.AppLogger;

/**
 * The name under which the route tracker reads the running Application; the field is AppLogger's
 * own (set when the app starts), reached through this subclass.
 */
public class AppHolder extends AppLogger {
}
