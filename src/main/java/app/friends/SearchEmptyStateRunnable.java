/*
 * Chooses between the result list and the empty-state message on the friend search screen once a
 * search response arrives. When the response has at least one hit, the list is shown and the
 * message hidden. When the response is null, or its hits are null or empty, the list is hidden and
 * the message is shown, with text formatted from the searcher's current query. Every binding
 * access throws UninitializedPropertyAccessException if the activity's binding is not set yet.
 */
package app.friends;

import android.view.View;
import com.algolia.search.model.response.ResponseSearch;
import com.nortalia.android.R;
import com.nortalia.android.instantsearch.FriendSearchActivity;

import java.util.Collection;

import app.util2.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import databinding.FriendSearchBinding;
import search.IndexSearcher;

public final class SearchEmptyStateRunnable implements Runnable {
    public final ResponseSearch response;

    public final FriendSearchActivity activity;

    public final IndexSearcher searcher;

    public SearchEmptyStateRunnable(
            ResponseSearch responseSearch,
            FriendSearchActivity friendSearchActivity,
            IndexSearcher indexSearcher) {
        this.response = responseSearch;
        this.activity = friendSearchActivity;
        this.searcher = indexSearcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ResponseSearch responseSearch = this.response;
        FriendSearchActivity this$0 = this.activity;
        IndexSearcher searcher = this.searcher;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(searcher, "$searcher");
        // A null response takes the same path as a response with zero hits.
        if (responseSearch != null) {
            Collection hitsOrNull = responseSearch.getHitsOrNull();
            boolean noHits = true;
            // noHits starts true and flips only for a non-empty collection, so null hits count as
            // none.
            if (hitsOrNull != null && !hitsOrNull.isEmpty()) {
                noHits = false;
            }
            if (!noHits) {
                FriendSearchBinding friendSearchBinding = this$0.binding;
                if (friendSearchBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                friendSearchBinding.resultsList.setVisibility(View.VISIBLE);
                FriendSearchBinding friendSearchBinding2 = this$0.binding;
                if (friendSearchBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                friendSearchBinding2.emptyText.setVisibility(View.GONE);
                return;
            }
        }
        // This point is reached for a null response or for zero hits.
        FriendSearchBinding friendSearchBinding3 = this$0.binding;
        if (friendSearchBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        friendSearchBinding3.resultsList.setVisibility(View.GONE);
        FriendSearchBinding friendSearchBinding4 = this$0.binding;
        if (friendSearchBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        friendSearchBinding4.emptyText.setVisibility(View.VISIBLE);
        // The message resource depends on whether the query string is null. A null query uses
        // g_msg_search_query_no_result_available, formatted with that null value; any other query
        // uses g_msg_search_query_no_result.
        if (searcher.query.getQuery() == null) {
            FriendSearchBinding friendSearchBinding5 = this$0.binding;
            if (friendSearchBinding5 != null) {
                friendSearchBinding5.emptyText.setText(
                        AppUtils.formatString(
                                this$0,
                                R.string.g_msg_search_query_no_result_available,
                                searcher.query.getQuery()));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        // For example, a search for "ann" with zero hits hides the list and shows
        // g_msg_search_query_no_result formatted with "ann".
        FriendSearchBinding friendSearchBinding6 = this$0.binding;
        if (friendSearchBinding6 != null) {
            friendSearchBinding6.emptyText.setText(
                    AppUtils.formatString(
                            this$0,
                            R.string.g_msg_search_query_no_result,
                            searcher.query.getQuery()));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
