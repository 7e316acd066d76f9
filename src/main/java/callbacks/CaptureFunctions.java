/*
 * One class fills several callback roles, and apply picks its behaviour from the kind given at
 * construction: kind 0 maps a list to null, while every other kind reads a long from the first
 * column of the next cursor row. deviceType classifies a device from PackageManager system
 * features, registerListener casts its arguments and adds the listener to the source, and run does
 * nothing. The shared constants are reused instances, one per kind.
 */
package callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import components.Converter;
import store.SqliteStore;
import events.Event;
import events.Registry;
import events.Source;
import androidx.arch.core.util.Function;
import io.reactivex.rxjava3.functions.Action;
import transport.Encoding;

import java.util.List;

public final class CaptureFunctions implements
        Function,
        SqliteStore.StoreCallback,
        Converter.Step,
        Registry.Registrar,
        Action {

    public static final CaptureFunctions LIST_FUNCTION = new CaptureFunctions(0);
    /**
     * Kinds 2, 3 and 4 all reach the default branch of apply, so these three constants behave the
     * same there.
     */
    public static final CaptureFunctions CURSOR_FUNCTION = new CaptureFunctions(2);
    public static final CaptureFunctions ROW_ID_FUNCTION = new CaptureFunctions(3);
    public static final CaptureFunctions COUNT_FUNCTION = new CaptureFunctions(4);

    public final int kind;

    public CaptureFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }

    @Override
    public void registerListener(Object target, Object listener) {
        ((Source) target).addListener((Event.Listener) listener);
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0: {
                List list = (List) o;
                ImageCapture.Defaults defaults = ImageCapture.DEFAULT_CONFIG;
                return null;
            }
            default: {
                Cursor cursor = (Cursor) o;
                Encoding encoding = SqliteStore.DEFAULT_ENCODING;
                // Advances to the next row and reads column 0 as a long; an empty cursor yields 0,
                // while a single row holding 7 yields 7.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
        }
    }

    @Override
    public String deviceType(Object o) {
        Context context = (Context) o;
        // The empty string is returned when no feature matches, and the embedded feature is only
        // checked on API level 26 or later.
        String deviceType = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature("android.hardware.type.television")) {
            deviceType = "tv";
        } else if (packageManager.hasSystemFeature("android.hardware.type.watch")) {
            deviceType = "watch";
        } else if (packageManager.hasSystemFeature("android.hardware.type.automotive")) {
            deviceType = "auto";
        } else if (Build.VERSION.SDK_INT >= 26
                && packageManager.hasSystemFeature("android.hardware.type.embedded")) {
            deviceType = "embedded";
        }
        return deviceType;
    }
}
