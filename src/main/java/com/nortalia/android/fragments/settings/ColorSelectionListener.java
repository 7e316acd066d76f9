package com.nortalia.android.fragments.settings;

import app.ui.dialog.ColorPickerDialogFragment;

/**
 * Receives the colour id tapped in a ColorPickerDialogFragment.
 */
public interface ColorSelectionListener extends ColorPickerDialogFragment.ColorPickerListener {
    void onColorSelected(long color);
}
