/*
 * Dialog click handler that ignores both the MainActivity given to its constructor and every
 * click, so the button has no side effect here.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortalia.android.activities.MainActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    
    public NoOpDialogClickListener(MainActivity mainActivity) {
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // NOOP
    }
}
