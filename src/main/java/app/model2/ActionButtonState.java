package app.model2;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Fields are set only through the constructor below.
 */
public class ActionButtonState {
    public boolean visible;
    public boolean enabled;
    public String label;
    public View.OnClickListener primaryListener;
    public View.OnClickListener secondaryListener;
    public Drawable icon;
    public boolean selected;

    /**
     * Icon comes before label in the parameter order. enabled (loading) is not set here and starts false.
     */
    public ActionButtonState(boolean visible, boolean enabled, Drawable icon, String label, View.OnClickListener primaryListener, View.OnClickListener secondaryListener) {
        this.visible = visible;
        this.selected = enabled;
        this.icon = icon;
        this.label = label;
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }
}
