package com.nortalia.android.activities;

import app.ui.dialog.DistancePickerDialogFragment;

/**
 * Links the distance picker back to the click listener that opened it.
 */
public class DistanceCallback implements DistancePickerDialogFragment.DistancePickerListener {

    private final DistanceClickListener clickListener;

    public DistanceCallback(DistanceClickListener clickListener) {

        this.clickListener = clickListener;
    }

    /**
     * The picker may have been flipped to the other unit, so the value is brought back to the
     * user's unit for the field (which readInputs parses in that unit) and stored in metres.
     */
    @Override
    public void onDistanceChanged(double distance, long unit) {

        FitnessActivityEditActivity activity = clickListener.activity;
        long userUnit = activity.userProfile.getSettings().getDistanceUnit();

        double distanceKm = unit == 2L ? distance * 1.609344 : distance;
        activity.editedActivity.setDistance(distanceKm * 1000d);

        double shown = distance;
        if (unit == 1L && userUnit == 2L) {
            shown = distance / 1.609344;
        } else if (unit == 2L && userUnit == 1L) {
            shown = distanceKm;
        }
        activity.distanceInput.setText(String.format(java.util.Locale.US, "%.2f", shown));
        activity.distanceLayout.setError(null);
    }
}
