package base;

import android.content.DialogInterface;

import com.nortalia.android.activities.MainActivity;

/**
 * Cancel of the "far from the route start" warning: closes the dialog and leaves the main screen
 * as it is, so the activity is not started.
 */
public class MainActivityCancelClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public MainActivityCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
