/*
 * Lists the user's stored body-mass entries newest first and opens MassActivity to add an entry
 * (request code 1) or edit a tapped one (request code 2). The list is a detached copy made with
 * copyFromRealm, so it does not update by itself; onActivityResult rebuilds it from the stored
 * entries and hands it to the adapter whenever MassActivity returns.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MassAdapter;
import app.listeners.BaseActivity;
import app.data.model.Checkpoint;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class MassListActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public MassAdapter adapter;
    public List<Checkpoint> masses;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any request or result code, because MassActivity may have added, updated or
        // deleted an entry and it finishes without setting a result.
        masses = realm.copyFromRealm(userProfile.getBodyMassEntries().sort("timestamp", io.realm.Sort.DESCENDING));
        adapter.items = masses;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_mass_list);

        setupToolbar(R.string.g_mass_history);

        recyclerView = findViewById(R.id.rv_mass_list);
        TextView tvNoData = findViewById(R.id.tv_no_data);
        MaterialButton mbtnAdd = findViewById(R.id.mbtn_add);

        mbtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MassListActivity.this, MassActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        View.OnClickListener onRecordItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the clicked row's tag to hold its Checkpoint; only its timestamp is
                // passed, as the key MassActivity uses to find the entry.
                Checkpoint mass = (Checkpoint) v.getTag();
                Intent intent = new Intent(MassListActivity.this, MassActivity.class);
                intent.putExtra(MassActivity.EXTRA_MASS_TIMESTAMP, mass.getTimestamp());
                startActivityForResult(intent, 2);
            }
        };

        // -- recycler view setups --
        masses = realm.copyFromRealm(userProfile.getBodyMassEntries().sort("timestamp", io.realm.Sort.DESCENDING));
        // The unit preference is passed only at creation; onActivityResult replaces the items but
        // not the unit.
        adapter = new MassAdapter(masses, onRecordItemClickListener, appData.getPrefs().getUnitSystem());
        recyclerView.setLayoutManager(new LinearLayoutManager(MassListActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }
}
