/*
 * Starts a drag of the holder's row through the adapter's dragHelper as soon as a finger goes down
 * on the view.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {
    public final TrainingPlanAdapter adapter;
    public final TrainingPlanAdapter.ItemHolder holder;

    public DragTouchListener(TrainingPlanAdapter adapter, TrainingPlanAdapter.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.dragHelper.startDrag(this.holder);
        }
        // Returning false leaves the touch unconsumed, so the view's other touch handling still
        // receives the event.
        return false;
    }
}
