/*
 * Raises by one the repeat count shown in a training plan row, up to 50. It reads and writes the
 * number directly in the row's text view and reports each change, with the item's label, to the
 * adapter's serieListener.
 */
package app.ui.adapter;

import android.view.View;

import app.model2.SummaryRecord;

public class IncrementClickListener implements View.OnClickListener {
    public final TrainingPlanAdapter adapter;
    public final TrainingPlanAdapter.ItemHolder holder;
    public final SummaryRecord item;

    public IncrementClickListener(TrainingPlanAdapter adapter, TrainingPlanAdapter.ItemHolder holder, SummaryRecord item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        int repeats = Integer.valueOf(this.holder.repeatValueText.getText().toString());
        // The count stops at 50. For example 49 becomes 50 and onPositionChanged(label, 50) is
        // called, while at 50 nothing is reported and the same text is written back.
        if (repeats < 50) {
            repeats++;
            adapter.serieListener.onPositionChanged(this.item.label, repeats);
        }
        this.holder.repeatValueText.setText(String.valueOf(repeats));
    }
}
