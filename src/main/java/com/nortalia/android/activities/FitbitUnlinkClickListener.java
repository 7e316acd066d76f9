package com.nortalia.android.activities;

import android.view.View;

import com.nortalia.android.R;

import java.util.HashMap;

import app.listeners.ErrorCodeStrings;
import app.listeners.FunctionsComponentRegistrar;

public class FitbitUnlinkClickListener implements View.OnClickListener {
    public final LinkServicesActivity activity;

    public FitbitUnlinkClickListener(LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The view shows the linking state until the result callback replaces it.
        activity.fitbitView.setLinking(true);
        gg.e_2 endpoint = gg.e_2.a(activity.getString(R.string.cf_main_region));
        HashMap<String, Object> args = new HashMap<>();
        // The call sends "push" = true to the "fitbitUnlink" function.
        ErrorCodeStrings.wrapTaskResult(endpoint, "fitbitUnlink", args,
                android.support.v4.media.a_2.a(args, "push", Boolean.TRUE),
                FunctionsComponentRegistrar.prepareCall(endpoint, 5, gg.e_2.h.a)).c(activity, new pc.c_2<gg.i_2>() {
                    @Override
                    public void a(pc.g_2<gg.i_2> task) {
                        if (task.u()) {
                            activity.fitbitView.setLinked(false);
                        } else {
                            // On failure the view assumes the account is still linked and flags an
                            // error.
                            activity.fitbitView.setLinked(true);
                            activity.fitbitView.setLinkError(true);
                        }
                    }
                });
    }
}
