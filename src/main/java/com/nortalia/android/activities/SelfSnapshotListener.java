/*
 * Handles the user's own Firestore document for the leaderboard. It syncs the feed list from that
 * document, then fetches the public document of every friend with status 1 and passes all the
 * fetches to UsersPublicListener. It carries the activity, the Firestore instance, the week start
 * and the local distance totals on to that final step.
 */
package com.nortalia.android.activities;

import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.model.UserAccount;
import app.sync.SyncTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;

public class SelfSnapshotListener implements OnCompleteListener<DocumentSnapshot> {
    public final FriendsLeaderboardActivity activity;
    public final FirebaseFirestore firestore;
    public final long startMillis;
    /**
     * Maps type id strings to this week's summed local distance; it becomes the current user's
     * weeklyDistances.
     */
    public final Map distances;

    public SelfSnapshotListener(FriendsLeaderboardActivity activity, FirebaseFirestore firestore, long startMillis, Map s) {
        this.activity = activity;
        this.firestore = firestore;
        this.startMillis = startMillis;
        this.distances = s;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        // On failure nothing follows, so the activity keeps showing its progress bar.
        if (task.isSuccessful()) {
            DocumentSnapshot snapshot = task.getResult();

            SyncTask.syncFeedList(snapshot, activity.realm, activity.repository);

            List<Task<?>> refIds = new ArrayList<>();
            RealmList<UserAccount> userAccounts = activity.userProfile.getFriends();
            for (UserAccount account : userAccounts) {
                // Friends whose status is not 1 are left off the leaderboard.
                if (account.getStatus() == 1) {
                    // only friends with status 1
                    refIds.add(firestore.b("usersPublic").o(account.getUserId()).c());
                }
            }

            // whenAllComplete succeeds even when single fetches fail, so UsersPublicListener
            // checks each one; the callback is tied to the activity's lifecycle.
            Tasks.whenAllComplete(refIds).addOnCompleteListener(activity, new UsersPublicListener(this));
        }
    }
}
