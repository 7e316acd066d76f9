package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small shared helpers of the adapters: inflating an item layout with the context of the view it
 * goes into, and finishing a path built in a StringBuilder.
 */
public final class ViewInflater {

    private ViewInflater() {
    }

    /** Inflates layoutResId with parent's context, into root when attachToRoot. */
    public static View inflate(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
    }

    /** Appends part and suffix to builder and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, String part, String suffix) {
        return builder.append(part).append(suffix).toString();
    }
}
