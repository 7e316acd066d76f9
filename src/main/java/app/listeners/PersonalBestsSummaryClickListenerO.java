/*
 * Each click opens FitnessActivitySummaryActivity for the SyncRecord bound at construction,
 * carrying the record's identifier in the EXTRA_ID extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.data.model.SyncRecord;

import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.PersonalBestsActivity;

public class PersonalBestsSummaryClickListenerO implements View.OnClickListener {
    public final PersonalBestsActivity activity;
    public final SyncRecord record;

    public PersonalBestsSummaryClickListenerO(PersonalBestsActivity act, SyncRecord toDisplay) {
        this.activity = act;
        this.record = toDisplay;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, FitnessActivitySummaryActivity.class);
        // The identifier comes from the record at click time; with a null record this line throws
        // a NullPointerException.
        i.putExtra(FitnessActivitySummaryActivity.EXTRA_ID, record.getIdentifier());
        activity.startActivity(i);
    }
}
