package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public final class CustomTabsLauncher {

    public final Intent intent;

    /**
     * The options bundle is not stored, and launch always starts the activity with null options.
     */
    public CustomTabsLauncher(Intent launchIntent, Bundle startActivityOptions) {
        this.intent = launchIntent;

    }

    /**
     * Starts the stored intent with the given Uri as its data.
     * @param context The {@link Context} that wants to launch the Activity.
     * @param uri The Uri to be opened in the Custom Tabs Activity.
     */
    public void launch(Context context, Uri uri) {
        // This overwrites the data on the one stored intent, so each launch replaces the previous
        // Uri.
        intent.setData(uri);
        Object lock = ContextCompat.class;
        ContextCompat.startActivity(context, intent, null);
    }
}
