/*
 * Waits for the first layout pass of MainActivity's fragment container, then hands the container's
 * drawing bounds to spawnGhosts once.
 */
package app.listeners;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.nortalia.android.activities.MainActivity;

public class MainActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public final MainActivity activity;
    
    public MainActivityLayoutListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Run code only once & remove this listener
        activity.fragmentContainer.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        // getDrawingRect fills the rect in the container's own coordinates, including its scroll
        // offset, so spawnGhosts gets local bounds rather than screen positions.
        Rect rect = new Rect();
        activity.fragmentContainer.getDrawingRect(rect);
        activity.spawnGhosts(rect);
    }
}
