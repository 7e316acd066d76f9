/*
 * Builds the dialog's content in each onCreateDialog from the public fields, so they must be set
 * before the dialog is shown: items filtered by showHeader feed a ReleaseNoteAdapter in a
 * RecyclerView, cancelable is applied to the fragment, and listener hears of every dismissal.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import app.model2.ReleaseNoteItem;
import app.ui.adapter.ReleaseNoteAdapter;

/**
 * Lists release notes (ReleaseNoteItem rows: type 1 version headers, type 2 notes) in a dialog
 * with an OK button. With showHeader false the version header rows are left out.
 */
public class ReleaseNotesDialogFragment extends DialogFragment {

    /** Told when the dialog goes away. */
    public interface Listener {
        default void onReleaseNotesDismissed() {
        }
    }

    public List<ReleaseNoteItem> items = new ArrayList<>();
    public Listener listener;
    public boolean showHeader = true;
    public boolean cancelable = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<ReleaseNoteItem> shown = new ArrayList<>();
        // A null items list gives an empty dialog rather than an exception.
        if (items != null) {
            for (ReleaseNoteItem item : items) {
                // Keeps every item when showHeader is true; otherwise drops type 1 rows. For
                // example, types [1,2,2,1,2] with showHeader false leave [2,2,2].
                if (showHeader || item.type != 1) {
                    shown.add(item);
                }
            }
        }
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new ReleaseNoteAdapter(shown));
        // Applied on each dialog build, so a change to cancelable takes effect only when the
        // dialog is next created.
        setCancelable(cancelable);
        return new MaterialAlertDialogBuilder(requireContext())
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super.onDismiss on OK, back or an outside tap alike; there is no separate
        // cancel callback.
        if (listener != null) {
            listener.onReleaseNotesDismissed();
        }
    }
}
