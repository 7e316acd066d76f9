package app.friends;

import androidx.lifecycle.Observer;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import common.KotlinChecks;
import paging.DiffTask;
import paging.InitialItems;
import paging.ItemsSnapshot;
import paging.LoadKind;
import paging.LoadStatus;
import paging.PagedAdapter;
import paging.PagedItems;
import paging.PagedListDiffer;
import paging.RecordingCallback;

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
        PagedItems newList = (PagedItems) obj;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        KotlinChecks.checkNotNullParameter(this$0, "this$0");
        PagedAdapter pagedAdapter = this$0.pagedAdapter;
        KotlinChecks.checkNotNull(pagedAdapter);
        PagedListDiffer differ = pagedAdapter.differ;
        // The generation is bumped before any work, so a diff that was started earlier can tell it
        // is stale when it finishes.
        int generation = differ.maxScheduledGeneration + 1;
        differ.maxScheduledGeneration = generation;
        PagedItems previousList = differ.pagedList;
        // Submitting the same list again changes only the generation.
        if (newList != previousList) {
            if (previousList != null) {
                // An initial placeholder over an existing list only detaches that list and marks
                // refresh as loading. The old list stays in pagedList and on screen.
                if (newList instanceof InitialItems) {
                    previousList.removeWeakCallback(differ.pagedListCallback);
                    previousList.removeWeakLoadStateListener(differ.loadStateListener);
                    differ.loadStateManager.setState(LoadKind.REFRESH, LoadStatus.Loading.INSTANCE);
                    differ.loadStateManager.setState(LoadKind.PREPEND, new LoadStatus.NotLoading(false));
                    differ.loadStateManager.setState(LoadKind.APPEND, new LoadStatus.NotLoading(false));
                    return;
                }
            }
            PagedItems currentList = differ.getCurrentList();
            // Null clears the shown list and reports all of its rows as removed, for example 12
            // rows gives onRemoved(0, 12).
            if (newList == null) {
                PagedItems shownList = differ.getCurrentList();
                int size = shownList == null ? 0 : shownList.size();
                if (previousList != null) {
                    previousList.removeWeakCallback(differ.pagedListCallback);
                    previousList.removeWeakLoadStateListener(differ.loadStateListener);
                    differ.pagedList = null;
                } else if (differ.snapshot != null) {
                    differ.snapshot = null;
                }
                differ.getUpdateCallback().onRemoved(0, size);
                differ.onCurrentListChanged(currentList, null, null);
            } else if (differ.getCurrentList() == null) {
                differ.pagedList = newList;
                newList.addWeakLoadStateListener(differ.loadStateListener);
                newList.addWeakCallback(differ.pagedListCallback);
                differ.getUpdateCallback().onInserted(0, newList.size());
                differ.onCurrentListChanged(null, newList, null);
            } else {
                // The old list is frozen into a snapshot so it cannot change while the diff runs
                // in the background.
                PagedItems oldList = differ.pagedList;
                if (oldList != null) {
                    oldList.removeWeakCallback(differ.pagedListCallback);
                    oldList.removeWeakLoadStateListener(differ.loadStateListener);
                    differ.snapshot = !oldList.isImmutable() ? new ItemsSnapshot<>(oldList) : oldList;
                    differ.pagedList = null;
                }
                PagedItems oldSnapshot = differ.snapshot;
                if (oldSnapshot == null || differ.pagedList != null) {
                    throw new IllegalStateException("must be in snapshot state to diff");
                }
                // A mutable new list is copied for the diff. The recording callback captures
                // changes made to it meanwhile, so they can be replayed afterwards.
                PagedItems newSnapshot = newList.isImmutable() ? newList : new ItemsSnapshot<>(newList);
                RecordingCallback recordingCallback = new RecordingCallback();
                newList.addWeakCallback(recordingCallback);
                DiffTask diffTask = new DiffTask(oldSnapshot, newSnapshot, differ, generation, newList, recordingCallback, null);
                differ.config.backgroundExecutor.execute(diffTask);
            }
        }
    }
}
