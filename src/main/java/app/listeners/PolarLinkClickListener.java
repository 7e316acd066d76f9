/*
 * Starts Polar account linking: marks the Polar view as linking, builds a Custom Tabs intent
 * tinted with the theme's primary color, and passes CustomTabsLauncher the Polar OAuth
 * authorization URL with the app's client id and a redirect back into the app.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import app.webview.CustomTabsLauncher;
import app.webview.ToolbarColorScheme;

import com.nortalia.android.activities.LinkServicesActivity;

import net.ossrs.yasea.R;

public class PolarLinkClickListener implements View.OnClickListener {

    public final LinkServicesActivity linkedActivity;

    public PolarLinkClickListener(LinkServicesActivity act) {
        this.linkedActivity = act;
    }

    @Override
    public void onClick(View view) {
        linkedActivity.polarView.setLinking(true);
        TypedValue typedValue = new TypedValue();
        linkedActivity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        Intent loginIntent = new Intent(Intent.ACTION_VIEW);
        ToolbarColorScheme colorScheme = new ToolbarColorScheme();
        // OR-ing in 0xFF000000 forces full opacity, so a resolved color 0x003F51B5 becomes
        // 0xFF3F51B5.
        colorScheme.toolbarColor = 0xFF000000 | color;
        loginIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        // On this new intent the check is always false, so a null session binder is always added;
        // Custom Tabs browsers look for that session key.
        if (!loginIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            loginIntent.putExtras(extras);
        }
        loginIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        Integer colorInt = colorScheme.toolbarColor;
        Bundle resultBundle = new Bundle();
        // colorInt was just assigned, so this check always passes and the toolbar color is always
        // sent.
        if (colorInt != null) {
            resultBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorInt);
        }
        loginIntent.putExtras(resultBundle);
        // Share state 0 is the library's default, leaving the share action to the browser.
        loginIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        CustomTabsLauncher launcher = new CustomTabsLauncher(loginIntent, null);
        launcher.launch(linkedActivity, Uri.parse("https://flow.polar.com/oauth2/authorization?response_type=code&client_id="
                + linkedActivity.getString(com.nortalia.android.R.string.polar_client_id)
                + "&redirect_uri=sampleapp://callback/polar"));
    }
}
