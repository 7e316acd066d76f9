/*
 * Lets the user pick friends from the signed-in account's Firestore user document and hands the
 * chosen ids back to the activity that started it. onCreate reads the already selected ids from
 * the starting intent, then fetches the document asynchronously. When the fetch completes, the
 * "fl" map becomes FriendModel rows, and only then does the select button get a click handler.
 * Tapping it returns the selection under EXTRA_SELECTED_FRIEND_LIST with RESULT_OK; a failed fetch
 * shows a toast and finishes without setting a result.
 */
package com.nortalia.android.activities;


import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FriendListAdapter2;
import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Map;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FriendListActivity extends BaseActivity {


    /**
     * Serves both as the key for the incoming preselected ids and as the key for the returned
     * selection, prefixed with the class name so it cannot clash with other extras.
     */
    public static final String EXTRA_SELECTED_FRIEND_LIST = FriendListActivity.class.getName() + ".EXTRA_SELECTED_FRIEND_LIST";

    // === View Components === //
    public RecyclerView recyclerView;
    public TextView noDataText;
    public MaterialButton selectButton;

    // === Adapter === //
    public FriendListAdapter2 friendAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base setup, no views are inflated and no
        // fetch is started.
        if (isFinishing()) return;

        setContentView(R.layout.activity_friend_list);

        setupToolbar(R.string.g_friends);

        recyclerView = findViewById(R.id.rv_friend);
        noDataText = findViewById(R.id.tv_no_data);
        selectButton = findViewById(R.id.mbtn_select);

        ArrayList<String> selectedFriendIds = getIntent().getStringArrayListExtra(EXTRA_SELECTED_FRIEND_LIST);

        // A missing extra becomes an empty list, so the adapter below always receives a non-null
        // selection.
        if (selectedFriendIds == null) selectedFriendIds = new ArrayList<>();

        // A separate final copy is needed because the anonymous listener can only capture
        // effectively final locals, and selectedFriendIds is reassigned on the line above.
        final ArrayList<String> finalSelectedFriendIds = selectedFriendIds;

        // The result arrives asynchronously; until it does, the select button has no click handler
        // set here.
        FirebaseFirestore.getInstance().collection("users").document(account.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task)
            {

                if (task.isSuccessful()) {
                    DocumentSnapshot snapshot = task.getResult();
                    ArrayList<FriendModel> friends = new ArrayList<>();

                    if (snapshot.contains("fl")) {

                        // "fl" is read as friend user id mapped to a map of that friend's fields,
                        // through an unchecked cast; for example {"u1": {"displayName": "Ann",
                        // ...}} yields one FriendModel with id "u1" and name "Ann", and row order
                        // follows the map's iteration order.
                        Map<String, Map<String, Object>> friendMap = (Map<String, Map<String, Object>>) snapshot.get("fl");
                        for (Map.Entry<String, Map<String, Object>> entry : friendMap.entrySet()) {
                            Map<String, Object> data = entry.getValue();
                            String id = entry.getKey();

                            FriendModel friend = new FriendModel();
                            friend.setUserId(id);
                            friend.setDisplayName((String) data.get("displayName"));
                            friend.setProfilePictureURL((String) data.get("profilePictureURL"));
                            friends.add(friend);
                        }
                    }

                    // With no friends the list is replaced by the empty text, and the button
                    // becomes OK and returns an empty list rather than the ids that were passed
                    // in.
                    if (friends.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                        selectButton.setText(getString(R.string.g_ok));
                        selectButton.setEnabled(true);
                        selectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_SELECTED_FRIEND_LIST, new ArrayList<>());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                    } else {
                        // === Setup Friend Adapter === //
                        friendAdapter = new FriendListAdapter2(friends);
                        // The adapter gets the very list object that came from the intent, so
                        // previously chosen ids start out checked.
                        friendAdapter.checkedUserIds = finalSelectedFriendIds;

                        recyclerView.setAdapter(friendAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(FriendListActivity.this));
                        recyclerView.setHasFixedSize(true);

                        selectButton.setEnabled(true);
                        selectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                // Returns whatever the adapter's checkedUserIds field holds at the
                                // moment of the tap.
                                intent.putExtra(EXTRA_SELECTED_FRIEND_LIST, friendAdapter.checkedUserIds);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                } else {
                    // Finishing without calling setResult gives the caller RESULT_CANCELED.
                    Toast.makeText(FriendListActivity.this, "Error", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

    }

}
