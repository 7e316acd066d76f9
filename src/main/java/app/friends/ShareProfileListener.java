/*
 * Shares a profile link once the short dynamic link has been built. On success, it builds a
 * plain-text SEND intent that carries the short link as its text and the sharing title as its
 * subject, then opens a chooser titled with the same string. On failure, the exception is printed
 * and a short error toast is shown.
 */
package app.friends;

import android.content.Intent;
import android.widget.Toast;

import com.nortalia.android.R;
import com.nortalia.android.instantsearch.FriendSearchActivity;

import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ShareProfileListener implements OnCompleteListener<ShortDynamicLink> {
    public final FriendSearchActivity activity;

    public ShareProfileListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // OnCompleteListener
    public final void onComplete(Task<ShortDynamicLink> task) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            Intent intent = new Intent("android.intent.action.SEND");
            // checkNotNull throws if a successful task has a null result.
            ShortDynamicLink shortLink = (ShortDynamicLink) task.getResult();
            Intrinsics.checkNotNull(shortLink);
            // String.valueOf turns a null short-link Uri into the text "null" instead of throwing.
            intent.putExtra("android.intent.extra.TEXT", String.valueOf(shortLink.getShortLink()));
            intent.putExtra("android.intent.extra.SUBJECT", this$0.getString(R.string.dynamic_link_profile_sharing_title));
            intent.setType("text/plain");
            // The chooser lets the user pick any app that handles text/plain sharing.
            this$0.startActivity(
                    Intent.createChooser(
                            intent,
                            this$0.getString(
                                    R.string.dynamic_link_profile_sharing_title)));
            return;
        }
        // A failed task is printed and the user is told that sharing failed.
        Exception exception = task.getException();
        // checkNotNull throws if a failed task has no exception attached.
        Intrinsics.checkNotNull(exception);
        exception.printStackTrace();
        Toast.makeText(this$0, R.string.g_msg_unexpected_error, Toast.LENGTH_SHORT).show();
    }
}
