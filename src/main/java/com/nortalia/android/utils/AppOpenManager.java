package com.nortalia.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.nortalia.android.NortaliaApplication;
import com.nortalia.android.R;
import com.nortalia.android.activities.AboutActivity;
import com.nortalia.android.activities.BugReportActivity;
import com.nortalia.android.activities.ChangePasswordActivity;
import com.nortalia.android.activities.ECGActivity;
import com.nortalia.android.activities.FeedActivity;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.nortalia.android.activities.FitnessActivityEditCropActivity;
import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.FitnessActivityShareActivity;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FitnessActivitySummaryDetailsActivity;
import com.nortalia.android.activities.FitnessActivityTypeListActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendListActivity;
import com.nortalia.android.activities.FriendManagerActivity;
import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.nortalia.android.activities.FriendsLeaderboardActivity;
import com.nortalia.android.activities.HeartRateDeviceScanActivity;
import com.nortalia.android.activities.HelpActivity;
import com.nortalia.android.activities.ImportActivitiesActivity;
import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.nortalia.android.activities.LinkServicesActivity;
import com.nortalia.android.activities.LocationSharingActivity;
import com.nortalia.android.activities.LogActivityActivity;
import com.nortalia.android.activities.MainActivity;
import com.nortalia.android.activities.MassActivity;
import com.nortalia.android.activities.NotificationActivity;
import com.nortalia.android.activities.PersonalBestsActivity;
import com.nortalia.android.activities.PlanActivity;
import com.nortalia.android.activities.PlanGeneratorAOEnduranceActivity;
import com.nortalia.android.activities.PlanGeneratorAOIntervalActivity;
import com.nortalia.android.activities.PlanGeneratorAORecuperationActivity;
import com.nortalia.android.activities.PlanGeneratorAOSpeedActivity;
import com.nortalia.android.activities.PlanGeneratorActivity;
import com.nortalia.android.activities.PlanListActivity;
import com.nortalia.android.activities.PolarHRMScanActivity;
import com.nortalia.android.activities.RouteActivity;
import com.nortalia.android.activities.RouteEditorActivity;
import com.nortalia.android.activities.RouteListActivity;
import com.nortalia.android.activities.SettingsPreferenceActivity;
import com.nortalia.android.activities.ShoesActivity;
import com.nortalia.android.activities.ShoesListActivity;
import com.nortalia.android.activities.StatisticsActivity;
import com.nortalia.android.activities.SubscriptionPurchaseListActivity;
import com.nortalia.android.activities.SubscriptionStatusListActivity;
import com.nortalia.android.activities.TestActivity;
import com.nortalia.android.activities.TestActivity2;
import com.nortalia.android.activities.TrainingActivity;
import com.nortalia.android.activities.TrainingListActivity;
import com.nortalia.android.activities.TrainingSegmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import account.ViewFinder;

import io.realm.Realm;

import java.util.Date;

import app.listeners.PolarLinkActivity;

import app.util2.AppOpenFullScreenCallback;
import app.util2.AppUtils;

/**
 * Tracks the latest started or resumed activity. Each time the app comes back to the foreground,
 * it either shows a cached app-open ad or requests a new one.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public Activity currentActivity;

    public AppOpenAd appOpenAd = null;
    public static boolean isShowingAd = false;
    public long loadTime = 0;
    public final NortaliaApplication application;

    public AppOpenManager(NortaliaApplication application) {
        this.application = application;
        // Per-activity callbacks keep currentActivity current; the process lifecycle observer
        // drives onStart.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // Skips the request while a fresh ad is cached, so a loaded ad is never overwritten.
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The load time is stamped on arrival, not at request time, so the
                        // four-hour window counts from here.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        String adUnitId = application.getString(R.string.admob_unit_id_yolo_app_open_ad);
        AppOpenAd.load(
                application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // Cached ads expire 4 * 3600 * 1000 = 14,400,000 ms (four hours) after onAdLoaded stamped
        // loadTime. The product fits in an int.
        return appOpenAd != null && ((new Date()).getTime() - this.loadTime) < (4 * 3600 * 1000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the field, not only the one held. The field can then stay
        // null until the next start or resume, and no destroyed activity is kept referenced here.
        this.currentActivity = null;
    }

    /**
     * Runs when the whole process comes to the foreground, not on each activity change, because
     * this observer is registered with ProcessLifecycleOwner.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Ads-free users return before any load or show. A signed-out user, or one with no realm,
        // is treated as not ads-free.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (null != firebaseUser) {
            Realm realm = AppUtils.getUserRealm(firebaseUser);
            if (null != realm) {
                if (ViewFinder.hasActiveSubscription(AppUtils.findUserProfile(firebaseUser, realm))) {
                    return;
                }

            }
        }
        // An ad may be shown when no screen is known or when the app returns to one of its own screens.
        boolean loadAdOnlyOnParticularScreens = null == currentActivity;
        if (null != currentActivity) {
            // Only these screens may show a cached ad. On any other screen a foreground start only
            // preloads.
            if (currentActivity instanceof AboutActivity
                    || currentActivity instanceof BugReportActivity
                    || currentActivity instanceof ChangePasswordActivity
                    || currentActivity instanceof ECGActivity
                    || currentActivity instanceof FeedActivity
                    || currentActivity instanceof FitnessActivityEditActivity
                    || currentActivity instanceof FitnessActivityEditCropActivity
                    || currentActivity instanceof FitnessActivitySetupActivity
                    || currentActivity instanceof FitnessActivityShareActivity
                    || currentActivity instanceof FitnessActivitySummaryActivity
                    || currentActivity instanceof FitnessActivitySummaryDetailsActivity
                    || currentActivity instanceof FitnessActivityTypeListActivity
                    || currentActivity instanceof FriendFitnessActivitySummaryActivity
                    || currentActivity instanceof FriendListActivity
                    || currentActivity instanceof FriendManagerActivity
                    || currentActivity instanceof FriendProfileActivity
                    || currentActivity instanceof FriendSearchActivity
                    || currentActivity instanceof FriendsLeaderboardActivity
                    || currentActivity instanceof HeartRateDeviceScanActivity
                    || currentActivity instanceof HelpActivity
                    || currentActivity instanceof ImportActivitiesActivity
                    || currentActivity instanceof LinkAuthProvidersActivity
                    || currentActivity instanceof PolarLinkActivity
                    || currentActivity instanceof LinkServicesActivity
                    || currentActivity instanceof LocationSharingActivity
                    || currentActivity instanceof LogActivityActivity
                    || currentActivity instanceof MainActivity
                    || currentActivity instanceof MassActivity
                    || currentActivity instanceof NotificationActivity
                    || currentActivity instanceof PersonalBestsActivity
                    || currentActivity instanceof PlanActivity
                    || currentActivity instanceof PlanGeneratorActivity
                    || currentActivity instanceof PlanGeneratorAOEnduranceActivity
                    || currentActivity instanceof PlanGeneratorAOIntervalActivity
                    || currentActivity instanceof PlanGeneratorAOSpeedActivity
                    || currentActivity instanceof PlanGeneratorAORecuperationActivity
                    || currentActivity instanceof PlanListActivity
                    || currentActivity instanceof PolarHRMScanActivity
                    || currentActivity instanceof RouteActivity
                    || currentActivity instanceof RouteEditorActivity
                    || currentActivity instanceof RouteListActivity
                    || currentActivity instanceof SettingsPreferenceActivity
                    || currentActivity instanceof ShoesActivity
                    || currentActivity instanceof ShoesListActivity
                    || currentActivity instanceof StatisticsActivity
                    || currentActivity instanceof SubscriptionStatusListActivity
                    || currentActivity instanceof SubscriptionPurchaseListActivity
                    || currentActivity instanceof TestActivity
                    || currentActivity instanceof TestActivity2
                    || currentActivity instanceof TrainingActivity
                    || currentActivity instanceof TrainingListActivity
                    || currentActivity instanceof TrainingSegmentActivity
            ) {
                loadAdOnlyOnParticularScreens = true;
            }
        }
        if (loadAdOnlyOnParticularScreens) {
            // isShowingAd is static, so it is shared by every instance. While it is set, no second
            // ad is shown.
            if (!isShowingAd && this.isAdAvailable()) {
                AppOpenFullScreenCallback fullScreenContentCallback =
                        new AppOpenFullScreenCallback(this);
                // The callback is attached before show so it receives every full-screen event of
                // this display.
                this.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                this.appOpenAd.show(currentActivity);
            } else {
                // Reached when an ad is showing or none is fresh. loadAd returns at once while a
                // fresh ad is cached, so this never replaces one.
                loadAd();
            }
        } else {
            loadAd();
        }
    }
}
