/*
 * Turns the text saved in the add-label dialog into a new bold TextView centred on flShare, in the
 * activity's current label colour. It wires the label for editing through LabelClickListener and
 * for dragging through LabelTouchListener and a LabelDragListener on flShare. Those listeners
 * reach the activity through this object's clickListener.
 */
package com.nortalia.android.activities;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.dialog.CustomTextDialogFragment;

public class LabelTextListener implements CustomTextDialogFragment.CustomTextListener {

    public final AddLabelClickListener clickListener;

    public LabelTextListener(AddLabelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onTextSaved(String saveText, float textSize) {
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView label = new TextView(clickListener.activity);
        label.setId(View.generateViewId());
        label.setLayoutParams(labelParams);
        label.setText(saveText);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        label.setTextColor(clickListener.activity.labelColor);
        label.setTypeface(null, Typeface.BOLD);
        // The tag is unique per view id, and LabelTouchListener uses it as the drag clip's label
        // and text.
        label.setTag("TV_TAG_" + label.getId());
        // Measuring with unspecified specs gives the label's natural size before layout, which the
        // centring below needs.
        label.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centers on flShare. For example, width 1080 and a label 200 wide give 540 - 100
        // = 440.
        label.setX((clickListener.activity.binding.flShare.getWidth() / 2)
                - (label.getMeasuredWidth() / 2));
        label.setY((clickListener.activity.binding.flShare.getHeight() / 2)
                - (label.getMeasuredHeight() / 2));
        label.setOnClickListener(new LabelClickListener(this, label));
        label.setOnTouchListener(new LabelTouchListener(this));
        // Each saved label sets a new drag listener on flShare, replacing the previous one. Every
        // one of them reaches the same activity fields.
        clickListener.activity.binding.flShare.setOnDragListener(new LabelDragListener(this));

        clickListener.activity.binding.flShare.addView(label);
    }

    @Override
    public void onTextDeleted() {
    }

}
