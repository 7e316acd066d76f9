package app.util2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the screen that owns a list whose rows can be dragged to reorder them (the
 * training editor). The list's adapter calls startDrag when a row's drag handle is touched.
 */
public interface TouchHelperCallback {
    void startDrag(RecyclerView.ViewHolder holder);
}
