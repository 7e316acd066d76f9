package app.route;

import com.nortalia.android.services.RunService;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Hands the average speed along the followed route (km/h) to RunService's listeners, with the
 * current heart rate (-1 when there is no sensor).
 */
public final class ListenerCallback implements Consumer<Object> {
    public final RunService runService;

    public ListenerCallback(RunService runService) {
        this.runService = runService;
    }

    @Override
    public void accept(Object o) {
        double averageSpeed = (Double) o;
        synchronized (runService.listeners) {
            for (RunService.RunListener listener : runService.listeners) {
                listener.onSpeedAndHeartRate(averageSpeed, runService.currentHeartRate);
            }
        }
    }
}
