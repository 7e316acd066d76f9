/*
 * Shows the user's shoes with the distance each has covered and applies the results that come back
 * from ShoesActivity. loadShoeItems builds the list that onCreate hands to the adapter. After each
 * add, edit or delete result, onActivityResult writes the change, reloads that list and pushes it
 * into the adapter. onResume then chooses between the list and the empty-state text. The select
 * listener returns the tapped pair's uuid, or "NONE", to whoever started this screen.
 */
package com.nortalia.android.activities;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import app.ui.adapter.ShoesListAdapter;

import app.listeners.BaseActivity;
import app.data.model.Profile;
import app.data.model.SyncRecord;
import app.model2.WeightedValue;
import com.google.gson.Gson;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ShoesListActivity extends BaseActivity {

    /**
     * Defaults to true when absent, and is passed to the adapter along with both listeners.
     */
    public static final String EXTRA_IS_SELECTION_ENABLED = ShoesListActivity.class.getName() +
            ".EXTRA_IS_SELECTION_ENABLED";

    public TextView noDataTextView;
    public RecyclerView shoesRecyclerView;
    public boolean selectionEnabled = true;
    /**
     * Shared by the adapter and onResume. It is null when realm was missing at load time.
     */
    public List<WeightedValue> shoeItems;

    public final List<WeightedValue> loadShoeItems() {
        if (realm != null) {
            RealmQuery query = userProfile.getShoes().q();
            List<Profile> shoesList = realm.Q(query.c("isDeleted", false).g());
            List<WeightedValue> weightedShoesList = new ArrayList<>();
            for (Profile shoes : shoesList) {
                WeightedValue weightedShoes = new WeightedValue();
                weightedShoes.source = shoes;
                double distanceTravelled = 0;
                // The activity records counted for a shoe are those matched to its uuid, excluding
                // deleted ones and temporary saves.
                for (Object workout : userProfile.getActivities()
                        .q()
                        .c("isDeleted", false)
                        .c("isTemporarySave", false)
                        .f("shoesUUID", shoes.getUuid())
                        .g()) {
                    distanceTravelled += ((SyncRecord) workout).getDistance();
                }
                // For example, an initial distance of 50000 plus runs of 10000 and 5000 gives a
                // weight of 65000.
                weightedShoes.weight = shoes.getInitialDistance() + distanceTravelled;
                weightedShoesList.add(weightedShoes);
            }

            return weightedShoesList;
        }

        // Returned when realm is missing; onResume then shows the list rather than the empty text.
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 adds new shoes, 2 edits or deletes existing ones
        if (requestCode == 1) {
            // data is read only after a matching result code, because a plain back press ends
            // ShoesActivity with RESULT_CANCELED and no intent.
            if (resultCode == Activity.RESULT_OK) {
                String shoesPayload = data.getStringExtra(ShoesActivity.EXTRA_SHOES);
                if (shoesPayload != null) {
                    Gson mapper = new Gson();
                    Profile shoes = mapper.fromJson(shoesPayload, Profile.class);
                    // Timestamps are set here, not in ShoesActivity: creation and update both take
                    // the current time.
                    shoes.setCreatedAt(Calendar.getInstance().getTimeInMillis());
                    shoes.setUpdatedAt(shoes.getCreatedAt());

                    realm.a();
                    userProfile.getShoes().add(shoes);
                    realm.i();

                    // The list is rebuilt and handed to the same adapter, so the new pair and its
                    // distance appear.
                    shoeItems = loadShoeItems();
                    ShoesListAdapter adapter =
                            (ShoesListAdapter) shoesRecyclerView.getAdapter();
                    adapter.items = shoeItems;
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String shoesPayload = data.getStringExtra(ShoesActivity.EXTRA_SHOES);
                if (shoesPayload != null) {
                    Gson mapper = new Gson();
                    Profile shoes = mapper.fromJson(shoesPayload, Profile.class);
                    // Only updatedAt is refreshed; every other field comes from the JSON that
                    // ShoesActivity built.
                    shoes.setUpdatedAt(Calendar.getInstance().getTimeInMillis());

                    realm.a();
                    realm.a0(shoes);
                    realm.i();

                    shoeItems = loadShoeItems();
                    ShoesListAdapter adapter =
                            (ShoesListAdapter) shoesRecyclerView.getAdapter();
                    adapter.items = shoeItems;
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 1) {
                String shoesUuid = data.getStringExtra(ShoesActivity.EXTRA_SHOES_UUID);
                RealmQuery query = userProfile.getShoes().q();
                Profile shoes = (Profile) query.f("uuid", shoesUuid).h();
                // An unknown uuid changes nothing, including the list.
                if (shoes != null) {
                    realm.a();
                    shoes.setDeleted(true);
                    shoes.setDeletedAt(Calendar.getInstance().getTimeInMillis());
                    shoes.setUpdatedAt(shoes.getDeletedAt());
                    // If the deleted pair was the default, the default uuid is cleared so settings
                    // no longer name it.
                    if (userProfile.getSettings().getDefaultShoesUuid() != null &&
                            Objects.equals(userProfile.getSettings().getDefaultShoesUuid(), shoesUuid)) {
                        userProfile.getSettings().setDefaultShoesUuid(null);
                    }
                    realm.i();

                    shoeItems = loadShoeItems();
                    ShoesListAdapter adapter =
                            (ShoesListAdapter) shoesRecyclerView.getAdapter();
                    adapter.items = shoeItems;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_shoes_list);
        setToolbarTitle(R.string.g_shoes);

        selectionEnabled = getIntent().getBooleanExtra(EXTRA_IS_SELECTION_ENABLED, true);

        MaterialButton addButton = findViewById(R.id.mbtn_add);
        shoesRecyclerView = findViewById(R.id.rv_shoes_list);
        noDataTextView = findViewById(R.id.tv_no_data);

        // Without a profile no shoes can be loaded, so the screen shows an error and finishes.
        if (userProfile != null) {
            shoeItems = loadShoeItems();

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent intent = new Intent(ShoesListActivity.this, ShoesActivity.class);
                    // No uuid extra is passed, so ShoesActivity opens in add mode. Request code 1
                    // routes its result to the add branch.
                    startActivityForResult(intent, 1);
                }
            });

            View.OnClickListener shoesSelectListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A row without a tag makes the caller receive "NONE" in place of a uuid. A
                    // tagged row returns that pair's uuid, with RESULT_OK either way.
                    if (v.getTag() == null) {
                        Intent data = new Intent();
                        data.putExtra(ShoesActivity.EXTRA_SHOES_UUID, "NONE");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Profile shoes = (Profile) v.getTag();
                        Intent data = new Intent();
                        data.putExtra(ShoesActivity.EXTRA_SHOES_UUID, shoes.getUuid());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            };
            View.OnClickListener shoesEditListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Profile shoes = (Profile) v.getTag();
                    Intent intent = new Intent(ShoesListActivity.this, ShoesActivity.class);
                    intent.putExtra(ShoesActivity.EXTRA_SHOES_UUID, shoes.getUuid());
                    // Request code 2 lets onActivityResult tell edit and delete results apart from
                    // adds.
                    startActivityForResult(intent, 2);
                }
            };
            ShoesListAdapter adapter = new ShoesListAdapter(userProfile, shoeItems,
                    shoesEditListener, shoesSelectListener, selectionEnabled);
            shoesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,
                    false));
            shoesRecyclerView.setAdapter(adapter);
            shoesRecyclerView.setHasFixedSize(true);
        } else {
            Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFinishing()) {
            return;
        }

        // onResume runs after onActivityResult, so this reflects any reload. A null list counts as
        // non-empty and keeps the list visible.
        if (shoeItems != null && shoeItems.isEmpty()) {
            shoesRecyclerView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            shoesRecyclerView.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.GONE);
        }
    }
}
