/*
 * Handles drags over flShare, where LabelTextListener installs it, and moves the label that
 * LabelTouchListener started dragging. Drag start and drop share state through the activity's drag
 * start fields and touchedView. A drop close to its start and soon after it is passed on as a
 * click, which opens the edit dialog. Any other drop centres the label on the drop point.
 */
package com.nortalia.android.activities;

import android.app.Application;
import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.util2.AppLogger;

public class LabelDragListener implements View.OnDragListener {

    public final LabelTextListener textListener;

    public LabelDragListener(LabelTextListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        dragEvent.getAction();
        int action = dragEvent.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Accepts only plain-text drags, the kind LabelTouchListener starts. Returning
                // false stops this view from receiving further events for that drag.
                if (dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    textListener.clickListener.activity.dragStartX = dragEvent.getX();
                    textListener.clickListener.activity.dragStartY = dragEvent.getY();
                    textListener.clickListener.activity.dragStartTime = SystemClock.elapsedRealtime();
                    return true;
                }
                return false;
            case DragEvent.ACTION_DROP:
                float dragEx = dragEvent.getX();
                float dragEy = dragEvent.getY();
                float dx = Math.abs(textListener.clickListener.activity.dragStartX - dragEx);
                float dy = Math.abs(textListener.clickListener.activity.dragStartY - dragEy);
                long drt = SystemClock.elapsedRealtime() - textListener.clickListener.activity.dragStartTime;
                Application application = AppLogger.application;
                ViewConfiguration.get(textListener.clickListener.activity).getScaledTouchSlop();
                ViewConfiguration.getTapTimeout();
                // A short drop close to the start position counts as a tap on the label.
                if ((dx < ViewConfiguration.get(textListener.clickListener.activity)
                        .getScaledTouchSlop()
                        && dy < ViewConfiguration.get(textListener.clickListener.activity)
                        .getScaledTouchSlop())
                        && (drt < 200L)) {
                    // Fires the label's LabelClickListener, which opens the edit dialog. Both axis
                    // distances must be under the touch slop and the gesture under 200 ms; with a
                    // 24 px slop, a drop 10 px away after 150 ms counts as a tap.
                    textListener.clickListener.activity.touchedView.callOnClick();
                } else {
                    // Centres the label on the drop point: a drop at (500, 300) on a 200 by 80
                    // label gives X 400 and Y 260. The half sizes use integer division.
                    textListener.clickListener.activity.touchedView.setX(dragEvent.getX()
                            - (textListener.clickListener.activity.touchedView.getWidth() / 2));
                    textListener.clickListener.activity.touchedView.setY(dragEvent.getY()
                            - (textListener.clickListener.activity.touchedView.getHeight() / 2));
                }
                break;
            default:
                break;
        }

        // Returning true for every other action keeps this view receiving the rest of the drag.
        return true;
    }

}
