/*
 * Opens a popup menu anchored end-aligned at the tapped view. When its delete entry is chosen, it
 * asks the adapter's itemListener to delete the item, identified by its label.
 */
package app.ui.adapter;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.nortalia.android.R;

import app.model2.SummaryRecord;

public class DeleteMenuListener implements View.OnClickListener {
    public final TrainingPlanAdapter adapter;
    public final SummaryRecord item;

    public DeleteMenuListener(TrainingPlanAdapter adapter, SummaryRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.END);
        popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves any other menu entry unhandled. Returning true below
                // marks the delete click as consumed, so the menu does not pass it on.
                if (menuItem.getItemId() != R.id.action_delete) {
                    return false;
                }
                adapter.itemListener.deleteItem(DeleteMenuListener.this.item.label);
                return true;
            }
        });
        popupMenu.show();
    }
}
