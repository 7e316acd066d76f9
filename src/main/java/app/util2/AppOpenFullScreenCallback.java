/*
 * Keeps AppOpenManager's state in step with one full-screen ad. Showing sets the static
 * isShowingAd flag. Dismissal clears the stored appOpenAd and the flag, then calls loadAd. A
 * failed show changes nothing.
 */
package app.util2;

import com.nortalia.android.utils.AppOpenManager;

public class AppOpenFullScreenCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenFullScreenCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenManager appOpenManager = this.appOpenManager;
        appOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appOpenManager.loadAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }
}
