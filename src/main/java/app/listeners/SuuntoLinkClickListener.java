/*
 * Starts Suunto account linking: flags the Suunto view as linking, builds a Custom Tabs intent
 * whose toolbar uses the theme's primary color, and gives CustomTabsLauncher the Suunto OAuth
 * authorization URL with the app's client id and a redirect into the app.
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

public class SuuntoLinkClickListener implements View.OnClickListener {

    public final LinkServicesActivity linkedActivity;

    public SuuntoLinkClickListener(LinkServicesActivity act) {
        this.linkedActivity = act;
    }

    @Override
    public void onClick(View view) {
        linkedActivity.suuntoView.setLinking(true);
        TypedValue typedValue = new TypedValue();
        linkedActivity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        Intent loginIntent = new Intent(Intent.ACTION_VIEW);
        ToolbarColorScheme colorScheme = new ToolbarColorScheme();
        // Setting the top byte to 0xFF makes the color fully opaque, so 0x00FF5722 turns into
        // 0xFFFF5722.
        colorScheme.toolbarColor = 0xFF000000 | color;
        loginIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        // A fresh intent never has this extra, so the null session binder is always put; that key
        // is what Custom Tabs browsers check for.
        if (!loginIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            loginIntent.putExtras(extras);
        }
        loginIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        Integer colorInt = colorScheme.toolbarColor;
        Bundle resultBundle = new Bundle();
        // colorInt holds the value assigned just above, so the toolbar color extra is always
        // added.
        if (colorInt != null) {
            resultBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorInt);
        }
        loginIntent.putExtras(resultBundle);
        // Share state 0 is the library default, so the browser decides whether to offer sharing.
        loginIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        CustomTabsLauncher launcher = new CustomTabsLauncher(loginIntent, null);
        launcher.launch(linkedActivity, Uri.parse("https://cloudapi-oauth.suunto.com/oauth/authorize?response_type=code&client_id="
                + linkedActivity.getString(com.nortalia.android.R.string.suunto_client_id)
                + "&redirect_uri=sampleapp://callback/suunto"));
    }
}
