/*
 * Mutable holder of a title, subtitle, numeric rating and click listener for one item.
 */
package app.model2;

import android.view.View;

public class ClickableItem {
    public String title;
    public String subtitle;
    public View.OnClickListener clickListener;
    public double rating;
}
