package com.nortalia.android.activities;

import paging.LoadStates;
import paging.PageLoadState;
import paging.PagingConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.b0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BaseActivity;

import firestoremodel.DocumentRefWrapper;
import firestoremodel.FirestorePath;

import com.nortalia.android.R;
import com.nortalia.android.adapters.NotificationFirestorePagingAdapter;
import com.nortalia.android.models.NotificationModel;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.firebase.firestore.FirebaseFirestore;

import firestorepaging.FirestorePagingOptions;

import functions.UnaryFunction;

import firestorecore.FirestoreQueryBuilder;

import validation.Checks;

/**
 * Pages through the signed-in user's notifications, stored at users/{userId}/notifications and
 * ordered by timestamp.
 */
public class NotificationActivity extends BaseActivity {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FirestorePagingAdapter pagingAdapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_notification);

        setupToolbar(R.string.g_notifications);

        progressBar = findViewById(R.id.pb_notification);
        recyclerView = findViewById(R.id.rv_notification);
        emptyView = findViewById(R.id.tv_no_data);

        FirebaseFirestore db = FirebaseFirestore.e();
        db.d();
        // users/{userId}/notifications, newest first
        FirestorePath usersPath = FirestorePath.fromString("users");
        FirestoreQueryBuilder usersQuery = FirestoreQueryBuilder.atPath(usersPath);
        // A collection path needs an odd number of segments. "users" has 1.
        if (usersPath.length() % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + usersPath.canonicalString() + " has " + usersPath.length());
        }
        String userId = session.getUserId();
        // A missing user id fails here with this message instead of building a broken path.
        Checks.checkNotNull(userId, "Provided document path must not be null.");
        FirestorePath userPath = (FirestorePath) usersQuery.path.append(FirestorePath.fromString(userId));
        // A document path needs an even number of segments. users/{userId} has 2.
        if (userPath.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + userPath.canonicalString() + " has " + userPath.length());
        }
        com.google.firebase.firestore.e_2 query = new com.google.firebase.firestore.a_2(new DocumentRefWrapper(userPath), db)
                .b("notifications").e("timestamp", 2);

        PagingConfig pagingConfig = new PagingConfig(5, 1, false, 5);

        FirestorePagingOptions.Builder<NotificationModel> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.owner = this;
        optionsBuilder.setQuery(query, 1, pagingConfig, new b0_2(NotificationModel.class));
        FirestorePagingOptions<NotificationModel> options = optionsBuilder.build();
        pagingAdapter = new NotificationFirestorePagingAdapter(options, appData, this);
        // Picks which of the spinner, list or empty text is shown from the paging load states.
        pagingAdapter.n(new UnaryFunction() {
            @Override
            public Object invoke(Object o) {
                LoadStates combinedLoadStates = (LoadStates) o;
                PageLoadState refreshState = combinedLoadStates.refresh;
                PageLoadState loadMoreState = combinedLoadStates.append;

                // A failure on either the first load or a later page shows the empty text.
                if (refreshState instanceof PageLoadState.Error || loadMoreState instanceof PageLoadState.Error) {
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                // The checks run in order, so later ones override earlier ones. For example, a
                // refresh still loading after an append error ends with the spinner showing.
                if (refreshState instanceof PageLoadState.Loading) {
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                if (loadMoreState instanceof PageLoadState.NotLoading) {
                    if (refreshState instanceof PageLoadState.NotLoading) {
                        // Only when both loads are idle does the item count decide between the
                        // list and the empty text.
                        if (pagingAdapter.d() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return null;
            }
        });

        recyclerView.setAdapter(pagingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter receives query updates only between onStart and onStop.
        pagingAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        pagingAdapter.stopListening();
    }
}
