/*
 * Shares a generated short profile link through the system chooser once the link task completes;
 * on failure only the stack trace is printed and the user sees nothing.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import com.nortalia.android.R;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Shares the generated profile link.
 */
public class FriendSearchShareCallback implements OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink> {

    public final FriendSearchActivity activity;

    public FriendSearchShareCallback(FriendSearchActivity act) {
        this.activity = act;
    }

    @Override
    public void onComplete(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            // Short link created
            Uri shortLink = task.getResult().getShortLink();
            
            // send intent to share link
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The link goes out as plain text with the sharing title as subject, and the same
            // title heads the chooser, so any app accepting text/plain can be picked.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,activity.getString(R.string.dynamic_link_profile_sharing_title));
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.dynamic_link_profile_sharing_title)));
        } else {
            // Error
            task.getException().printStackTrace();
        }
    }
}
