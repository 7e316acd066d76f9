/*
 * Edits the calories of an activity record in a dialog, prefilled with the record's stored value.
 * The refresh button replaces the text with a value computed from userProfile and activityData. OK
 * writes the parsed number back into the edited record and the caller's calories label, both
 * reached through calorieListener. Callers must set activityData, userProfile and calorieListener
 * before showing; only activityData is checked, in onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import filters.DecimalInputFilter;
import app.util2.ActivityHelper;
import com.nortalia.android.R;
import com.nortalia.android.activities.CaloriesSelectionListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CaloriesDialogFragment extends DialogFragment {
    /**
     * Must be a CaloriesSelectionListener, because OK casts to it and reaches the edited record
     * and the calories label through its clickListener and this$1 chains; any other type throws
     * ClassCastException.
     */
    public CaloriesListener calorieListener;
    public UserProfile userProfile;
    public SyncRecord activityData;

    public interface CaloriesListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has lost what the
        // caller set, so it closes before a dialog is built.
        if (activityData == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_calories, null);
        TextInputLayout textInputLayout = layout.findViewById(R.id.til_calories);
        TextInputEditText caloriesEditText = layout.findViewById(R.id.tiet_calories);
        ImageButton refreshButton = layout.findViewById(R.id.ib_refresh);
        // Prefills the stored calories; the filter array set next replaces any filters the layout
        // declared on the field.
        caloriesEditText.setText(String.valueOf(activityData.getCalories()));
        caloriesEditText.setFilters(new InputFilter[]{new DecimalInputFilter(5, 0)});
        caloriesEditText.requestFocus();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Recomputes from the profile and record on each tap and overwrites whatever the
                // user typed; nothing is stored until OK.
                caloriesEditText.setText(String.valueOf(ActivityHelper.calculateCaloriesBurned(userProfile, activityData)));
            }
        });
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(caloriesEditText, InputMethodManager.SHOW_IMPLICIT);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.g_calories_burned);
        alertDialogBuilder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null or empty text counts as 0, so clearing the field and pressing OK stores 0
                // calories.
                int burned = 0;
                if (caloriesEditText.getText() != null && !android.text.TextUtils.isEmpty(caloriesEditText.getText().toString())) {
                    burned = Integer.valueOf(caloriesEditText.getText().toString());
                }
                // set value of record instance
                CaloriesSelectionListener selectionListener = (CaloriesSelectionListener) calorieListener;
                // Writes into the listener's editedActivity rather than into activityData.
                SyncRecord record = selectionListener.clickListener.activity.editedActivity;
                long calories = burned;
                record.setCalories(calories);
                // Zero clears the label and leaves the calories source as it was; any other value
                // also sets the source to 1L and shows the number, e.g. 350 stores 350 and the
                // label reads "350".
                if (calories == 0L) {
                    selectionListener.this$1.this$0.caloriesText.setText(null);
                } else {
                    selectionListener.clickListener.activity.editedActivity.setCaloriesSource(1L);
                    selectionListener.this$1.this$0.caloriesText.setText(String.valueOf(burned));
                }
            }
        });
        final Dialog dialog = alertDialogBuilder.create();
        // Asks for the soft keyboard when the dialog window gains focus, alongside the earlier
        // showSoftInput request.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = size.x;

        // Sizes the window to two thirds of the display width, e.g. 1080 px gives (int) 712.8 =
        // 712 px, with the height fitting the content.
        window.setLayout((int) (width * 0.66), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        //call super onResume after sizing
        super.onResume();
    }
}
