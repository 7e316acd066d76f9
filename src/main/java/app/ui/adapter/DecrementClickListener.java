/*
 * Lowers by one the repeat count shown in a training plan row. It reads and writes the number
 * directly in the row's text view and reports each change, with the item's label, to the adapter's
 * serieListener.
 */
package app.ui.adapter;

import android.view.View;

import app.model2.SummaryRecord;

public class DecrementClickListener implements View.OnClickListener {
    public final TrainingPlanAdapter adapter;
    public final TrainingPlanAdapter.ItemHolder holder;
    public final SummaryRecord item;

    public DecrementClickListener(TrainingPlanAdapter adapter, TrainingPlanAdapter.ItemHolder holder, SummaryRecord item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        int repeats = Integer.valueOf(this.holder.repeatValueText.getText().toString());
        // The count stops at 1. For example 3 becomes 2 and onPositionChanged(label, 2) is called,
        // while at 1 nothing is reported and the same text is written back.
        if (repeats > 1) {
            repeats--;
            adapter.serieListener.onPositionChanged(this.item.label, repeats);
        }
        this.holder.repeatValueText.setText(String.valueOf(repeats));
    }
}
