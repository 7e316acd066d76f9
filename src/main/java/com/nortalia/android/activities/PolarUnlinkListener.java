/*
 * Unlinks the Polar account on click: polarView shows its linking state while the callable
 * polarUnlink runs on the cf_main_region Functions instance, then success shows the view not
 * linked, and failure keeps it linked with an error shown.
 */
package com.nortalia.android.activities;

import android.view.View;

import com.nortalia.android.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class PolarUnlinkListener implements View.OnClickListener {

    public final LinkServicesActivity activity;

    public PolarUnlinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Shows progress until the completion listener sets the final state.
        activity.polarView.setLinking(true);
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        // The listener is tied to the activity, so it is not called once the activity has stopped.
        FunctionCalls.call(endpoint, "polarUnlink", data,
                FunctionCallOptions.withEntry(data, "push", true),
                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(activity, new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(Task<HttpsCallableResult> task) {
                if (task.isSuccessful()) {
                    // Only a successful call clears the linked state.
                    activity.polarView.setLinked(false);
                } else {
                    // A failed unlink leaves the account linked, so the view returns to linked and
                    // flags the error.
                    activity.polarView.setLinked(true);
                    activity.polarView.setLinkError(true);
                }
            }
        });
    }
}
