/*
 * Hands the Uri fixed at construction to the share activity's shareUri on each click, so every
 * click shares the same Uri.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;

import com.nortalia.android.activities.FitnessActivityShareActivity;

public class ShareUriClickListener implements View.OnClickListener {
    public final FitnessActivityShareActivity shareActivity;
    public final Uri uri;
    public ShareUriClickListener(FitnessActivityShareActivity act, Uri uri) {
        this.shareActivity = act;
        this.uri = uri;
    }
    @Override
    public void onClick(View v) {
        shareActivity.shareUri(uri);
    }
}
