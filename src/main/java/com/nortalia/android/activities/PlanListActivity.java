/*
 * Lists the signed-in user's plans that are not marked deleted, with an empty-state message when
 * there are none. An add button opens the plan generator. user and realm come from BaseActivity;
 * without a user the screen shows an error toast and closes.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Playlist;
import app.listeners.BaseActivity;
import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Activity to list existing plans.
 */
public class PlanListActivity extends BaseActivity {

    public TextView noDataView;
    public RecyclerView planList;
    public List<Playlist> plans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_plan_list);
        setToolbarTitle(R.string.g_plans);

        planList = findViewById(R.id.rv_plan);
        noDataView = findViewById(R.id.tv_no_data);
        MaterialButton addButton = findViewById(R.id.mbtn_add);

        if (user != null) {
            plans = null;
            if (realm != null) {
                // copyFromRealm returns detached copies of the query results, so plans holds plain
                // objects rather than live Realm results.
                plans = realm.copyFromRealm(user
                        .getPlans()
                        .where()
                        .equalTo("isDeleted", false)
                        .findAll());
            }

            // With zero plans, the no-data text replaces the list view.
            if (plans.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                planList.setVisibility(View.GONE);
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlanListActivity.this, PlanGeneratorActivity.class);
                    startActivity(intent);
                    // Finishing here means leaving the generator does not return to this list.
                    PlanListActivity.this.finish();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
