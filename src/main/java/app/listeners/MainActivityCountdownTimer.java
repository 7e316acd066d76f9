/*
 * Runs a visible countdown on MainActivity, writing seconds into countdownText on each tick, then
 * hides it, clears busy and starts the stored intent.
 */
package app.listeners;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import app.util2.AppUtils;

import com.nortalia.android.activities.MainActivity;

public class MainActivityCountdownTimer extends CountDownTimer {

    public final MainActivity activity;
    public final Intent intent;
    
    public MainActivityCountdownTimer(MainActivity act, long interval, long countDown,
                                      Intent launchIntent) {
        // CountDownTimer takes the total length first and the tick spacing second, so interval
        // sets the length and countDown the spacing.
        super(interval, countDown);
        this.activity = act;
        this.intent = launchIntent;
    }
    
    @Override
    public void onFinish() {
        activity.countdownText.setVisibility(View.GONE);
        activity.busy = false;
        activity.startActivity(intent);
    }

    @Override
    public void onTick(long l) {
        // Remaining milliseconds become seconds before roundTo, so 2600 becomes 2.6; the rounded
        // value is cast to long for display.
        long countdown = (long) AppUtils.roundTo(l / 1000.0, 0);
        activity.countdownText.setText(String.valueOf(countdown));
    }
}
