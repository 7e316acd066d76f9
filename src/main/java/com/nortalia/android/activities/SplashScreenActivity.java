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

import com.nortalia.android.NortaliaApplication;
import com.nortalia.android.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.d1_2;
import io.realm.e0_2;
import io.realm.internal.OsObject;
import io.realm.z0_2;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import yb.e2_2;
import yb.f1_2;

/**
 * Splash screen that starts sync, sets analytics user properties and can show an interstitial
 * before the update check or the main screen. Whichever of the delay timers or ad callbacks fires
 * last decides how it ends.
 */
public class SplashScreenActivity extends BaseActivity {

    public static final String
        FIRST_INSTALL_EXTRA =
        SplashScreenActivity.class.getName() + ".EXTRA_FIRST_INSTALL";
    /**
     * Static, so a loaded ad and its load time outlive this activity instance and can be reused on
     * a later launch while isAdFresh holds.
     */
    public static ja.a_2 interstitialAd;
    public static long interstitialLoadTime = 0;
    public tg.a_2 remoteConfig;
    /**
     * These flags are shared between the delay timers and the ad load callbacks so that only one
     * path shows the ad or moves on.
     */
    public boolean delayElapsed = false, adFailed = false, maxDelayElapsed = false,
        adShowing = false, firstInstall = false;
    public final Handler handler = new Handler();

    /**
     * The update check runs only when remote config reports a last supported version code above 59
     * outside test runs. In every other case the app goes straight to the main screen.
     */
    public static void checkAppUpdate(SplashScreenActivity activity) {
        // an update is required when the last supported version code is above 59
        if (59L < activity.remoteConfig.d("last_supported_version_code") && !TraceLog.isTestRun()) {
            xd.e_2 component;
            // The shared instance is created at most once, under the class lock, so concurrent
            // callers get the same one.
            synchronized (xd.d_2.class) {
                if (xd.d_2.a == null) {
                    Context applicationContext = activity.getApplicationContext();
                    // Falls back to the activity itself when no application context is available.
                    xd.d_2.a = new xd.e_2(new xd.i_2(applicationContext == null ? activity
                            : applicationContext, 0));
                }
                component = xd.d_2.a;
            }
            xd.b_2 manager = (xd.b_2) component.a.zza_4();
            ge.m_2 task = manager.a();
            SplashAuthCallback callback = new SplashAuthCallback(activity, manager);
            Executor executor = ge.d_2.a;
            task.b.a(new ge.e_2(executor, callback));
            task.f();
        } else {
            activity.navigateToMain();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 1 continues to the main screen rather than
        // leaving the user on the splash.
        if ((requestCode == 1) && (resultCode != RESULT_OK)) {
            navigateToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity, no layout, listeners or timers are set
        // up.
        if (isFinishing()) {
            return;
        }

        // The theme is set before setContentView so that the layout is inflated with it.
        setTheme(R.style.Theme_App_Starting);

        setContentView(R.layout.activity_splash_screen);

        getWindow().setBackgroundDrawableResource(R.drawable.ll_splash_screen_2);

        firstInstall = getIntent().getBooleanExtra(FIRST_INSTALL_EXTRA, false);
        remoteConfig = tg.a_2.c();
        LinearLayout loadingLayout = findViewById(R.id.ll_loading);

        if (firstInstall) {
            // On a first install without network only a snackbar is shown. Neither sync nor
            // setupAnalyticsAndAds runs from this branch.
            if (!AppUtils.isNetworkConnected(this)) {
                ActivityStatsBinder.showSnackbar(
                    this, getString(R.string.g_msg_network_error),
                    1, false);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);

                // Continues only when the changed fields include isFirstInstallSyncDone and the
                // profile now reports it as true.
                d1_2 listener = new d1_2() {
                    @Override
                    public void a(z0_2 realmModel, e0_2 changeSet) {
                        UserProfile profile = (UserProfile) realmModel;
                        for (String field : ((OsObject.b_2) changeSet).a) {
                            if (field.equals("isFirstInstallSyncDone") && profile.isFirstInstallSyncDone()) {
                                TraceLog.end("cirSplashScreenFirstLogin");
                                setupAnalyticsAndAds();
                            }
                        }
                    }
                };

                TraceLog.begin("cirSplashScreenFirstLogin");

                List<pc.g_2<?>> tasks = new ArrayList<>();
                tasks.add(AuthActivity.updatePushToken(realm, settings));
                tasks.add(AuthActivity.updateFcmToken(realm, settings));
                // Sync is scheduled from the completion callback of both token updates. On the
                // other branch the task's exception is logged and no sync is scheduled here.
                pc.j_2.h(tasks).c(this, new pc.c_2<List<pc.g_2<?>>>() {
                    @Override
                    public void a(pc.g_2<List<pc.g_2<?>>> task) {
                        if (task.u() && task.q() != null) {
                            SyncJobScheduler.scheduleSync(SplashScreenActivity.this, 0, true, true);
                        } else {
                            AppLogger.logException(task.p());
                        }
                    }
                });
                // The listener is attached after the token work has started. The flag it waits for
                // is set by the first-install sync, not by this activity.
                userProfile.addChangeListener(listener);
            }
        } else {
            // Returning users skip the wait: the thumbnail cache and sync start and the flow
            // continues at once.
            loadingLayout.setVisibility(View.GONE);
            new ThumbnailCacheTask(this).execute();
            SyncJobScheduler.scheduleSync(this, 0, false, false);
            setupAnalyticsAndAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Anything that covers this screen, including the interstitial or the next activity,
        // finishes it, so the splash is never resumed.
        finish();
    }


    /**
     * Sets analytics user properties, starts the 750 ms and max-delay timers, loads an
     * interstitial if needed and refreshes remote config.
     */
    public final void setupAnalyticsAndAds() {

        // analytics
        String uid = account.getUid();
        AppLogger.crashlytics.setUserId(uid);
        if (userProfile.getAnalyticsId() != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            // update user metadata in analytics
            String analyticsId = userProfile.getAnalyticsId();
            e2_2 analyticsClient = analytics.a;
            analyticsClient.a.execute(new f1_2(analyticsClient, analyticsId));
            analytics.a.a(null, "user_birthdate", String.valueOf(userProfile.getBirthdate()), false);
            analytics.a.a(null, "user_country", userProfile.getCountry(), false);
            analytics.a.a(null, "user_height", String.valueOf(userProfile.getHeight()), false);
            // The mass property is sent only when at least one entry exists, because get(0) on an
            // empty result would throw.
            if (!userProfile.getBodyMassEntries().isEmpty()) {
                analytics.a.a(null, "user_mass", String.valueOf(((Checkpoint) userProfile.getBodyMassEntries()
                    .n("timestamp", 2).get(0)).getMass()), false);
            }
        }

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
                        // Clearing all pending callbacks also drops the max-delay timer, so
                        // checkAppUpdate does not run while the ad is up.
                        handler.removeCallbacksAndMessages(null);
                    }
                    interstitialAd.d(SplashScreenActivity.this);
                } else if (adFailed) {
                    // don't wait any longer for the ad
                    checkAppUpdate(SplashScreenActivity.this);
                } else {
                    // otherwise, start timer for max delay
                    long maxSplashScreenDelay =
                        tg.a_2.c().d("admob_max_splash_screen_delay");
                    // A zero from remote config falls back to 4000 ms.
                    if (maxSplashScreenDelay == 0) {
                        maxSplashScreenDelay = 4000L;
                    }
                    // show the interstitial if it's loaded by the max delay instead
                    TraceLog.begin("cirHandler");
                    // This timer starts 750 ms in, so the delay is shortened by that much. For
                    // example, 4000 leaves 3250 ms more, ending 4 s after setup. A configured
                    // value below 750 gives a negative delay, which runs at once.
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
        // This check is skipped on first install and in test runs, so tokenExpired stays false
        // there.
        if (!firstInstall && !am.g_2.l(userProfile) && !TraceLog.isTestRun()) {
            te.g_2 user =
                FirebaseAuth.getInstance().f;
            if (user == null || user.M() == null) {
                tokenExpired = true;
            } else {
                // Anything at or before exactly 24 hours ago counts as expired. The stored value
                // is compared as epoch milliseconds.
                ZonedDateTime twentyFourHoursAgo =
                    ZonedDateTime.now().minus(1, ChronoUnit.DAYS);
                tokenExpired = twentyFourHoursAgo.toInstant().toEpochMilli() >=
                    ((ue.l0_2) user.M()).b;
            }
        }
        // A cached ad under 12 hours old is not reloaded, because the 750 ms timer shows it
        // directly.
        if (tokenExpired && !isAdFresh()) {
            loadInterstitialAd();
        }

        long minimumFetchInterval;
        // Debug mode fetches remote config without throttling. Otherwise a fetch is allowed at
        // most every 43200 s (12 h).
        if (settings.isDebugMode()) {
            minimumFetchInterval = 0L;
        } else {
            minimumFetchInterval = 43200L; // 12 hours in seconds
        }
        remoteConfig.a().c(this, new pc.c_2<Boolean>() {
            @Override
            public void a(pc.g_2<Boolean> task) {
                if (task.u()) {
                    com.google.firebase.remoteconfig.internal.a_2 fetchHandler = remoteConfig.g;
                    fetchHandler.e_4.b().n(fetchHandler.c, new ug.e_2(fetchHandler, minimumFetchInterval))
                        .w(o9.s_2.H)
                        .c(SplashScreenActivity.this,
                            new pc.c_2<Void>() {
                                @Override
                                public void a(pc.g_2<Void> task) {
                                    if (task.u()) {
                                        realm.a();
                                        // The config-update-pending flag is cleared only after a
                                        // successful fetch.
                                        settings.setConfigUpdatePending(false);
                                        realm.i();

                                        // Activation is skipped once the activity is finishing.
                                        if (!isFinishing()) {
                                            remoteConfig.a().c(
                                                SplashScreenActivity.this,
                                                new pc.c_2<Boolean>() {
                                                    @Override
                                                    public void a(pc.g_2<Boolean> task) {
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
     * 43200000 ms is 12 h. The null check covers the initial load time of 0.
     */
    public final boolean isAdFresh() {
        // cache interstitial ad for 12h
        return interstitialAd != null &&
            Clock.currentTimeMillis() - interstitialLoadTime < 43200000L;
    }

    /**
     * On failure, the splash moves on at once if the 750 ms timer has already fired. Otherwise
     * that timer sees adFailed and moves on itself. A load that finishes before 750 ms is shown by
     * that timer via isAdFresh.
     */
    public final void loadInterstitialAd() {
        NortaliaApplication.initAds();
        aa.f_2 adRequest = new aa.f_2(new aa.f_2.a_2());

        ja.a_2.a(this,
            getString(R.string.admob_unit_id_splash_screen_interstitial),
            adRequest, new ja.b_2() {
                @Override
                public void b(aa.k_2 adError) {
                    interstitialAd = null;
                    adFailed = true;

                    if (delayElapsed) {
                        // don't wait any longer for the ad
                        handler.removeCallbacksAndMessages(null);
                        checkAppUpdate(SplashScreenActivity.this);
                    }
                }

                @Override
                public void e(Object interstitialAd) {
                    SplashScreenActivity.interstitialAd = (ja.a_2) interstitialAd;
                    interstitialLoadTime = Clock.currentTimeMillis();

                    SplashScreenActivity.interstitialAd.b(
                        new SplashAdListener(this));

                    // After the max delay the update check has already run, so a late ad is only
                    // cached for a later launch.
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
     * Finishing here keeps the back button from returning to the splash.
     */
    public final void navigateToMain() {
        Intent mainActivityIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
        SplashScreenActivity.this.startActivity(mainActivityIntent);
        finish();
    }

}
