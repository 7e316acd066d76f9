/*
 * Puts the friend search screen into or takes it out of its loading state. With showLoading true,
 * it hides the empty text and the result list and shows the progress bar. With false, it only
 * hides the progress bar. The list and the empty text stay hidden until other code, such as
 * SearchEmptyStateRunnable, sets them again.
 */
package app.friends;

import android.view.View;
import com.nortalia.android.instantsearch.FriendSearchActivity;

import kotlin.jvm.internal.Intrinsics;
import databinding.FriendSearchBinding;

public final class LoadingVisibilityRunnable implements Runnable {
    public final FriendSearchActivity activity;

    public final boolean showLoading;

    public LoadingVisibilityRunnable(boolean showLoading, FriendSearchActivity friendSearchActivity) {
        this.showLoading = showLoading;
        this.activity = friendSearchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean showLoading = this.showLoading;
        FriendSearchActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (showLoading) {
            FriendSearchBinding friendSearchBinding = this$0.binding;
            // binding is checked on every read. If the activity has not set it yet, this throws
            // UninitializedPropertyAccessException rather than a NullPointerException.
            if (friendSearchBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            friendSearchBinding.emptyText.setVisibility(View.GONE);
            FriendSearchBinding friendSearchBinding2 = this$0.binding;
            if (friendSearchBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            friendSearchBinding2.resultsList.setVisibility(View.GONE);
            FriendSearchBinding friendSearchBinding3 = this$0.binding;
            if (friendSearchBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            friendSearchBinding3.progressBar.setVisibility(View.VISIBLE);
        } else {
            // Ending the loading state does not bring back the list or the empty text hidden when
            // loading began.
            FriendSearchBinding friendSearchBinding4 = this$0.binding;
            if (friendSearchBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            friendSearchBinding4.progressBar.setVisibility(View.GONE);
        }
    }
}
