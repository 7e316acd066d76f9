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
 * Unlinks Polar through the backend function polarUnlink. The view stays in the linking state
 * until the call completes.
 */
public class PolarUnlinkListener implements View.OnClickListener {

    public final LinkServicesActivity activity;

    public PolarUnlinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.polarView.setLinking(true);
        Endpoint endpoint = Endpoint.getInstance(activity.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        FunctionsComponentRegistrar.call(endpoint, "polarUnlink", data,
                android.support.v4.media.a_2.a(data, "push", true),
                CallableRequests.create(endpoint, 5, Endpoint.callDefaults.timeoutUnit)).addOnCompleteListener(activity, new OnCompleteListener<EmailCheckResult>() {
            @Override
            public void onComplete(Task<EmailCheckResult> task) {
                // Success shows not linked; failure shows linked again with the error flag set.
                if (task.isSuccessful()) {
                    activity.polarView.setLinked(false);
                } else {
                    activity.polarView.setLinked(true);
                    activity.polarView.setLinkError(true);
                }
            }
        });
    }
}
