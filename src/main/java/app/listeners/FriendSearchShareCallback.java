package app.listeners;

import android.content.Intent;
import android.net.Uri;

import com.nortalia.android.R;
import com.nortalia.android.activities.FriendSearchActivity;

/**
 * Shares the generated profile link.
 */
public class FriendSearchShareCallback implements pc.c_2<of.c_2> {

    public final FriendSearchActivity activity;

    public FriendSearchShareCallback(FriendSearchActivity act) {
        this.activity = act;
    }

    @Override
    public void a(pc.g_2<of.c_2> task) {
        // On the other branch the exception is only printed, and the user sees no message.
        if (task.u()) {
            // Short link created
            Uri shortLink = task.q().u();
            
            // send intent to share link
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The link is sent as plain text, and createChooser makes the user pick a target every
            // time.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
            // The same string resource serves as both the share subject and the chooser title.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,activity.getString(R.string.dynamic_link_profile_sharing_title));
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.dynamic_link_profile_sharing_title)));
        } else {
            // Error
            task.p().printStackTrace();
        }
    }
}
