/*
 * Builds a dialog that picks a date range and, on OK, links the fitness activities matched by
 * startTimestamp for that range to one pair of shoes. The caller sets realm (a UserProfile),
 * shoesId and linkCallback before showing it, and onCreate dismisses the dialog when realm is
 * missing. The range lives in startMillis and endMillis: the date field opens a range picker, and
 * its result updates the field text and the preview count from updateFoundActivities. The OK
 * handler repeats the range query against the calling screen's data and writes the shoes UUID into
 * each match.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;
import com.nortalia.android.activities.ShoesActivity;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import io.realm.RealmFieldType;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import java.util.Iterator;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import androidx.core.util.Pair;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public class ShoesLinkDialogFragment extends DialogFragment {
    public TextInputEditText dateRangeInput;
    public TextView activitiesFoundText;

    /**
     * Range bounds in epoch milliseconds; startMillis may be preset by the caller, and endMillis
     * is reset to now each time the dialog is built.
     */
    public long startMillis;
    public long endMillis;

    public String shoesId;
    /**
     * UserProfile whose fitness activities feed the preview count; null means the dialog was not
     * set up by a caller.
     */
    public UserProfile realm;

    public ShoesLinkCallback linkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has lost what the
        // caller set, so it closes before a dialog is built.
        if (realm == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_assign_activities_to_shoes, null);
        // Runs on the whole inflated tree before the fields are looked up; the listeners it
        // installs only read dateRangeInput when touched, by which time it is set.
        setupTouchToClearFocus(dialogView);

        dateRangeInput = dialogView.findViewById(R.id.tiet_date_range);
        activitiesFoundText = dialogView.findViewById(R.id.tv_msg_activities_found);

        // An unset start of 0 becomes now, so the first range covers only the present moment until
        // the user picks one.
        if (startMillis == 0)
            startMillis = Instant.now().toEpochMilli();

        endMillis = Instant.now().toEpochMilli();

        updateDateRangeText();

        // With no key listener and no soft keyboard, the field is only a tap target that opens the
        // picker.
        dateRangeInput.setKeyListener(null);
        dateRangeInput.setShowSoftInputOnFocus(false);
        Context appContext = AppUtils.appContext;
        dateRangeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        dateRangeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dates after today are disabled in the picker.
                CalendarConstraints.DateValidator dateValidator = com.google.android.material.datepicker.DateValidatorPointBackward.now();

                CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
                // The calendar opens on the month of the current start.
                constraintsBuilder.setOpenAt(startMillis);
                constraintsBuilder.setValidator(dateValidator);

                MaterialDatePicker<Pair<Long,Long>> picker = MaterialDatePicker.Builder.dateRangePicker()
                        .setSelection(new Pair<>(startMillis, endMillis))
                        .setCalendarConstraints(constraintsBuilder.build())
                        .build();

                picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                    @Override
                    public void onPositiveButtonClick(Pair<Long, Long> selection) {
                        startMillis = selection.first;
                        // The picker returns the start of the last chosen day, and adding a day
                        // then subtracting 1 ms makes the end inclusive: a last day starting at
                        // midnight UTC gives an end of 23:59:59.999 that day.
                        endMillis = Instant.ofEpochMilli(selection.second).plus(1, ChronoUnit.DAYS).toEpochMilli() - 1;

                        updateDateRangeText();
                        updateFoundActivities();
                    }
                });

                // Shown on the child fragment manager so the picker is tied to this dialog.
                picker.show(getChildFragmentManager(), picker.toString());
            }
        });

        // Fills the preview for the default range before the dialog appears.
        updateFoundActivities();

        builder.setView(dialogView);
        builder.setTitle(R.string.g_import);
        builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // linkCallback must be a
                // ImportDialogCallback, or the cast below
                // throws ClassCastException. Start and end are read when OK is pressed.
                ShoesLinkCallback callback = linkCallback;
                long start = startMillis;
                long end = endMillis;

                // link all activities in the selected range to the shoes of the calling activity
                com.nortalia.android.activities.ImportDialogCallback shoesCallback =
                        (com.nortalia.android.activities.ImportDialogCallback) callback;
                // The query and the bulk setString run between this a() call and the i() call
                // below on the calling screen's realm.
                shoesCallback.this$1.this$0.realm.a();
                RealmQuery query = shoesCallback.this$1.this$0.user.getFitnessActivities().q();
                // Uses the same startTimestamp bounds as the preview query in
                // updateFoundActivities, but runs on the calling screen's user rather than on the
                // realm field.
                query.k("startTimestamp", start);
                query.and();
                query.o("startTimestamp", end);
                RealmResults activities = query.findAll();
                String shoesUuid = shoesCallback.this$1.this$0.shoes.getUuid();
                // setString below checks the field name and that the field holds a string
                activities.getRealm().checkIfValid();
                String fieldName = "shoesUUID";
                // shoesUUID is a RealmFieldType.STRING field
                activities.setString(fieldName, shoesUuid);
                shoesCallback.this$1.this$0.realm.i();
                // The toast reports how many were linked and is skipped when nothing matched.
                if (!activities.isEmpty()) {
                    Activity activity = shoesCallback.this$1.this$0;
                    android.widget.Toast.makeText(activity,
                            activity.getString(R.string.g_msg_shoes_linked_successfully, activities.size()),
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Counts the activities in the range and how many of them are already linked to other shoes.
     * For example, 5 matches where 2 carry another shoes UUID, 1 carries shoesId and 2 have none
     * produce the message arguments 5 and 2.
     */
    public final void updateFoundActivities() {
        RealmQuery activitiesQuery = realm.getFitnessActivities().q();
        activitiesQuery.k("startTimestamp", startMillis);
        activitiesQuery.and();
        activitiesQuery.o("startTimestamp", endMillis);
        RealmResults activities = activitiesQuery.findAll();

        if (activities.isEmpty())
            activitiesFoundText.setText(getString(R.string.g_msg_no_activities_found));
        else {
            int activitiesMatchDifferent = 0;

            Iterator activityIterator = activities.iterator();
            while (activityIterator.hasNext()) {
                SyncRecord activity = (SyncRecord) activityIterator.next();

                // Unlinked activities count as found but not as overwrites.
                if (activity.getShoesUuid() == null)
                    continue;

                if (!activity.getShoesUuid().equals(shoesId))
                    activitiesMatchDifferent++;
            }

            activitiesFoundText.setText(getString(R.string.g_msg_shoes_link_activities_found_overwrite, activities.size(), activitiesMatchDifferent));
        }
    }

    public final void updateDateRangeText() {
        Instant start = Instant.ofEpochMilli(startMillis);
        Instant end = Instant.ofEpochMilli(endMillis);
        // Formatted in UTC with US locale and short style, so the shown days match the UTC day
        // boundaries the picker works in.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.US).withZone(ZoneId.of("UTC"));

        dateRangeInput.setText(getString(R.string.g_msg_date_range, formatter.format(start), formatter.format(end)));
    }

    /**
     * Walks the view tree recursively and gives every view except an EditText a touch listener
     * that drops focus from the date field and hides the keyboard. The listener returns false so
     * the touch is not consumed and clicks still reach the view; any touch listener already set on
     * a view is replaced.
     */
    public final void setupTouchToClearFocus(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    dateRangeInput.clearFocus();
                    AppUtils.hideKeyboard(v);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchToClearFocus(innerView);
            }
        }
    }

    /**
     * Marker type with no methods; the OK handler works only through the concrete class it casts
     * the callback to.
     */
    public interface ShoesLinkCallback {
    }
}
