package com.nortalia.android.activities;

import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.w0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.model.UserAccount;
import app.sync.SyncTask;

/**
 * Syncs the feed list from the user's own document, then requests the usersPublic document of
 * every friend with status 1.
 */
public class SelfSnapshotListener implements pc.c_2<wf.f_2> {
    public final FriendsLeaderboardActivity activity;
    public final FirebaseFirestore firestore;
    public final long startMillis;
    public final Map distances;

    public SelfSnapshotListener(FriendsLeaderboardActivity activity, FirebaseFirestore firestore, long startMillis, Map s) {
        this.activity = activity;
        this.firestore = firestore;
        this.startMillis = startMillis;
        this.distances = s;
    }

    @Override
    public void a(pc.g_2<wf.f_2> task) {
        // If this fetch fails, nothing further runs and the screen stays on the progress bar.
        if (task.u()) {
            wf.f_2 snapshot = task.q();

            SyncTask.syncFeedList(snapshot, activity.realm, activity.repository);

            List<pc.g_2<?>> refIds = new ArrayList<>();
            w0<UserAccount> userAccounts = activity.repository.getFriends();
            for (UserAccount account : userAccounts) {
                if (account.getStatus() == 1) {
                    // only friends with status 1
                    refIds.add(firestore.b("usersPublic").o(account.getUserId()).c());
                }
            }

            pc.j_2.h(refIds).c(activity, new UsersPublicListener(this));
        }
    }
}
