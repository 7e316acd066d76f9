/*
 * Opens the distance picker on a click. The picker is seeded with the edited record's distance,
 * converted from metres into the user's unit, and a DistanceCallback is registered to write the
 * picked value back.
 */
package com.nortalia.android.activities;

import android.view.View;

import app.ui.dialog.DistancePickerDialogFragment;
import app.util2.AppUtils;

public class DistanceClickListener implements View.OnClickListener {

    final FitnessActivityEditActivity activity;

    public DistanceClickListener(FitnessActivityEditActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) { // Distance

        double distance = 0;

        // Unit 1 is km and 2 is miles; any other unit leaves the seed at 0. Example: 5000 m gives
        // 5.0 km, or 5 / 1.609344 ≈ 3.107 mi before AppUtils.round(…, 2).
        if (activity.user.getSettings().getDistanceUnit() == 1L) { // km

            distance = ((double) activity.editedActivity.getDistance() / 1000d);

        } else {

            if (activity.user.getSettings().getDistanceUnit() == 2L) { // mi

                distance = AppUtils.round((((double) activity.editedActivity.getDistance() / 1000d) / 1.609344), 2);
            }
        }

        DistanceCallback callback = new DistanceCallback(DistanceClickListener.this);

        long distanceUnit = activity.user.getSettings().getDistanceUnit();

        DistancePickerDialogFragment dialog = new DistancePickerDialogFragment();
        dialog.listener = callback;
        dialog.unit = distanceUnit;
        // In miles mode distanceKm receives the value in miles.
        dialog.distanceKm = distance;
        dialog.show(activity.getSupportFragmentManager(), "TAG_DISTANCE_PICKER");
    }
}
