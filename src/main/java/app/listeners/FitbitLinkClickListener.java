/*
 * Starts Fitbit account linking from a click. It marks the link status view as linking, then
 * builds a Custom Tabs view intent tinted with the theme's primary color. It hands that intent,
 * with the Fitbit OAuth authorization address, to CustomTabsLauncher.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.nortalia.android.activities.LinkServicesActivity;

import net.ossrs.yasea.R;

public class FitbitLinkClickListener implements View.OnClickListener {
    public final LinkServicesActivity activity;

    public FitbitLinkClickListener(final LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The status view switches to its linking state before the browser is launched.
        activity.statusView.setLinking(true);

        TypedValue color = new TypedValue();
        // resolveRefs is true, so attribute references are followed through to the final color
        // value.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
        int dest = color.data;
        Intent customTab = new Intent("android.intent.action.VIEW");
        Integer colorSchemeToolbarColor;
        // A theme color can carry zero or partial alpha. ORing with 0xFF000000 forces full
        // opacity, so 0x3F51B5 becomes 0xFF3F51B5.
        colorSchemeToolbarColor = dest | 0xFF000000;
        customTab.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        // A browser treats a view intent as a Custom Tab when the session extra is present, even
        // with a null binder, so one is added only when it is missing.
        if (!customTab.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle base = new Bundle();
            base.putBinder("android.support.customtabs.extra.SESSION", null);
            customTab.putExtras(base);
        }
        customTab.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        Integer toolbarColor = colorSchemeToolbarColor;
        Bundle colorSchemeExtras = new Bundle();
        if (toolbarColor != null) {
            colorSchemeExtras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        }
        customTab.putExtras(colorSchemeExtras);
        customTab.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        app.webview.CustomTabsLauncher launcher = new app.webview.CustomTabsLauncher(customTab, null);
        // The authorization URL asks for an authorization code, adds the client id from string
        // resources and the space-separated scopes, and names the app's own callback scheme as the
        // redirect target.
        launcher.launch(activity,
                Uri.parse("https://www.fitbit.com/oauth2/authorize?response_type=code&client_id=" + activity.getString(com.nortalia.android.R.string.fitbit_client_id) + "&scope=" + "activity heartrate location nutrition profile settings sleep social weight" + "&redirect_uri=sampleapp://callback/fitbit"));
    }
}
