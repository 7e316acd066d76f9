/*
 * Fills the friend profile screen once the friend's user document has loaded, and closes the
 * screen if the load fails. It first sets the friend button from the cached friend's friendship
 * status. It then copies picture, name, activity count, distance, member-since date and VIP badge
 * from the document into the views, and reveals the profile. Last it builds a paged feed query and
 * passes it to a paging adapter that the activity keeps. Friends (status 1) get feed entries whose
 * "fl" array holds the current user's id; everyone else gets only entries with privacy 1. Both are
 * ordered newest first by "ts".
 */
package com.nortalia.android.activities;

import androidx.paging.PagingConfig;


import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.nortalia.android.R;
import com.nortalia.android.adapters.FeedFirestorePagingAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.listeners.FriendProfileRefreshListener;
import app.listeners.FriendProfileStateHandler;
import app.paging.FeedSnapshotParser;
import app.util2.CloudFunctionApi;
import app.util2.NotificationHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.Source;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;

public class FriendProfileLoadCallback implements OnCompleteListener<DocumentSnapshot> {
    public final FriendProfileActivity profileActivity;

    public FriendProfileLoadCallback(FriendProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            boolean retrieveFeedFromFriend = false;
            Query query;
            final DocumentSnapshot document = task.getResult();
            if (profileActivity.friend != null) {
                // Status 1 is the only branch that sets retrieveFeedFromFriend, which later picks
                // the friends-only feed query and is passed negated to the adapter.
                if (profileActivity.friend.getFriendshipStatus() == 1) {
                    profileActivity.friendButton.setVisibility(View.GONE);
                    profileActivity.friendBadge.setVisibility(View.VISIBLE);
                    retrieveFeedFromFriend = true;
                } else if (profileActivity.friend.getFriendshipStatus() == 2) {
                    profileActivity.friendButton.setVisibility(View.VISIBLE);
                    profileActivity.friendBadge.setVisibility(View.GONE);
                    profileActivity.friendButton.setEnabled(false);
                    profileActivity.friendButton.setText(profileActivity.getString(R.string.g_add_friend));
                } else if (profileActivity.friend.getFriendshipStatus() == 3) {
                    profileActivity.friendButton.setVisibility(View.VISIBLE);
                    profileActivity.friendBadge.setVisibility(View.GONE);
                    profileActivity.friendButton.setEnabled(true);
                    profileActivity.friendButton.setText(profileActivity.getString(R.string.g_accept));
                    // Disabling the button on click keeps repeated taps from sending a second
                    // accept call while one is pending; only the success callback hides it.
                    profileActivity.friendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            profileActivity.friendButton.setEnabled(false);
                            // Accepting uses the cached friend's id, name and picture, while the
                            // add-friend paths use friendId plus fields read from the loaded
                            // document.
                            CloudFunctionApi.acceptFriendRequest(profileActivity, profileActivity.friend.getId(),
                                    profileActivity.friend.getDisplayName(), profileActivity.friend.getPictureUrl(), new CloudFunctionApi.FriendRequestCallback() {
                                        @Override
                                        public void onSuccess() {
                                            NotificationHelper.notifyFriendRequestOutcome(true);
                                            profileActivity.friendButton.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
                } else if (profileActivity.friend.getFriendshipStatus() != -1) {
                    profileActivity.friendButton.setVisibility(View.VISIBLE);
                    profileActivity.friendBadge.setVisibility(View.GONE);
                    profileActivity.friendButton.setEnabled(true);
                    profileActivity.friendButton.setText(profileActivity.getString(R.string.g_add_friend));
                    profileActivity.friendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            profileActivity.friendButton.setEnabled(false);
                            // The request's name and picture come from the loaded document, which
                            // the listener captures through the final document variable.
                            CloudFunctionApi.sendFriendRequest(profileActivity, profileActivity.friendId,
                                    document.n("displayName", String.class), document.n("profilePictureURL", String.class),
                                    new CloudFunctionApi.FriendRequestCallback() {
                                        @Override
                                        public void onSuccess() {
                                            profileActivity.friendButton.setVisibility(View.GONE);
                                            Toast.makeText(profileActivity, "Friend request sent successfully!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }
                    });
                }
            } else {
                // With no cached friend at all, the button behaves like the fallback add-friend
                // branch above.
                profileActivity.friendButton.setVisibility(View.VISIBLE);
                profileActivity.friendBadge.setVisibility(View.GONE);
                profileActivity.friendButton.setEnabled(true);
                profileActivity.friendButton.setText(profileActivity.getString(R.string.g_add_friend));
                profileActivity.friendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileActivity.friendButton.setEnabled(false);
                        CloudFunctionApi.sendFriendRequest(profileActivity, profileActivity.friendId,
                                document.n("displayName", String.class), document.n("profilePictureURL", String.class),
                                new CloudFunctionApi.FriendRequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        profileActivity.friendButton.setVisibility(View.GONE);
                                        Toast.makeText(profileActivity, "Friend request sent successfully!", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                });
            }
            String profilePictureURL = document.n("profilePictureURL", String.class);
            profileActivity.profilePicture.setImageURI(profilePictureURL);
            profileActivity.editPictureIcon.setVisibility(View.GONE);
            String displayName = document.n("displayName", String.class);
            profileActivity.nameText.setText(displayName);

            if (document.b("activityCount")) {
                Long activityCount = document.k("activityCount");
                String activityString = null;
                // A count of 0 leaves activityString null, which clears the text; 1 uses the
                // singular label and anything else the plural, so 5 gives "5 " followed by
                // g_activities.
                if (activityCount != 0) {
                    if (activityCount == 1) {
                        activityString = (activityCount + " " + profileActivity.getString(R.string.g_activity));
                    } else {
                        activityString = (activityCount + " " + profileActivity.getString(R.string.g_activities));
                    }
                }
                profileActivity.activitiesCountText.setText(activityString);
                if (document.b("activitiesDistance")) {
                    Double activitiesDistance = document.h("activitiesDistance");
                    // Dividing by 1000 gives the value the code names km; unit system 2 divides
                    // that again by 1.609344 to get miles.
                    Double km = activitiesDistance / 1000.;
                    Double unitValue = km;

                    if (profileActivity.userProfile.getSettings().getUnitSystem() == 2) {
                        Double mi = km / 1.609344;
                        unitValue = mi;
                    }

                    // RoundingMode.DOWN truncates, so 12345 gives 12.345 and shows 12, or in unit
                    // system 2 12.345 / 1.609344 ≈ 7.67 and shows 7; values 0 and 1 take the
                    // singular label.
                    int roundedDistance = new BigDecimal(unitValue).setScale(0, RoundingMode.DOWN).intValue();
                    String suffix = null;
                    // Only unit systems 1 and 2 set suffix; any other value leaves it null, so the
                    // distance text is cleared.
                    if (profileActivity.userProfile.getSettings().getUnitSystem() == 1) {
                        if (roundedDistance <= 1) {
                            suffix = roundedDistance + " " + profileActivity.getString(R.string.fullname_unit_distance_kilometer);
                        } else {
                            suffix = roundedDistance + " " + profileActivity.getString(R.string.fullname_unit_distance_kilometers);
                        }
                    } else if (profileActivity.userProfile.getSettings().getUnitSystem() == 2) {
                        if (roundedDistance <= 1) {
                            suffix = roundedDistance + " " + profileActivity.getString(R.string.fullname_unit_distance_mile);
                        } else {
                            suffix = roundedDistance + " " + profileActivity.getString(R.string.fullname_unit_distance_miles);
                        }
                    }
                    // When the activity count is 0, activityString is null and the distance text
                    // is cleared too, even if a distance was stored.
                    profileActivity.activitiesDistanceText.setText(activityString == null ? null : suffix);
                } else {
                    // INVISIBLE hides the distance but keeps its space in the layout, unlike GONE.
                    profileActivity.activitiesDistanceText.setVisibility(View.INVISIBLE);
                }
            }
            // Both timestamp blocks write the same view, so when both apply the
            // accountCreationTimestamp value, written second, is what shows; Date.setTime treats
            // the number as epoch milliseconds.
            if (document.b("createdTimestamp")) {
                SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy.MM.dd");
                Date date = new Date();
                date.setTime(document.k("createdTimestamp"));
                String accountCreationTimestamp = dateTimeFormatter.format(date);
                profileActivity.memberSinceText.setText(profileActivity.getString(R.string.g_msg_member_since, accountCreationTimestamp));
            }
            if (document.b("accountCreationTimestamp")) {
                SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy.MM.dd");
                Date date = new Date();
                date.setTime(document.k("accountCreationTimestamp"));
                String accountCreationTimestamp = dateTimeFormatter.format(date);
                profileActivity.memberSinceText.setText(profileActivity.getString(R.string.g_msg_member_since, accountCreationTimestamp));
            }

            if (document.b("isVIP")) {
                boolean isVIP = document.n("isVIP", Boolean.class);
                if (isVIP) {
                    profileActivity.vipBadge.setVisibility(View.VISIBLE);
                } else {
                    profileActivity.vipBadge.setVisibility(View.GONE);
                }
            } else {
                // false by default, does not exist in db for users that are not vip
                profileActivity.vipBadge.setVisibility(View.GONE);
            }

            // after the main setup we can enable the profile to be seen once all the data is loaded
            profileActivity.profileLayout.setVisibility(View.VISIBLE);
            profileActivity.progressBar.setVisibility(View.GONE);

            FirebaseFirestore firestore = FirebaseFirestore.e();
            // The friends-only branch reads currentUser.getUid(), so it needs a signed-in user.
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            if (retrieveFeedFromFriend) {
                firestore.d();
                query = firestore.b("users").o(profileActivity.friendId).b("feed")
                        .where(Filter.arrayContains(FieldPath.of("fl"), currentUser.getUid()))
                        .orderBy("ts", Query.Direction.DESCENDING);
            } else {
                firestore.d();
                query = firestore.collection("users").document(profileActivity.friendId).collection("feed").whereEqualTo("privacy", 1L).orderBy("ts", Query.Direction.DESCENDING); // display only public posts
            }

            // PagingConfig takes page size 6, prefetch distance 1, placeholders off and an initial
            // load size of 6.
            PagingConfig placer = new PagingConfig(6, 1, false, 6);
            FirestorePagingOptions.Builder builder = new FirestorePagingOptions.Builder<>();
            // With a lifecycle owner set, FirebaseUI starts and stops the adapter's listening
            // along with the activity's lifecycle.
            builder.setLifecycleOwner(profileActivity);
            // Source.DEFAULT reads from the server when it can and falls back to Firestore's local
            // cache.
            builder.setQuery(query, Source.DEFAULT, placer, new FeedSnapshotParser(profileActivity));

            FirestorePagingOptions options = builder.build();

            // The adapter gets the friend's name and picture from this document, so the feed rows
            // can show them without another read.
            profileActivity.pagingAdapter = new FeedFirestorePagingAdapter(options, profileActivity, profileActivity.realm, profileActivity.userProfile, true, displayName, profilePictureURL, !retrieveFeedFromFriend);
            profileActivity.pagingAdapter.n(new FriendProfileStateHandler(profileActivity));
            profileActivity.pagingAdapter.startListening();
            profileActivity.feedRecyclerView.setAdapter(profileActivity.pagingAdapter);
            profileActivity.feedRecyclerView.setLayoutManager(new LinearLayoutManager(profileActivity, LinearLayoutManager.VERTICAL, false));
            // The refresh listener is attached only after the adapter exists, so a pull-to-refresh
            // always has an adapter to act on.
            profileActivity.refreshLayout.setOnRefreshListener(new FriendProfileRefreshListener(profileActivity));
        } else {
            // A failed document load closes the screen instead of showing an empty profile.
            profileActivity.finish();
        }
    }
}
