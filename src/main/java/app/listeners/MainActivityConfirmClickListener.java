/*
 * Launches the fitness activity from MainActivity with true as its flag whenever a dialog button
 * bound here is pressed; the button index is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortalia.android.activities.MainActivity;

public class MainActivityConfirmClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    
    public MainActivityConfirmClickListener(MainActivity act) {
        this.activity = act;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.launchFitnessActivity(activity, true);
    }
}
