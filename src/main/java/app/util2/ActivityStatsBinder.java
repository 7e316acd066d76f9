/*
 * Fills a summary layout with an activity's distance, elapsed time and either its average speed or
 * its pace, and offers Snackbar helpers for status messages. The speed is worked out once in
 * kilometres per hour from metres and milliseconds. It is then converted or turned into pace
 * according to the profile's unit-of-measure and display-tempo codes, with the text formatting
 * done by AppUtils. AppUtils.appContext must already be set, because formatDuration throws without
 * it. bindActivitySummary and showErrorSnackbar only forward fixed arguments to the two general
 * methods.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.nortalia.android.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import units.UnitConverter;

public class ActivityStatsBinder {


    /**
     * duration is in milliseconds and distanceMeter in metres; all six view ids must exist inside
     * view for the setText calls at the end to work.
     */
    public static void bindSummaryViews(Context context, View view, long duration, double distanceMeter, UserProfile userProfile) {
        TextView distanceTVWidget = view.findViewById(R.id.tv_distance_value);
        TextView distanceTVUnitWidget = view.findViewById(R.id.tv_distance_value_unit);
        TextView timeTVWidget = view.findViewById(R.id.tv_time_value);
        TextView avgNameTVWidget = view.findViewById(R.id.tv_header_average_speed);
        TextView avgValueTVWidget = view.findViewById(R.id.tv_average_speed_value);
        TextView avgUnitTVWidget = view.findViewById(R.id.tv_average_speed_value_unit);

        String distanceValue = null;
        String distanceValueUnit = null;
        String timeValue = null;
        String avgValue = null;
        String avgValueUnit = null;
        String avgNameText = null;

        // Metres per millisecond times 3600 gives km/h: 5000 m over 1,800,000 ms is 3600 × 5000 /
        // 1,800,000 = 10.0.
        double speedKmH = 3600D * distanceMeter / duration;

        // set time
        timeValue = AppUtils.formatDuration(duration / 1000);


        // Unit code 1 means kilometres and 2 means miles; any other code leaves the unit and
        // average strings null, so those TextViews get null text. Display-tempo 1 shows speed and
        // 2 shows pace, with the same null outcome for other values.
        if (userProfile.getPreferences().getUnitOfMeasure() == 1) {
            // distance
            distanceValueUnit = context.getString(R.string.unit_distance_km);

            if (userProfile.getPreferences()
                           .getDisplayTempo() == 1) {
                // average speed
                avgNameText = context.getString(R.string.g_speed);
                avgValue = String.format(Locale.US, "%.1f", speedKmH);
                avgValueUnit = context.getString(R.string.unit_speed_km_h);
            } else if (userProfile.getPreferences()
                                  .getDisplayTempo() == 2) {
                // pace
                avgNameText = context.getString(R.string.g_pace);
                // Pace comes from the same km/h speed; formatMinSec prints the result as
                // zero-padded minutes and seconds.
                avgValue = AppUtils.formatMinSec(
                        UnitConverter.secondsPerUnit(speedKmH));
                avgValueUnit = context.getString(R.string.unit_pace_per_km);
            }
        } else if (userProfile.getPreferences().getUnitOfMeasure() == 2) {
            // distance
            distanceValueUnit = context.getString(R.string.unit_distance_miles);

            if (userProfile.getPreferences()
                           .getDisplayTempo() == 1) {
                // average speed
                avgNameText = context.getString(R.string.g_speed);
                // Dividing by 1.609344 km per mile turns km/h into mph, so 10.0 km/h is shown as
                // "6.2".
                avgValue = String.format(Locale.US, "%.1f", speedKmH / 1.609344);
                avgValueUnit = context.getString(R.string.unit_speed_mph);
            } else if (userProfile.getPreferences().getDisplayTempo() == 2) {
                // pace
                avgNameText = context.getString(R.string.g_pace);
                avgValue = AppUtils.formatMinSec(
                        UnitConverter.secondsPerUnit(speedKmH / 1.609344));
                avgValueUnit = context.getString(R.string.unit_pace_per_mi);
            }
        }


        // set distance
        distanceValue = AppUtils.formatDistance(userProfile.getPreferences().getUnitOfMeasure(), distanceMeter);


        distanceTVWidget.setText(distanceValue);
        distanceTVUnitWidget.setText(distanceValueUnit);
        timeTVWidget.setText(timeValue);
        avgNameTVWidget.setText(avgNameText);
        avgValueTVWidget.setText(avgValue);
        avgUnitTVWidget.setText(avgValueUnit);
    }


    public static void bindActivitySummary(Context context, View v, SyncRecord activity, UserProfile userProfile) {
        bindSummaryViews(context, v, activity.getDuration(), activity.getDistance(), userProfile);
    }


    /**
     * Type 1 paints the Snackbar background red and any other type green, and the message text is
     * always black. With alert set the bar stays until dismissed; otherwise it shows for the long
     * duration. It is attached to the activity's android.R.id.content view.
     */
    public static void showSnackbar(Activity activity, String message, int type, boolean alert) {
        int textColor;

        if (type == 1) {
            // error
            textColor = Color.RED;
        } else {
            // normal
            textColor = Color.GREEN;
        }

        int duration;

        if (!alert) {
            duration = Snackbar.LENGTH_LONG;
        } else {
            duration = Snackbar.LENGTH_INDEFINITE;
        }

        Snackbar snackbar1 = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);

        snackbar1.getView().setBackgroundColor(textColor);
        TextView textView = snackbar1.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);

        snackbar1.show();
    }


    public static void showErrorSnackbar(Activity activity, String message) {
        showSnackbar(activity, message, 1, false);
    }

}
