/*
 * Computes a target output size from the device's displays and caches it in a lazily created
 * singleton. getInstance creates the single instance with double-checked locking on LOCK, and
 * getCachedSize computes the size once and then reuses the volatile field. computeTargetSize gets
 * a display from getDefaultDisplay, turns its real size to landscape, caps the area at
 * DEFAULT_SIZE, and returns the override quirk's size instead when that size has a larger area.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.Size;
import android.view.Display;

import quirks.SizeQuirk;

import workarounds.SizeOverrides;

public class DisplaySizeResolver {
    public static final Size DEFAULT_SIZE;
    /**
     * Volatile so a size stored by one thread is seen by others; first calls made at the same time
     * may each compute and store a size.
     */
    public volatile Size cachedSize = null;
    public final DisplayManager displayManager;
    public final SizeOverrides sizeCache = new SizeOverrides();
    public static volatile DisplaySizeResolver instance;
    public static final Object LOCK;

    public DisplaySizeResolver(final Context context) {
        this.displayManager = (DisplayManager) context.getSystemService("display");
    }

    public static DisplaySizeResolver getInstance(final Context context) {
        // The unlocked check skips the lock once the instance exists, and the check inside the
        // lock stops two threads that both saw null from creating two instances; a context passed
        // after creation is ignored.
        if (DisplaySizeResolver.instance == null) {
            synchronized (LOCK) {
                if (DisplaySizeResolver.instance == null) {
                    DisplaySizeResolver.instance = new DisplaySizeResolver(context);
                }
            }
        }
        return DisplaySizeResolver.instance;
    }

    // Landscape display size capped at DEFAULT_SIZE, unless the quirk reports a larger size.
    public final Size computeTargetSize() {
        final Point point = new Point();
        this.getDefaultDisplay().getRealSize(point);
        // The longer side becomes the width, e.g. a 1080x2400 report becomes 2400x1080; a square
        // keeps its order.
        final Size size = (point.x > point.y) ? new Size(point.x, point.y) : new Size(point.y, point.x);
        // Only areas are compared: 2400x1080 (2,592,000) is above 1920x1080 (2,073,600) and is
        // replaced by DEFAULT_SIZE, while 1280x720 is kept.
        final Size size2 = (size.getWidth() * size.getHeight() > DisplaySizeResolver.DEFAULT_SIZE.getWidth() * DisplaySizeResolver.DEFAULT_SIZE.getHeight()) ? DisplaySizeResolver.DEFAULT_SIZE : size;
        final SizeQuirk quirk = this.sizeCache.quirk;
        if (quirk != null) {
            final Size quirkSize = quirk.getSize(1);
            // A quirk size is returned as it is, without being turned to landscape.
            if (quirkSize != null && quirkSize.getWidth() * quirkSize.getHeight() > size2.getWidth() * size2.getHeight()) {
                return quirkSize;
            }
        }
        return size2;
    }

    // Picks the only display, or else the largest display that is not off.
    public Display getDefaultDisplay() {
        final Display[] displays = this.displayManager.getDisplays();
        if (displays.length == 1) {
            return displays[0];
        }
        int n = -1;
        Display display = null;
        for (final Display display2 : displays) {
            // State 1 is Display.STATE_OFF, so displays that are off are skipped.
            if (display2.getState() != 1) {
                final Point point = new Point();
                display2.getRealSize(point);
                // The strict comparison keeps the first of several displays with equal area.
                if (point.x * point.y > n) {
                    n = point.x * point.y;
                    display = display2;
                }
            }
        }
        if (display != null) {
            return display;
        }
        // Thrown when there are no displays, or when there are several and all of them are off.
        throw new IllegalArgumentException("No display can be found from the input display manager!");
    }

    public Size getCachedSize() {
        if (this.cachedSize != null) {
            return this.cachedSize;
        }
        return this.cachedSize = this.computeTargetSize();
    }

    static {
        DEFAULT_SIZE = new Size(1920, 1080);
        LOCK = new Object();
    }
}
