/*
 * Builds the leaderboard once every friend fetch has finished. Each friend's public document
 * becomes a Participant, and the current user is added last with the locally summed distances. It
 * then creates the adapter and sets up the list, fills it through updateLeaderboard, and swaps the
 * progress bar for the list and the type filter.
 */
package com.nortalia.android.activities;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.adapter.LeaderboardAdapter;
import app.model2.ClickableItem;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

public class UsersPublicListener implements OnCompleteListener<List<Task<?>>> {
    public final SelfSnapshotListener selfListener;

    public UsersPublicListener(SelfSnapshotListener selfListener) {
        this.selfListener = selfListener;
    }

    @Override
    public void onComplete(Task<List<Task<?>>> listTask) {
        if (listTask.isSuccessful()) {
            List<DocumentSnapshot> snapshots = new ArrayList<DocumentSnapshot>();
            for (int i = 0; i < listTask.getResult().size(); i++) {
                // Each inner task is cast to a snapshot task; failed fetches and snapshots that
                // are null or fail s.c() are skipped.
                Task<DocumentSnapshot> entry = (Task<DocumentSnapshot>) listTask.getResult().get(i);
                if (entry.isSuccessful()) {
                    DocumentSnapshot s = entry.getResult();
                    if (s != null && s.c()) {
                        FriendsLeaderboardActivity.Participant participant = selfListener.activity.new Participant();
                        participant.userId = s.i();
                        participant.displayName = s.n("displayName", String.class);
                        participant.profilePictureUrl = s.n("profilePictureURL", String.class);
                        // add it only if it is this week's activity.
                        if (s.b("weeklyDistanceMap") && s.b("weeklyDistanceTimestamp") && s.k("weeklyDistanceTimestamp").longValue() == selfListener.startMillis) {
                            participant.weeklyDistances = (Map<String, Double>) s.d("weeklyDistanceMap");
                        }
                        selfListener.activity.participants.add(participant);
                    }
                }
            }

            // The current user is added after the friends, with the locally summed distances
            // rather than a Firestore copy.
            FriendsLeaderboardActivity.Participant participant = selfListener.activity.new Participant();
            participant.userId = selfListener.activity.repository.getUserId();
            participant.displayName = selfListener.activity.repository.getDisplayName();
            participant.profilePictureUrl = AppUtils.getProfilePictureUri(selfListener.activity.repository).toString();
            participant.weeklyDistances = selfListener.distances;
            selfListener.activity.participants.add(participant);

            // The adapter starts empty and is created here, before updateLeaderboard, which needs
            // it to exist.
            selfListener.activity.adapter = new LeaderboardAdapter(new ArrayList<ClickableItem>(), selfListener.activity.repository.getSettings().getDistanceUnit());
            selfListener.activity.leaderboardView.setLayoutManager(new LinearLayoutManager(selfListener.activity, /* orientation */ RecyclerView.VERTICAL, /* reverseStack */ false));
            selfListener.activity.leaderboardView.setAdapter(selfListener.activity.adapter);
            selfListener.activity.leaderboardView.setHasFixedSize(true);
            selfListener.activity.leaderboardView.addItemDecoration(new DividerItemDecoration(selfListener.activity.leaderboardView.getContext(), LinearLayoutManager.VERTICAL));

            FriendsLeaderboardActivity.updateLeaderboard(selfListener.activity);

            // The loading state ends only on success, after the rows have been filled.
            selfListener.activity.progressBar.setVisibility(View.GONE);
            selfListener.activity.leaderboardView.setVisibility(View.VISIBLE);
            selfListener.activity.activityTypeLayout.setVisibility(View.VISIBLE);
        }
    }
}
