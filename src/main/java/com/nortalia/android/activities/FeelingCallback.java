package com.nortalia.android.activities;

import app.ui.dialog.FeelingDialogFragment;

/**
 * Links the feeling dialog back to the click listener that opened it.
 */
public class FeelingCallback implements FeelingDialogFragment.FeelingListener {

    public final FeelingClickListener feelingClickListener;
    /** feelingClickListener under the name that the dialog code reads it by. */
    public final FeelingClickListener this$1;

    public FeelingCallback(FeelingClickListener feelingClickListener) {

        this.feelingClickListener = feelingClickListener;
        this.this$1 = feelingClickListener;
    }

}
