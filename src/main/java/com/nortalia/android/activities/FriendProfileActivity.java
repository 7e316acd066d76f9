/*
 * Shows another user's profile and lets the current user unfriend them. onCreate binds the views
 * and puts them in a loading state, with the progress bar shown and the profile and feed hidden.
 * It redirects to ProfileActivity when the id is the user's own; otherwise it sets friend from a
 * Realm query over userProfile.getFriends() built with friendId, then starts a Firestore task
 * built from "usersPublic" and friendId whose completion goes to FriendProfileLoadCallback.
 * friend's status decides whether the menu offers unfriend, and a confirmed unfriend calls
 * CloudFunctionApi.unfriend and closes the screen on success.
 */
package com.nortalia.android.activities;


import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util2.CloudFunctionApi;
import app.listeners.BaseActivity;
import app.data.model.UserAccount;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.RealmQuery;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FriendProfileActivity extends BaseActivity {

    /**
     * Carries the user id of the profile to show; without it, friendId is null.
     */
    public static final String EXTRA_FRIEND_ID = FriendProfileActivity.class.getName() + ".EXTRA_FRIEND_ID";

    public String friendId;

    /**
     * Assigned from the Realm query in onCreate; when it is null, onCreateOptionsMenu hides the
     * unfriend action.
     */
    public UserAccount friend;

    // === View Components === //
    public ConstraintLayout profileLayout;
    public SimpleDraweeView profilePicture;
    public ImageView editPictureIcon;
    public TextView vipStatusText;
    public TextView nameText;
    public TextView memberSinceText;
    public MaterialButton addFriendButton;
    // The same views under the names that the profile's load callback uses; set with them in onCreate.
    public MaterialButton friendButton;
    public TextView friendBadge;
    public TextView vipBadge;
    public ConstraintLayout activitiesCountLayout;
    public TextView activitiesCountText;
    public TextView activitiesDistanceText;


    public ProgressBar progressBar;
    public TextView noDataText;
    /**
     * onStart and onStop skip it while it is null.
     */
    public FirestorePagingAdapter pagingAdapter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView feedRecyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_profile);

        setupToolbar(R.string.g_friend_profile);

        friendId = getIntent().getStringExtra(EXTRA_FRIEND_ID);

        profileLayout = findViewById(R.id.cl_profile);  // Use to set visibility
        noDataText = findViewById(R.id.tv_no_data);
        progressBar = findViewById(R.id.pb_profile);
        refreshLayout = findViewById(R.id.srl_feed);
        feedRecyclerView = findViewById(R.id.rv_feed);

        profilePicture = findViewById(R.id.spv_profile_picture);
        editPictureIcon = findViewById(R.id.iv_profile_picture_update);
        vipStatusText = findViewById(R.id.tv_profile_status_vip);
        nameText = findViewById(R.id.tv_profile_name);
        memberSinceText = findViewById(R.id.tv_profile_member_since);
        addFriendButton = findViewById(R.id.mbtn_add_friend);
        friendButton = addFriendButton;
        friendBadge = memberSinceText;
        vipBadge = vipStatusText;

        activitiesCountLayout = findViewById(R.id.cl_activities_count_distance);
        activitiesCountText = findViewById(R.id.tv_activities_count);
        activitiesDistanceText = findViewById(R.id.tv_activities_distance);

        // === Set All To Default === //
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the profile's space in the layout while it is hidden.
        profileLayout.setVisibility(View.INVISIBLE);  // Use to set visibility
        noDataText.setVisibility(View.GONE);
        addFriendButton.setVisibility(View.GONE);
        feedRecyclerView.setVisibility(View.INVISIBLE);


        // Opening one's own profile redirects to the regular profile screen
        if (friendId != null && friendId.equals(userProfile.getId())) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            return;
        }


        RealmQuery<UserAccount> query = userProfile.getFriends().where();
        query.f("id", friendId);

        friend = query.h();

        // === Load Friend and Activity Information === //
        FirebaseFirestore.e().b("usersPublic").o(friendId).c().addOnCompleteListener(this, new FriendProfileLoadCallback(this));

    }

    /**
     * Declared static and takes the activity as an argument, so any code holding a reference to
     * the activity can call it; it stops the refresh spinner and leaves profileLayout unchanged.
     */
    public static void showEmptyState(FriendProfileActivity notificationActivity) {
        // === Show empty view and hide progress and content === //
        notificationActivity.noDataText.setVisibility(View.VISIBLE);
        notificationActivity.progressBar.setVisibility(View.GONE);
        notificationActivity.feedRecyclerView.setVisibility(View.GONE);
        notificationActivity.refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_friend_profile, menu);

        // Unfriend is only offered for accepted friends (status 1)
        if (friend == null || friend.getFriendStatus() != 1L) {
            MenuItem action = menu.findItem(R.id.action_unfriend);
            if (action != null) action.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_unfriend) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.g_unfriend));
            builder.setIcon(R.drawable.ic_warning);
            // The friend's name is taken from nameText as currently displayed and formatted into
            // the confirmation message.
            builder.setMessage(getString(R.string.g_msg_confirmation_unfriend, nameText.getText()));
            builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            builder.setPositiveButton(getString(R.string.g_unfriend), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // This runs only after the user confirms; the callback implements only
                    // onSuccess, which closes the screen.
                    CloudFunctionApi.unfriend(FriendProfileActivity.this, friendId, new CloudFunctionApi.FriendRequestCallback() {

                        @Override
                        public void onSuccess()
                        {
                            finish();
                        }
                    });

                }
            });
            builder.create().show();
            return true;
        }

        // Any other item, such as the toolbar's home button, goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Guarded because the adapter may still be null; stopping in onStop mirrors this, so
        // listening is limited to the time the activity is started.
        if (pagingAdapter != null) {
            pagingAdapter.startListening();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (pagingAdapter != null) {
            pagingAdapter.stopListening();
        }
    }

}
