/*
 * Sends log messages to Crashlytics and, when file logging is switched on, appends a formatted
 * line to a per-day text file; throwables are recorded in Crashlytics. The static fields are
 * shared state: fileLoggingEnabled gates each file write, and application is handed to FileUtils
 * to locate the logs directory on every write.
 */
package app.util2;

import android.app.Application;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class AppLogger {
    public static boolean fileLoggingEnabled = false;
    public static Application application;
    public static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Gives a line like W/Sync: yyyy-MM-dd HH:mm:ss: text, built from a Log level constant and the
     * local time; a level not listed in the switch leaves priority null, which concatenation
     * prints as null.
     */
    public static String formatLogLine(int level, String tag, String message) {
        String priority = null;
        switch (level) {
            case Log.VERBOSE:
                priority = "V/";
                break;
            case Log.DEBUG:
                priority = "D/";
                break;
            case Log.INFO:
                priority = "I/";
                break;
            case Log.WARN:
                priority = "W/";
                break;
            case Log.ERROR:
                priority = "E/";
                break;
            case Log.ASSERT:
                priority = "A/";
                break;
        }

        String date = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return priority + tag + ": " + date + ": " + message;
    }

    public static void log(int level, String tag, String message, boolean toCrashlytics, boolean toFile) {
        if (toCrashlytics & (crashlytics != null)) {
            crashlytics.log(message);
        }

        // The file name uses the default-zone date, so each day gets its own file, which is opened
        // in append mode.
        if (toFile && fileLoggingEnabled) {
            String date = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // No separator is added here, so the directory string returned by FileUtils must
            // already end with one.
            File logFile = new File(FileUtils.logsDirectory(application) + date + "-log.txt");
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(logFile, true);
                fileWriter.append(formatLogLine(level, tag, message));
                fileWriter.append(System.lineSeparator());
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException ignore) {
                if (fileWriter != null) {
                    try {
                        try {
                            fileWriter.flush();
                        } finally {
                            fileWriter.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Null is ignored; any other throwable is recorded as a non-fatal Crashlytics exception.
     */
    public static void logException(Throwable throwable) {
        if (throwable != null) {
            crashlytics.recordException(throwable);
        }
    }

    // Names under which callers in other files call the same members.
    public static void logError(Throwable throwable) {
        AppLogger.logException(throwable);
    }

    public static void nonFatal(Throwable throwable) {
        AppLogger.logException(throwable);
    }
}
