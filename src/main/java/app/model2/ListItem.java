/*
 * Mutable row holder with an icon, title, subtitle, description, timestamp and click listener;
 * nothing is validated or given a default.
 */
package app.model2;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ListItem {
    public Drawable icon;
    public String title;
    public long timestamp;
    public String subtitle;
    public String description;
    public View.OnClickListener clickListener;
}
