/*
 * Click handler that asks the "fitbitUnlink" Cloud Function to unlink Fitbit and reflects the
 * answer in the activity's Fitbit view. The view enters its linking state before the call. On
 * success it is shown as unlinked; on failure it stays shown as linked with the error flag set.
 * The result listener is registered with the activity, so the Tasks API removes it when the
 * activity stops.
 */
package com.nortalia.android.activities;

import android.view.View;

import com.nortalia.android.R;

import java.util.HashMap;

import app.listeners.ErrorCodeStrings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class FitbitUnlinkClickListener implements View.OnClickListener {
    public final LinkServicesActivity activity;

    public FitbitUnlinkClickListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fitbitView.setLinking(true);
        // The functions instance is chosen by the region held in the cf_main_region string
        // resource.
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
        HashMap<String, Object> args = new HashMap<>();
        // The same args map is passed directly and to FunctionCallOptions.withEntry along with a
        // "push" entry of true; FunctionCallOptions.create gets the endpoint, 5 and an already
        // completed task.
        FunctionCalls.call(endpoint, "fitbitUnlink", args,
                FunctionCallOptions.withEntry(args, "push", Boolean.TRUE),
                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(activity, new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()) {
                            activity.fitbitView.setLinked(false);
                        } else {
                            activity.fitbitView.setLinked(true);
                            activity.fitbitView.setLinkError(true);
                        }
                    }
                });
    }
}
