// Stand-in for FirebaseUI Firestore paging's FirestorePagingAdapter (FirebaseUI not served): pages
// through the Firestore stand-in's query with startAfter/limit and feeds a RecyclerView.Adapter.
// Load-state listeners get androidx.paging CombinedLoadStates (built in LoadStates).
package com.firebase.ui.firestore.paging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * FirebaseUI's adapter extends androidx.paging's PagingDataAdapter; this stub extends
 * RecyclerView.Adapter directly and keeps its own list of loaded snapshots, so PagingDataAdapter
 * members such as submitData, peek and snapshot are absent.
 */
public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private final List<Function1<Object, Unit>> loadStateListeners = new ArrayList<>();
    private boolean listening;
    private boolean loading;
    private boolean finished;
    private Exception error;
    private boolean errorOnRefresh;
    // Results of a load started before the last refresh are dropped.
    private int generation;

    public FirestorePagingAdapter(@NonNull FirestorePagingOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onStart(@NonNull LifecycleOwner owner) {
                    startListening();
                }

                @Override
                public void onStop(@NonNull LifecycleOwner owner) {
                    stopListening();
                }

                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    owner.getLifecycle().removeObserver(this);
                }
            });
        }
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            if (snapshots.isEmpty() && !finished && !loading) {
                load(true);
            }
        }
    }

    public void stopListening() {
        listening = false;
    }

    public void updateOptions(@NonNull FirestorePagingOptions<T> options) {
        this.options = options;
        refresh();
    }

    // Reloads from the first page.
    public void refresh() {
        // The paging library keeps showing the old items until the new first page arrives; here
        // the list is emptied at once, so the view stays blank while the first page loads.
        generation++;
        int count = snapshots.size();
        snapshots.clear();
        finished = false;
        error = null;
        loading = false;
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
        load(true);
    }

    // Loads the page that failed again.
    public void retry() {
        if (error != null) {
            error = null;
            load(snapshots.isEmpty());
        }
    }

    public void addLoadStateListener(@NonNull Function1<Object, Unit> listener) {
        loadStateListeners.add(listener);
        if (listening || !snapshots.isEmpty()) {
            dispatch(loading && snapshots.isEmpty(), loading && !snapshots.isEmpty());
        }
    }

    public void removeLoadStateListener(@NonNull Function1<Object, Unit> listener) {
        loadStateListeners.remove(listener);
    }

    private void load(final boolean initial) {
        if (loading || finished) {
            return;
        }
        loading = true;
        dispatch(initial, !initial);
        final int size = initial ? options.initialLoadSize : options.pageSize;
        Query query = options.query;
        if (!initial) {
            query = query.startAfter(snapshots.get(snapshots.size() - 1));
        }
        final int started = generation;
        query.limit(size).get(options.source).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (started != generation) {
                    return;
                }
                loading = false;
                if (!task.isSuccessful()) {
                    error = task.getException();
                    errorOnRefresh = initial;
                    dispatch(false, false);
                    return;
                }
                List<DocumentSnapshot> page = task.getResult().getDocuments();
                int start = snapshots.size();
                snapshots.addAll(page);
                if (!page.isEmpty()) {
                    notifyItemRangeInserted(start, page.size());
                }
                finished = page.size() < size;
                dispatch(false, false);
            }
        });
    }

    private void dispatch(boolean refreshing, boolean appending) {
        if (loadStateListeners.isEmpty()) {
            return;
        }
        Object states;
        try {
            Object refresh = refreshing ? LoadStates.loadState(0, false, null)
                    : error != null && errorOnRefresh ? LoadStates.loadState(2, false, error)
                    : LoadStates.loadState(1, false, null);
            Object append = appending ? LoadStates.loadState(0, false, null)
                    : error != null && !errorOnRefresh ? LoadStates.loadState(2, false, error)
                    : LoadStates.loadState(1, finished, null);
            Object prepend = LoadStates.loadState(1, true, null);
            states = LoadStates.combined(refresh, prepend, append);
        } catch (ReflectiveOperationException e) {
            Log.w("FirestorePagingAdapter", "androidx.paging is not available: " + e);
            return;
        }
        for (Function1<Object, Unit> listener : new ArrayList<>(loadStateListeners)) {
            listener.invoke(states);
        }
    }

    public DocumentSnapshot getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding an item near the end asks for the next page.
        if (listening && error == null && position >= snapshots.size() - 1 - options.prefetchDistance) {
            load(false);
        }
        onBindViewHolder(holder, position, options.parser.parseSnapshot(snapshots.get(position)));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    // Short names under which the app's code calls the same members.
    public int d() {
        return getItemCount();
    }

    public void p() {
        refresh();
    }

    public void n(@NonNull Function1<Object, Unit> listener) {
        addLoadStateListener(listener);
    }
}
