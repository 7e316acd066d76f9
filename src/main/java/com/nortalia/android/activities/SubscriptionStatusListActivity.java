/*
 * Uses the same layout and toolbar title as the purchase list, but the adapter gets the profile's
 * subscription statuses instead of its purchases.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BaseActivity;
import app.ui.adapter.SubscriptionDetailsAdapter;

import com.nortalia.android.R;

public class SubscriptionStatusListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_subscription_purchase_list);
        setupToolbar(R.string.g_plan);

        RecyclerView recyclerView = findViewById(R.id.rv_subscription);
        TextView noDataText = findViewById(R.id.tv_no_data);

        SubscriptionDetailsAdapter adapter =
            new SubscriptionDetailsAdapter(userProfile, userProfile.getSubscriptionStatuses());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
    }

}
