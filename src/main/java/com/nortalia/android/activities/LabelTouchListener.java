/*
 * Starts a system drag of a label as soon as it is pressed, using the label's tag as plain-text
 * clip data so that LabelDragListener accepts it. It also records the label as the activity's
 * touchedView for the drop to act on.
 */
package com.nortalia.android.activities;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.MotionEvent;
import android.view.View;

public class LabelTouchListener implements View.OnTouchListener {

    public final LabelTextListener textListener;

    public LabelTouchListener(LabelTextListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast assumes the String tag that LabelTextListener sets on every label.
            ClipData.Item item = new ClipData.Item((String) view.getTag());
            String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData((String) view.getTag(), clipDescription, item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDragAndDrop(dragData, myShadow, view, 0);
            textListener.clickListener.activity.touchedView = view;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
