/*
 * Shows one filtered view of the signed-in user's friend entries, chosen by an int mode extra:
 * accepted friends, received requests, blocked users or sent requests. onCreate sets the toolbar
 * title and empty-list text for the mode and attaches an empty adapter. onResume then refetches
 * the user document each time the screen comes back to the foreground and swaps the filtered list
 * into that same adapter. Filtering compares each "fl" entry's numeric "state" with the one value
 * paired with the current mode.
 */
package com.nortalia.android.activities;


import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FriendListAdapter;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Map;

import app.listeners.BaseActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FriendManagerActivity extends BaseActivity {

    /**
     * Carries an int mode; when it is absent, getIntExtra falls back to mode 1.
     */
    public static final String EXTRA_FM_MODE = FriendManagerActivity.class.getName() + ".EXTRA_FM_MODE";

    // === View Components === //
    public RecyclerView recyclerView;

    // === Adapter === //
    public FriendListAdapter friendAdapter;

    public TextView noDataText;

    // === Cache Data === //
    // 1: current friends, 2: pending received, 3: blocked, 4: pending sent
    public int mode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isFinishing()) return;

        setContentView(R.layout.activity_friend_manager);

        mode = getIntent().getIntExtra(EXTRA_FM_MODE, 1);

        noDataText = findViewById(R.id.tv_no_data);
        recyclerView = findViewById(R.id.rv_friend_manager);

        // For a mode outside 1 to 4, setupToolbar is not called and the layout's empty text stays;
        // onResume then keeps no entries and shows the empty view.
        if (mode == 1) {
            setupToolbar(R.string.g_my_friends);
            noDataText.setText(R.string.empty_list_current_friend);
        } else if (mode == 2) {
            setupToolbar(R.string.g_pending_received_requests);
            noDataText.setText(R.string.empty_list_friend_request_pending_received);
        } else if (mode == 3) {
            setupToolbar(R.string.g_blocked_requests);
            noDataText.setText(R.string.empty_list_friend_request_blocked);
        } else if (mode == 4) {
            setupToolbar(R.string.g_pending_sent_requests);
            noDataText.setText(R.string.empty_list_friend_request_pending_sent);
        }

        // === Setup Adapter === //
        friendAdapter = new FriendListAdapter(new ArrayList<FriendModel>());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // === Setup Layout Manager === //
        LinearLayoutManager layoutManager = new LinearLayoutManager(FriendManagerActivity.this, LinearLayout.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(friendAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (isFinishing()) return;

        // Passing the activity as the first argument scopes the listener to it, so the Tasks
        // library drops the listener when the activity stops. Because the fetch runs in onResume,
        // the list is reloaded after returning from any other screen.
        FirebaseFirestore.getInstance().collection("users").document(account.getUid()).get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {

            @Override
            public void onComplete(Task<DocumentSnapshot> task)
            {

                if (task.isSuccessful()) {
                    DocumentSnapshot snapshot = task.getResult();
                    // A null or missing document leaves the views exactly as they were.
                    if (snapshot != null && snapshot.exists()) {

                        if (snapshot.contains("fl")) {
                            Map<String, Map<String, Object>> friendL = (Map<String, Map<String, Object>>) snapshot.get("fl");
                            ArrayList<FriendModel> friends = new ArrayList<>();

                            for (Map.Entry<String, Map<String, Object>> entry : friendL.entrySet()) {
                                String displayName = (String) entry.getValue().get("displayName");
                                String profilePictureURL = (String) entry.getValue().get("profilePictureURL");
                                // Firestore returns whole numbers as Long, hence this cast; the
                                // comparisons below unbox it against int literals.
                                Long state = (Long) entry.getValue().get("state");


                                FriendModel model = new FriendModel();
                                model.setUserId(entry.getKey());
                                model.setDisplayName(displayName);
                                model.setProfilePictureURL(profilePictureURL);
                                model.setState(state);

                                // For example, in mode 2 an entry with state 3 is kept, while one
                                // with state 1 is skipped.
                                if (mode == 1 && state == 1) friends.add(model);
                                else if (mode == 2 && state == 3) friends.add(model);
                                else if (mode == 3 && state == -1) friends.add(model);
                                else if (mode == 4 && state == 2) friends.add(model);

                            }
                            // If nothing matches, the adapter keeps any earlier list, but it stays
                            // hidden behind the empty text.
                            if (friends.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                // The whole list is replaced and every row is redrawn. The
                                // visibilities are reset because an earlier resume may have shown
                                // the empty view.
                                friendAdapter.friends = friends; friendAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    // A failed fetch is only logged, so the screen keeps whatever it showed
                    // before.
                    task.getException().printStackTrace();
                }
            }
        });
    }


}
