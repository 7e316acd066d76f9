/*
 * Unlinks the Suunto account on click: suuntoView shows its linking state while the callable
 * suuntoUnlink runs on the cf_main_region Functions instance, then success shows the view not
 * linked, and failure keeps it linked with an error flagged.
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

public class SuuntoUnlinkListener implements View.OnClickListener {

    public final LinkServicesActivity activity;

    public SuuntoUnlinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The linking state stays until one of the two completion branches replaces it.
        activity.suuntoView.setLinking(true);
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        // The listener is scoped to the activity, so it is not called once the activity has
        // stopped.
        FunctionCalls.call(endpoint, "suuntoUnlink", data,
                FunctionCallOptions.withEntry(data, "push", true),
                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(activity, new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(Task<HttpsCallableResult> task) {
                if (task.isSuccessful()) {
                    // Only a confirmed success clears the linked state.
                    activity.suuntoView.setLinked(false);
                } else {
                    // A failed unlink leaves the account linked, so the view returns to linked and
                    // reports the error.
                    activity.suuntoView.setLinked(true);
                    activity.suuntoView.setLinkError(true);
                }
            }
        });
    }
}
