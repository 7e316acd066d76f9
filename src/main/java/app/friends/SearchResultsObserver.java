package app.friends;

import androidx.lifecycle.Observer;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;

/**
 * Hands each new paged list to the adapter's differ. It diffs on a background executor only when
 * both an old and a new list exist.
 */
public final class SearchResultsObserver implements Observer {
    public final FriendSearchActivity activity;

    public SearchResultsObserver(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        FriendSearchActivity this$0 = this.activity;
        PagedList newList = (PagedList) obj;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        PagedListAdapter pagedAdapter = this$0.getFriendAdapter();
        Intrinsics.checkNotNull(pagedAdapter);
        // The adapter's AsyncPagedListDiffer bumps its generation, so a diff that was started
        // earlier can tell it is stale when it finishes. Submitting the same list again changes
        // only the generation; an initial placeholder over an existing list only detaches that
        // list; null clears the shown list; a first list is shown at once; otherwise old and new
        // lists are frozen into snapshots and diffed on the background executor.
        pagedAdapter.submitList(newList);
    }
}
