package com.nortalia.android.activities;

import app.ui.dialog.FeelingDialogFragment;

/**
 * Links the feeling dialog back to the click listener that opened it.
 */
public class FeelingCallback implements FeelingDialogFragment.FeelingListener {

    private final FeelingClickListener feelingClickListener;

    public FeelingCallback(FeelingClickListener feelingClickListener) {

        this.feelingClickListener = feelingClickListener;
    }

}
