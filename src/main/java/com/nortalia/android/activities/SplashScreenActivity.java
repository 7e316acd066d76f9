/*
 * Runs the launch screen. onCreate either waits for the first-install sync or starts a background
 * sync at once, and both paths end in setupAnalyticsAndAds. That method tags analytics, starts a
 * 750 ms timer, may start an interstitial load, and refreshes remote config. The timers and the ad
 * load callbacks coordinate through the shared flags and the one handler. Whichever of them ends
 * the wait calls checkAppUpdate, which leads to the update check or to navigateToMain. The loaded
 * ad and its load time are static, so a later launch in the same process can reuse them.
 */
package com.nortalia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import app.clock.Clock;
import app.data.model.Checkpoint;
import app.data.model.UserProfile;
import app.listeners.BaseActivity;
import app.listeners.SplashAuthCallback;
import app.signin.AuthActivity;
import app.sync.ThumbnailCacheTask;
import app.util2.ActivityStatsBinder;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.SyncJobScheduler;
import app.util2.TraceLog;
import account.ViewFinder;

import com.nortalia.android.NortaliaApplication;
import com.nortalia.android.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.RealmObjectChangeListener;
import io.realm.ObjectChangeSet;
import io.realm.ObjectChangeSet;
import io.realm.RealmModel;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Intent extra key, prefixed with the class name to keep it unique; a true value selects the
     * first-install path in onCreate.
     */
    public static final String
        FIRST_INSTALL_EXTRA =
        SplashScreenActivity.class.getName() + ".EXTRA_FIRST_INSTALL";
    /**
     * Static so the ad outlives this activity instance; isAdFresh treats it as reusable for 12
     * hours after interstitialLoadTime.
     */
    public static InterstitialAd interstitialAd;
    public static long interstitialLoadTime = 0;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Flags shared between the delay runnables and the ad load callbacks. delayElapsed is set when
     * the 750 ms timer fires, maxDelayElapsed when the longer timer fires, and adFailed when a
     * load fails. This lets whichever event comes last see what the others already did.
     */
    public boolean delayElapsed = false, adFailed = false, maxDelayElapsed = false,
        adShowing = false, firstInstall = false;
    /**
     * Every splash timer is posted to this one handler, so removeCallbacksAndMessages(null)
     * cancels all pending timers at once.
     */
    public final Handler handler = new Handler();

    /**
     * Last step of the wait: it either hands off to the Play update flow or goes straight to the
     * main screen, and test runs always take the direct route.
     */
    public static void checkAppUpdate(SplashScreenActivity activity) {
        // an update is required when the last supported version code is above 59
        if (59L < activity.remoteConfig.d("last_supported_version_code") && !TraceLog.isTestRun()) {
            // The factory hands out one shared manager, so concurrent callers get the same one.
                    Context applicationContext = activity.getApplicationContext();
            // Uses the application context when there is one, falling back to the activity itself
            // when it is null.
            AppUpdateManager manager = AppUpdateManagerFactory.create(applicationContext == null ? activity
                    : applicationContext);
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            SplashAuthCallback callback = new SplashAuthCallback(activity, manager);
            Executor executor = TaskExecutors.MAIN_THREAD;
            // SplashAuthCallback receives both the activity and the manager and runs on the main
            // thread once the update info task completes, whether that task succeeded or failed.
            task.addOnCompleteListener(executor, callback);
        } else {
            activity.navigateToMain();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1, any result other than RESULT_OK, including a cancel, still continues
        // to the main screen; an OK result takes no action here.
        if ((requestCode == 1) && (resultCode != RESULT_OK)) {
            navigateToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, none of the splash setup
        // below runs.
        if (isFinishing()) {
            return;
        }

        setTheme(R.style.Theme_App_Starting);

        setContentView(R.layout.activity_splash_screen);

        getWindow().setBackgroundDrawableResource(R.drawable.ll_splash_screen_2);

        // Defaults to false, so launches without the extra take the regular path.
        firstInstall = getIntent().getBooleanExtra(FIRST_INSTALL_EXTRA, false);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        LinearLayout loadingLayout = findViewById(R.id.ll_loading);

        if (firstInstall) {
            // With no network, the first-install path only shows the snackbar; no sync starts and
            // setupAnalyticsAndAds is not reached from here.
            if (!AppUtils.isNetworkConnected(this)) {
                ActivityStatsBinder.showSnackbar(
                    this, getString(R.string.g_msg_network_error),
                    1, false);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);

                // Fires on changes to userProfile. Ads and analytics are set up only when
                // isFirstInstallSyncDone is among the changed fields and reads true, so changes to
                // other fields are ignored.
                RealmObjectChangeListener listener = new RealmObjectChangeListener() {
                    @Override
                    public void onChange(RealmModel realmModel, ObjectChangeSet changeSet) {
                        UserProfile profile = (UserProfile) realmModel;
                        for (String field : changeSet.getChangedFields()) {
                            if (field.equals("isFirstInstallSyncDone") && profile.isFirstInstallSyncDone()) {
                                TraceLog.end("cirSplashScreenFirstLogin");
                                setupAnalyticsAndAds();
                            }
                        }
                    }
                };

                TraceLog.begin("cirSplashScreenFirstLogin");

                // Both token updates run in parallel, and whenAllComplete waits until both have
                // finished before the completion listener decides whether to schedule the sync.
                List<Task<?>> tasks = new ArrayList<>();
                tasks.add(AuthActivity.updatePushToken(appRealm, settings));
                tasks.add(AuthActivity.updateFcmToken(appRealm, settings));
                Tasks.whenAllComplete(tasks).addOnCompleteListener(this, new OnCompleteListener<List<Task<?>>>() {
                    @Override
                    public void onComplete(Task<List<Task<?>>> task) {
                        // Only a successful combined task with a result schedules the
                        // first-install sync with both flags set; otherwise the exception is
                        // logged and no sync is scheduled here.
                        if (task.isSuccessful() && task.getResult() != null) {
                            SyncJobScheduler.scheduleSync(SplashScreenActivity.this, 0, true, true);
                        } else {
                            AppLogger.logException(task.getException());
                        }
                    }
                });
                // Registered after the token tasks have started; it stays attached to userProfile,
                // so the callback runs for every later change.
                userProfile.addChangeListener(listener);
            }
        } else {
            // Returning users skip the wait: the loading view is hidden, thumbnail caching and a
            // regular sync start in the background, and setup continues immediately.
            loadingLayout.setVisibility(View.GONE);
            new ThumbnailCacheTask(this).execute();
            SyncJobScheduler.scheduleSync(this, 0, false, false);
            setupAnalyticsAndAds();
        }
    }

    /**
     * The splash finishes whenever it leaves the foreground, so it is never resumed; pending
     * timers see isFinishing and do nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
    }


    /**
     * Analytics tagging happens synchronously here. The ad wait and the remote config refresh are
     * asynchronous and may complete in any order.
     */
    public final void setupAnalyticsAndAds() {

        // analytics
        String uid = account.getUid();
        AppLogger.crashlytics.setUserId(uid);
        // User properties are set only when an analytics id exists; the crash reporter id above is
        // set regardless.
        if (userProfile.getAnalyticsId() != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            // update user metadata in analytics
            String analyticsId = userProfile.getAnalyticsId();
            FirebaseAnalytics analyticsClient = analytics;
            analyticsClient.setUserId(analyticsId);
            analytics.setUserProperty("user_birthdate", String.valueOf(userProfile.getBirthdate()));
            analytics.setUserProperty("user_country", userProfile.getCountry());
            analytics.setUserProperty("user_height", String.valueOf(userProfile.getHeight()));
            // The latest body mass is the first entry after sorting by timestamp in descending
            // order; with no entries the property stays unset.
            if (!userProfile.getBodyMassEntries().isEmpty()) {
                analytics.setUserProperty("user_mass", String.valueOf(((Checkpoint) userProfile.getBodyMassEntries()
                    .sort("timestamp", io.realm.Sort.DESCENDING).get(0)).getMass()));
            }
        }

        // First timer: after 750 ms it uses a fresh ad, gives up on a failed load, or waits out
        // the rest of the maximum delay.
        TraceLog.begin("cirHandler");
        // show interstitial after a delay of 750 mil secs (cold start or login)
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TraceLog.end("cirHandler");
                if (isFinishing()) {
                    return;
                }
                delayElapsed = true;

                if (isAdFresh()) {
                    // if the interstitial is already loaded, show immediately
                    if (handler != null) {
                        // Clears every pending timer before the ad call, so a max-delay runnable
                        // cannot navigate as well.
                        handler.removeCallbacksAndMessages(null);
                    }
                    interstitialAd.d(SplashScreenActivity.this);
                } else if (adFailed) {
                    // don't wait any longer for the ad
                    checkAppUpdate(SplashScreenActivity.this);
                } else {
                    // otherwise, start timer for max delay
                    long maxSplashScreenDelay =
                        FirebaseRemoteConfig.getInstance().getLong("admob_max_splash_screen_delay");
                    // A remote value of 0 falls back to 4000 ms.
                    if (maxSplashScreenDelay == 0) {
                        maxSplashScreenDelay = 4000L;
                    }
                    // show the interstitial if it's loaded by the max delay instead
                    TraceLog.begin("cirHandler");
                    // Delayed by the maximum minus the 750 ms already waited. With the 4000 ms
                    // default it fires 3250 ms later, 4000 ms after the first timer was posted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TraceLog.end("cirHandler");
                            if (isFinishing()) {
                                return;
                            }
                            maxDelayElapsed = true;
                            checkAppUpdate(SplashScreenActivity.this);
                        }
                    }, maxSplashScreenDelay - 750);
                }
            }
        }, 750);

        // outside the first install, load the ad when the user record is missing or at least a day old
        boolean tokenExpired = false;
        // Only launches that are not first installs, by users without an active subscription,
        // outside test runs, can load an ad; otherwise tokenExpired stays false.
        if (!firstInstall && !ViewFinder.hasActiveSubscription(userProfile) && !TraceLog.isTestRun()) {
            FirebaseUser user =
                FirebaseAuth.getInstance().getCurrentUser();
            if (user == null || user.M() == null) {
                tokenExpired = true;
            } else {
                ZonedDateTime twentyFourHoursAgo =
                    ZonedDateTime.now().minus(1, ChronoUnit.DAYS);
                // True when the Firebase account was created at least 24 hours ago. For example,
                // an account created 30 hours ago has a creation timestamp before the day-ago
                // instant, so the comparison holds.
                tokenExpired = twentyFourHoursAgo.toInstant().toEpochMilli() >=
                    user.getMetadata().getCreationTimestamp();
            }
        }
        // A cached ad that is still fresh is reused rather than reloaded.
        if (tokenExpired && !isAdFresh()) {
            loadInterstitialAd();
        }

        // Fetch throttle in seconds; debug mode drops it to 0 so every launch fetches.
        long minimumFetchInterval;
        if (settings.isDebugMode()) {
            minimumFetchInterval = 0L;
        } else {
            minimumFetchInterval = 43200L; // 12 hours in seconds
        }
        // Activates values fetched on an earlier launch first, so this launch uses those; the new
        // fetch below only takes effect through the second activate.
        remoteConfig.activate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig fetchHandler = remoteConfig;
                    fetchHandler.fetch(minimumFetchInterval)
                        .addOnCompleteListener(SplashScreenActivity.this,
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Changes to the Realm settings object need a transaction,
                                        // so the flag is cleared between begin and commit.
                                        appRealm.beginTransaction();
                                        settings.setConfigUpdatePending(false);
                                        appRealm.commitTransaction();

                                        // The second activate is skipped if the splash has already
                                        // finished by the time the fetch completes.
                                        if (!isFinishing()) {
                                            remoteConfig.activate().addOnCompleteListener(
                                                SplashScreenActivity.this,
                                                new OnCompleteListener<Boolean>() {
                                                    @Override
                                                    public void onComplete(Task<Boolean> task) {
                                                        // nothing further to do once activated
                                                    }
                                                });
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Example: an ad loaded 11 hours ago gives 39,600,000 ms, under the 43,200,000 ms limit, so it
     * is fresh; at 12 hours it no longer is.
     */
    public final boolean isAdFresh() {
        // cache interstitial ad for 12h
        return interstitialAd != null &&
            Clock.currentTimeMillis() - interstitialLoadTime < 43200000L;
    }

    /**
     * The load is asynchronous, so its callbacks may arrive before or after the 750 ms timer; they
     * use the shared flags to decide what to do.
     */
    public final void loadInterstitialAd() {
        NortaliaApplication.initAds();
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,
            getString(R.string.admob_unit_id_splash_screen_interstitial),
            adRequest, new InterstitialLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                    adFailed = true;

                    // After the first timer but before the maximum, the wait is cut short here.
                    // Before the first timer, that timer sees adFailed instead. After the maximum,
                    // checkAppUpdate has already run.
                    if (delayElapsed && !maxDelayElapsed) {
                        // don't wait any longer for the ad
                        handler.removeCallbacksAndMessages(null);
                        checkAppUpdate(SplashScreenActivity.this);
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Stored statically with its load time so isAdFresh can reuse it.
                    SplashScreenActivity.interstitialAd = interstitialAd;
                    interstitialLoadTime = Clock.currentTimeMillis();

                    SplashScreenActivity.interstitialAd.b(
                        new SplashAdListener(this));

                    // Only a load between the two timers triggers the call here, after pending
                    // timers are cancelled. A load before 750 ms is picked up by the first timer,
                    // and one after the maximum is only kept for reuse.
                    if (delayElapsed && !maxDelayElapsed && !adShowing) {
                        // if the interstitial is loaded after the delay timer, but before the max delay,
                        // show it immediately
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        SplashScreenActivity.interstitialAd.d(SplashScreenActivity.this);
                    }
                }
            });
    }

    /**
     * finish() keeps the splash out of the back stack.
     */
    public final void navigateToMain() {
        Intent mainActivityIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
        SplashScreenActivity.this.startActivity(mainActivityIntent);
        finish();
    }

    /**
     * The interstitial load callback; SplashAdListener reaches the splash through its activity.
     */
    public abstract class InterstitialLoadCallback extends InterstitialAdLoadCallback {
        public final SplashScreenActivity activity = SplashScreenActivity.this;
    }

}
