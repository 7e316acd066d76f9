/*
 * Reacts to the splash screen's interstitial ad. Dismissal and failure both remove every pending
 * message and callback on the activity's handler, clear the shared static ad and run the app
 * update check; dismissal also sets adShowing and loads the next ad. An impression stores the
 * current epoch time as the last ad impression in settings inside a realm transaction.
 */
package com.nortalia.android.activities;

import android.icu.util.Calendar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class SplashAdListener extends FullScreenContentCallback {

    public final SplashScreenActivity.InterstitialLoadCallback owner;

    public SplashAdListener(SplashScreenActivity.InterstitialLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // A null token makes removeCallbacksAndMessages clear everything queued on this handler.
        owner.activity.handler.removeCallbacksAndMessages(null);
        // Clearing the static reference keeps the dismissed ad from being shown again.
        SplashScreenActivity.interstitialAd = null;
        owner.activity.adShowing = true;
        owner.activity.loadInterstitialAd();
        SplashScreenActivity.checkAppUpdate(owner.activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        owner.activity.handler.removeCallbacksAndMessages(null);
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.checkAppUpdate(owner.activity);
    }

    @Override
    public void onAdImpression() {
        long millis = Calendar.getInstance().getTimeInMillis();
        // The settings write has to happen inside a realm transaction, so it is wrapped in begin
        // and commit.
        owner.activity.realm.beginTransaction();
        owner.activity.settings.setLastAdImpressionTime(millis);
        owner.activity.realm.commitTransaction();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // The ad is dropped as soon as it appears, so it is not shown a second time.
        SplashScreenActivity.interstitialAd = null;
    }
}
