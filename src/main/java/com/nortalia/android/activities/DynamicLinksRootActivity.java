/*
 * Entry point for incoming links. It asks Firebase Dynamic Links to resolve the launching intent,
 * uses the intent's own data URI when no dynamic link is found, and routes to one screen based on
 * which marker string the URI contains. Every path, including a failed lookup or an unknown link,
 * ends with finish(), so this activity does not stay open after routing.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortalia.android.R;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


import app.util2.AppLogger;

public class DynamicLinksRootActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_links_root);

        // Registered with this activity, so the listener is removed when the activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnCompleteListener(this, new OnCompleteListener<PendingDynamicLinkData>() {
            @Override
            public void onComplete(Task<PendingDynamicLinkData> task) {
                if (task.isSuccessful()) {
                    PendingDynamicLinkData deepLink = task.getResult();
                    Uri deepLinkUri = null;

                    // A null result means the intent carried no dynamic link, so its plain data
                    // URI is used instead.
                    if (deepLink == null) {
                        deepLinkUri = getIntent().getData();
                    } else {
                        PendingDynamicLinkData dynamicLinkData = deepLink;

                        if (dynamicLinkData != null && dynamicLinkData.getLink() != null) {
                            deepLinkUri = dynamicLinkData.getLink();
                        }
                    }

                    // Neither source gave a URI, so there is nothing to route.
                    if (deepLinkUri == null) {
                        finish();
                        return;
                    }

                    // Markers are found with contains on the whole URI string, and the branches
                    // are tried in order. A URI containing both "activities" and "friend-profile"
                    // is therefore routed as an activity link.
                    if (deepLinkUri.toString().contains("activities")) {
                        //path like: /users/<userId>/activities/<activityId>

                        String activityId = null;
                        String userId = null;

                        boolean setActivityId = false;
                        boolean setUserId = false;

                        // Each segment is taken as the value for the marker just before it. For
                        // "/users/u1/activities/a9", "u1" becomes userId and "a9" becomes
                        // activityId; a marker that is the last segment leaves its value null.
                        for (String urlParam : deepLinkUri.getPathSegments()) {
                            if (setUserId) {
                                setUserId = false;
                                userId = urlParam;
                            }
                            if (setActivityId) {
                                setActivityId = false;
                                activityId = urlParam;
                            }
                            if (urlParam.equals("users")) {
                                setUserId = true;
                            }
                            if (urlParam.equals("activities")) {
                                setActivityId = true;
                            }
                        }

                        // Both IDs are required; if either is missing the activity just finishes
                        // without opening anything.
                        if (userId != null && activityId != null) {
                            Intent intent = new Intent(DynamicLinksRootActivity.this, FriendFitnessActivitySummaryActivity.class);
                            intent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_ID, userId);
                            intent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_ID, activityId);
                            startActivity(intent);
                        }

                        finish();
                    } else if (deepLinkUri.toString().contains("location-sharing")) {
                        //path like: /location-sharing?user=<userId>&key=<key>
                        String user = deepLinkUri.getQueryParameter("user");
                        String key = deepLinkUri.getQueryParameter("key");

                        // Unlike the friend-profile branch, user and key are not checked here, so
                        // a missing query parameter is passed on as a null extra.
                        Intent intent = new Intent(DynamicLinksRootActivity.this, LocationSharingActivity.class);
                        intent.putExtra(LocationSharingActivity.userUuidExtraKey, user);
                        intent.putExtra(LocationSharingActivity.locationSharingKeyExtraKey, key);
                        startActivity(intent);

                        finish();
                    } else if (deepLinkUri.toString().contains("friend-profile")) {
                        //path like: /friend-profile?user=<userId>

                        String userId = deepLinkUri.getQueryParameter("user");

                        // A friend-profile link without a user parameter opens nothing.
                        if (userId == null) {
                            finish();
                            return;
                        }

                        Intent intent = new Intent(DynamicLinksRootActivity.this, FriendProfileActivity.class);
                        intent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, userId);
                        startActivity(intent);

                        finish();
                    } else {
                        finish();
                    }
                } else {
                    // A failed lookup is logged and the activity closes without routing, even if
                    // the intent carries a plain data URI.
                    AppLogger.logException(task.getException());
                    finish();
                }
            }
        });
    }

}
