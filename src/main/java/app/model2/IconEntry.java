/*
 * Mutable holder pairing a label and drawable icon with an int color.
 */
package app.model2;

import android.graphics.drawable.Drawable;

public class IconEntry {
    public String label;
    public Drawable icon;
    public int color;
}
