/*
 * Pages feed documents into rows and hands all binding to one FeedAdapter. The constructor
 * configures that adapter with the activity, Realm, session and privacy flag, plus a connectivity
 * check taken once at construction. The view type comes from each document's "type" field, and
 * only type 1 gets an inflated activity layout. When the adapter is attached, it passes the
 * RecyclerView to the binder.
 */
package com.nortalia.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserProfile;
import app.ui.adapter.ViewInflater;
import app.util2.AppUtils;
import app.util2.FeedAdapter;

import com.nortalia.android.R;
import com.nortalia.android.models.FeedModel;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.DocumentSnapshot;

import io.realm.Realm;

public class FeedFirestorePagingAdapter extends FirestorePagingAdapter<FeedModel, app.viewholder.BaseViewHolder> {

	public String userId;
	public boolean isOwnFeed;
	public FeedAdapter itemBinder;
	public String feedSource;

	public FeedFirestorePagingAdapter(FirestorePagingOptions<FeedModel> options, AppCompatActivity activity, Realm realm, UserProfile session, boolean isOwnFeed, String userId, String feedSource, boolean hidePrivate) {
		super(options);
		itemBinder = new FeedAdapter();
		itemBinder.activity = activity;
		itemBinder.realm = realm;
		itemBinder.session = session;
		itemBinder.isRefreshing = AppUtils.isNetworkConnected(activity);
		itemBinder.hidePrivate = hidePrivate;
		this.isOwnFeed = isOwnFeed;
		this.userId = userId;
		this.feedSource = feedSource;
	}

	@Override
	public int getItemViewType(int position) {
		DocumentSnapshot snapshot = (DocumentSnapshot) getItem(position);

		// Documents without a "type" field get view type 0, which onCreateViewHolder turns into an
		// empty row.
		if (snapshot.contains("type")) {
			return snapshot.k("type").intValue();
		} else {
			return 0;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {

		// The binder receives the RecyclerView here, so it has it only after the adapter is
		// attached.
		this.itemBinder.recyclerView = recyclerView;
	}

	@Override
	public app.viewholder.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		app.viewholder.BaseViewHolder holder;
		if (viewType == 1) {
			View view = ViewInflater.inflate(parent, R.layout.item_feed_activity, parent, false);
			holder = new app.viewholder.ActivityViewHolder(view);
		} else {
			// Every view type other than 1 gets a bare, empty View, so such items take a row that
			// shows nothing.
			holder = new app.viewholder.BaseViewHolder(new View(parent.getContext()));
		}


		return holder;
	}

	@Override
	public void onBindViewHolder(app.viewholder.BaseViewHolder viewHolder, int position, FeedModel item) {
		app.viewholder.BaseViewHolder holder = viewHolder;
		FeedModel feedItem = item;
		this.itemBinder.bind(holder, position, feedItem, true, isOwnFeed, userId, feedSource);
	}
}
