/*
 * Shows a paged, newest-first list of documents from the Firestore "feed" collection: all of them
 * when started with the admin extra, otherwise only those whose "fl" array holds the signed-in
 * user's uid. onCreate builds the query, wraps it in paging options with a parser, and passes them
 * to a paging adapter. The adapter's load-state callback switches between the spinner, the list
 * and the no-data text. Each finished, non-empty load raises the profile's feed read count inside
 * a transaction on the inherited realm. Swipe-to-refresh reloads from the first page.
 */
package com.nortalia.android.activities;

import androidx.paging.LoadState;
import androidx.paging.CombinedLoadStates;
import androidx.paging.PagingConfig;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util2.AppLogger;
import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.adapters.FeedFirestorePagingAdapter;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.nortalia.android.models.FeedModel;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.firebase.ui.firestore.SnapshotParser;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import kotlin.jvm.functions.Function1;
import app.paging.FeedSnapshotParser;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import kotlin.Unit;
import com.google.firebase.firestore.Source;

public class FeedActivity
  extends BaseActivity
{
  /**
   * Intent extra key, prefixed with the class name so it cannot clash with other extras; when
   * true, the unfiltered feed query is used.
   */
  public static final String EXTRA_FEED_ADMIN_ALL = FeedActivity.class.getName() + ".EXTRA_FEED_ADMIN_ALL";

  public FirestorePagingAdapter adapter;
  public ProgressBar            progressBar;
  public RecyclerView           recyclerView;
  public TextView               noDataText;
  public SwipeRefreshLayout     swipeRefresh;
  public boolean adminAll = false;

  /**
   * Static helper taking the activity explicitly, so the anonymous listener classes can reuse it;
   * it also stops the swipe spinner so a failed refresh does not leave it spinning.
   */
  public static void showNoData( FeedActivity activity )
  {
    activity.noDataText.setVisibility( View.VISIBLE );
    activity.progressBar.setVisibility( View.GONE );
    activity.recyclerView.setVisibility( View.GONE );
    activity.swipeRefresh.setRefreshing( false );
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // When the base class has already begun finishing the activity, setup is skipped, so no views,
    // query or adapter are created.
    if ( isFinishing() )
    {
      return;
    }
    setContentView( R.layout.activity_feed );

    setToolbarTitle( R.string.g_feed );

    adminAll = getIntent().getBooleanExtra( EXTRA_FEED_ADMIN_ALL, false );

    swipeRefresh = findViewById( R.id.srl_feed );
    recyclerView = findViewById( R.id.rv_feed );
    progressBar = findViewById( R.id.pb_feed );
    noDataText = findViewById( R.id.tv_no_data );

    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    FirebaseUser      user      = FirebaseAuth.getInstance().getCurrentUser();

    Query query;
    if (adminAll) {
      query = firestore.collection( "feed" ).orderBy( "ts", Query.Direction.DESCENDING );
    } else {
      // arrayContains matches a document when its "fl" array holds the current uid; combined with
      // orderBy on "ts", Firestore needs a matching composite index.
      query = firestore.collection( "feed" ).where( Filter.arrayContains( FieldPath.of( "fl" ), user.getUid() ) )
              .orderBy( "ts", Query.Direction.DESCENDING );
    }

    // Arguments are page size 6, prefetch distance 1, no placeholders and initial load 6: the
    // first read fetches 6 documents, and the next 6 are requested once scrolling comes within 1
    // item of the last loaded one.
    PagingConfig config = new PagingConfig( 6, 1, false, 6);
    FirestorePagingOptions.Builder<FeedModel> builder = new FirestorePagingOptions.Builder<>();
    // Binding to this activity's lifecycle lets the paging library start and stop with it
    // alongside the explicit calls in onStart and onStop.
    builder.setLifecycleOwner( this );

    FirestorePagingOptions<FeedModel> options = builder
      .setQuery( query, Source.DEFAULT, config, new SnapshotParser<FeedModel>()
      {
        @Override
        public FeedModel parseSnapshot( DocumentSnapshot snapshot )
        {
          return FeedSnapshotParser.toFeedModel( (DocumentSnapshot) snapshot );
        }
      })
      .build();

    // The realm and userProfile passed here are inherited fields; the same objects are written in
    // the load-state listener.
    adapter = new FeedFirestorePagingAdapter( options, this, realm, userProfile, false, null, null, false );

    adapter.addLoadStateListener( new Function1<Object, Unit>()
    {
      @Override
      public Unit invoke( Object value )
      {
        // The paging library delivers CombinedLoadStates through this untyped Kotlin function
        // interface, so the value is cast before reading refresh and append.
        CombinedLoadStates it = (CombinedLoadStates) value;
        LoadState refresh = it.getRefresh();
        LoadState append = it.getAppend();


        // An error in either phase shows the no-data view; the later checks still run, but with a
        // refresh error the final both-idle branch cannot match.
        if ( refresh instanceof LoadState.Error || append instanceof LoadState.Error )
        {
          showNoData( FeedActivity.this );
        }

        // Only a full refresh hides the list behind the progress bar; appending keeps the current
        // items visible.
        if ( refresh instanceof LoadState.Loading )
        {
          FeedActivity activity = FeedActivity.this;

          activity.noDataText.setVisibility( View.GONE );
          activity.progressBar.setVisibility( View.VISIBLE );
          activity.recyclerView.setVisibility( View.GONE );
        }

        if ( append instanceof LoadState.Loading )
        {
          // No UI change while more items are appended
        }

        // Both phases idle means a load has finished, so the item count now decides between the
        // empty view and the list.
        if ( append instanceof LoadState.NotLoading && refresh instanceof LoadState.NotLoading )
        {
          if ( adapter.getItemCount() == 0 )
          {
            showNoData( FeedActivity.this );
          }
          else
          {
            FeedActivity activity = FeedActivity.this;
            activity.noDataText.setVisibility( View.GONE );
            activity.progressBar.setVisibility( View.GONE );
            activity.recyclerView.setVisibility( View.VISIBLE );
            activity.swipeRefresh.setRefreshing( false );

            Application application = AppLogger.application;
            // The counter write is wrapped in a begin/commit pair, which the realm needs for
            // changes to the profile to be stored.
            activity.realm.beginTransaction();
            // Add the page of 6 documents read to the feed read count that the next sync reports
            activity.userProfile.setFeedReadCount( activity.userProfile.getFeedReadCount() + 6 );
            activity.realm.commitTransaction();
          }
        }

        return null;
      }
    } );

    recyclerView.setAdapter( adapter );
    recyclerView.setLayoutManager( new LinearLayoutManager( FeedActivity.this, LinearLayoutManager.VERTICAL, false ) );
    recyclerView.setHasFixedSize( true );

    swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // refresh() discards the loaded pages and reloads from the first, which fires the refresh
        // Loading branch above.
        adapter.refresh();
      }
    } );
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.menu_friends, menu );
    return true;
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Both menu actions open another screen and return true to mark the item handled; any other id
    // goes to the base class.
    switch ( item.getItemId() )
    {
      case R.id.action_add_friends:
        startActivity( new Intent( this, FriendSearchActivity.class ) );
        return true;
      case R.id.action_leaderboard:
        startActivity( new Intent( this, FriendsLeaderboardActivity.class ) );
        return true;
      default:
        return super.onOptionsItemSelected( item );
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Listening is paired with stopListening in onStop, so Firestore reads happen only while the
    // activity is visible.
    adapter.startListening();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    adapter.stopListening();
  }
}
