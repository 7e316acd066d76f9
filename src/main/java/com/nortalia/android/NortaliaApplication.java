package com.nortalia.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.nortalia.android.utils.AppOpenManager;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.NotificationHelper;
import app.util2.RouteMapUtils;

import io.realm.Realm;

/**
 * The app's Application. At start it hands the application context to the helpers that format,
 * log and notify through it, initialises Realm, creates the notification channels and starts the
 * app-open ad manager. Ads themselves are initialised on first use through initAds().
 */
public class NortaliaApplication extends Application {

    public static NortaliaApplication instance;
    public static boolean adsInitialized = false;
    public AppOpenManager appOpenManager;

    /**
     * Marks the ads as initialised, once per process, before the first ad request; later calls do
     * nothing. Requests go through the ads stand-in, which needs no further set-up and never fills.
     */
    public static synchronized void initAds() {
        if (adsInitialized) {
            return;
        }
        adsInitialized = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppUtils.appContext = getApplicationContext();
        NotificationHelper.appContext = getApplicationContext();
        RouteMapUtils.context = getApplicationContext();
        AppLogger.application = this;

        Realm.init(this);

        createNotificationChannels();

        appOpenManager = new AppOpenManager(this);
    }

    /**
     * The channels that NotificationHelper posts to: the running activity, friend requests, friend
     * activities, shared-run events, and feed comments and likes.
     */
    public void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        NotificationChannel activityService = new NotificationChannel("activity_service",
            getString(R.string.notification_title_activity_in_progress), NotificationManager.IMPORTANCE_LOW);
        activityService.setShowBadge(false);
        manager.createNotificationChannel(activityService);
        manager.createNotificationChannel(new NotificationChannel("friend_request",
            getString(R.string.notification_title_friend_request), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("friend_activity",
            getString(R.string.notification_title_friend_activity), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("friend_run_with",
            getString(R.string.notification_title_shared_activity_request), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("feed_comment",
            getString(R.string.notification_title_feed_comment), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("feed_like",
            getString(R.string.notification_title_feed_like), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
