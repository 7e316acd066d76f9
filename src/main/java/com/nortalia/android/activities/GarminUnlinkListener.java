package com.nortalia.android.activities;

import android.view.View;

import com.nortalia.android.R;

import functions.EmailCheckResult;
import functions.Endpoint;
import listeners.CallableRequests;
import app.listeners.FunctionsComponentRegistrar;
import tasks.OnCompleteListener;
import tasks.Task;

import java.util.HashMap;

/**
 * Unlinks Garmin through the backend function garminUnlink. The view stays in the linking state
 * until the call completes.
 */
public class GarminUnlinkListener implements View.OnClickListener {

    public final LinkServicesActivity activity;

    public GarminUnlinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.garminView.setLinking(true);
        Endpoint endpoint = Endpoint.getInstance(activity.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        FunctionsComponentRegistrar.call(endpoint, "garminUnlink", data,
                android.support.v4.media.a_2.a(data, "push", true),
                CallableRequests.create(endpoint, 5, Endpoint.callDefaults.timeoutUnit)).addOnCompleteListener(activity, new OnCompleteListener<EmailCheckResult>() {
            @Override
            public void onComplete(Task<EmailCheckResult> task) {
                // Success shows not linked; failure shows linked again with the error flag set.
                if (task.isSuccessful()) {
                    activity.garminView.setLinked(false);
                } else {
                    activity.garminView.setLinked(true);
                    activity.garminView.setLinkError(true);
                }
            }
        });
    }
}
