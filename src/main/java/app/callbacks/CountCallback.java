package app.callbacks;

import com.nortalia.android.R;
import com.nortalia.android.services.RunService;

import io.reactivex.rxjava3.functions.Consumer;
import model.MilestoneEvent;

/**
 * Consumer of counted route events for RunService. Kind 4 takes the route milestones: a type 2
 * milestone compares the active time with the time the route's own recording took to the same
 * distance and speaks "slow down" (more than 5% ahead), "speed up" (more than 5% behind) or
 * "perfect". Type 1 milestones carry no timing and are not spoken.
 */
public final class CountCallback implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public CountCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        if (kind != 4) {
            return;
        }
        RunService runService = (RunService) target;
        MilestoneEvent milestone = (MilestoneEvent) o;
        if (milestone.type != 2 || milestone.duration <= 0 || runService.trainingRouteLoader == null) {
            return;
        }
        double routeLength = runService.trainingRouteLoader.progress.hypeDistance;
        if (routeLength <= 0) {
            return;
        }
        double expectedMillis = milestone.duration * 1000.0 * runService.routeTotalDistance / routeLength;
        if (expectedMillis <= 0) {
            return;
        }
        double ratio = RunService.computeActiveTime(runService) / expectedMillis;
        RunService.VoiceCoach coach = runService.voiceCoach;
        if (runService.paused || coach == null || !coach.ttsReady) {
            return;
        }
        int message;
        if (ratio < 0.95) {
            message = R.string.tts_slow_down;
        } else if (ratio > 1.05) {
            message = R.string.tts_speed_up;
        } else {
            message = R.string.tts_perfect;
        }
        coach.speakOut(runService.getString(message), 0);
    }
}
