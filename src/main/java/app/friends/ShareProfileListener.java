package app.friends;

import android.content.Intent;

import com.nortalia.android.R;
import com.nortalia.android.instantsearch.FriendSearchActivity;

import common.KotlinChecks;
import links.ShortLink;
import tasks.OnCompleteListener;
import tasks.Task;

/**
 * Shares the generated profile short link through the system chooser. The same string is used as
 * both the subject and the chooser title.
 */
public final class ShareProfileListener implements OnCompleteListener {
    public final FriendSearchActivity activity;

    public ShareProfileListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // tasks.OnCompleteListener
    public final void onComplete(Task task) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        KotlinChecks.checkNotNullParameter(this$0, "this$0");
        KotlinChecks.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            Intent intent = new Intent("android.intent.action.SEND");
            ShortLink shortLink = (ShortLink) task.getResult();
            KotlinChecks.checkNotNull(shortLink);
            // String.valueOf writes the text "null" for a null link instead of throwing.
            intent.putExtra("android.intent.extra.TEXT", String.valueOf(shortLink.getShortLink()));
            intent.putExtra("android.intent.extra.SUBJECT", this$0.getString(R.string.dynamic_link_profile_sharing_title));
            intent.setType("text/plain");
            this$0.startActivity(
                    Intent.createChooser(
                            intent,
                            this$0.getString(
                                    R.string.dynamic_link_profile_sharing_title)));
            return;
        }
        // A failed task is only printed, so the user sees nothing.
        Exception exception = task.getException();
        KotlinChecks.checkNotNull(exception);
        exception.printStackTrace();
    }
}
