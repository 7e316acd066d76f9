/*
 * Receives a broadcast; its handler only reads the application held by AppLogger and uses neither
 * the intent nor the context.
 */
package com.nortalia.android.broadcastreceiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.AppLogger;

public class ShareEventBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = AppLogger.application;
    }
}
