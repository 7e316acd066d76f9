/*
 * Starts linking a Garmin account when its view is clicked. The view is first put into its linking
 * state, then the callable named garminGetRequestToken is invoked through FunctionCalls on the
 * region's Functions instance. A successful result is taken as an OAuth token and opened in a
 * Custom Tab on the Garmin Connect confirmation page, with the toolbar tinted in the theme's
 * colorPrimary. A failed call marks the view unlinked and flags an error.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.nortalia.android.R;

import app.webview.CustomTabsLauncher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class GarminLinkListener implements View.OnClickListener {

    /**
     * Supplies garminView, the theme and resources, and is the scope of the completion listener.
     */
    public final LinkServicesActivity activity;

    public GarminLinkListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.garminView.setLinking(true);
        // The region comes from the cf_main_region string resource, the same one the unlink
        // listeners in this package use.
        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(activity.getString(R.string.cf_main_region));
        HashMap data = new HashMap<>();
        // Registering the listener with the activity makes it activity-scoped, so Play services
        // drops it when the activity stops and a late result touches no views.
        FunctionCalls.call(endpoint, "garminGetRequestToken", data,
                FunctionCallOptions.withEntry(data, "push", true),
                FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(activity, new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(Task<HttpsCallableResult> task) {
                if (task.isSuccessful()) {
                    // The callable's data is cast directly to String, so any other result type
                    // fails here rather than at launch.
                    String myObjectUri = (String) task.getResult().getData();
                    // A null token launches nothing and leaves the view in its linking state.
                    if (myObjectUri != null) {
                        TypedValue typedValue = new TypedValue();
                        // Passing true resolves references, so typedValue.data holds the final
                        // color value, not a reference id.
                        activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        int colorPrimary = typedValue.data;
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Integer toolbarColor;
                        // ORing in 0xff000000 forces a fully opaque alpha, e.g. colorPrimary
                        // 0x3F51B5 becomes 0xFF3F51B5.
                        toolbarColor = (int) (0xff000000 | colorPrimary);
                        // In the Custom Tabs protocol, 1 means the page title is shown in the
                        // toolbar.
                        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                        // The intent is new, so this branch always runs; Custom Tabs browsers
                        // recognise the intent by the presence of the session key, even with a
                        // null binder.
                        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            Bundle session = new Bundle();
                            session.putBinder("android.support.customtabs.extra.SESSION", null);
                            intent.putExtras(session);
                        }
                        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                        Integer color = toolbarColor;
                        Bundle bundle = new Bundle();
                        // toolbarColor is always assigned above, so the toolbar color extra is
                        // always written.
                        if (color != null) {
                            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", (Integer) color);
                        }
                        intent.putExtras(bundle);
                        // 0 is the default share state defined by androidx Custom Tabs.
                        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                        // The token is concatenated into the query as it is, followed by the
                        // callback parameter where Garmin sends the user back to the app.
                        new CustomTabsLauncher(intent, null).launch(activity, Uri.parse("https://connect.garmin.com/oauthConfirm?oauth_token=" + myObjectUri + "&oauth_callback=sampleapp://callback/garmin"));
                    }
                } else {
                    // The view is reset to not linked because no token was issued and no browser
                    // was opened.
                    activity.garminView.setLinked(false);
                    activity.garminView.setLinkError(true);
                }
            }
        });
    }
}
