/*
 * Plain mutable holder pairing a display label and icon with a size and a timestamp.
 */
package app.model2;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public String label;
    public long size;
    public long timestamp;
    public Drawable icon;
}
