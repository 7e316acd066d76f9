package app.activitysummary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util2.TraceLog;

/**
 * Marks the fragment as faded in once the fade animation has ended.
 */
public class MapFadeListener extends AnimatorListenerAdapter {

    public final ActivityCropFragment fragment;

    public MapFadeListener(ActivityCropFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pairs with the beginSection call in onViewCreated; fadedIn keeps a repeated end callback
     * from closing the section twice.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // end the trace section only the first time
        if(!fragment.fadedIn) {
            fragment.fadedIn = true;
            TraceLog.endSection("cirGoogleMap");
        }
    }
}
