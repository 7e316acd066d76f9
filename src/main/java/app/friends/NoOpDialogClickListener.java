/*
 * A dialog button listener that takes no action, so pressing its button only closes the dialog.
 */
package app.friends;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * One stateless instance serves all callers, because onClick keeps nothing.
     */
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    // Intentionally does nothing.
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
