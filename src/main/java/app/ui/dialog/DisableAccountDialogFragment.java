/*
 * Lets the user either disable or delete their account from one dialog. Picking delete reveals a
 * confirmation field and keeps OK disabled until that field matches the profile's email. OK then
 * calls the Firebase callable "deleteAccountRequest" or "disableAccount" in the region named by
 * R.string.cf_main_region. The result goes to AccountDeleteCallback or AccountSignOutCallback on
 * the settings fragment, reached through the matching listener. Touching outside a text field
 * clears focus and hides the keyboard.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.data.model.UserProfile;
import app.util2.AppUtils;
import com.nortalia.android.R;
import com.nortalia.android.fragments.settings.AccountDeleteCallback;
import com.nortalia.android.fragments.settings.AccountPreferenceFragment;
import com.nortalia.android.fragments.settings.AccountSignOutCallback;
import com.nortalia.android.fragments.settings.DeleteAccountCancelListener;
import com.nortalia.android.fragments.settings.DeleteAccountConfirmListener;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import com.google.firebase.functions.FirebaseFunctions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;

public class DisableAccountDialogFragment extends DialogFragment {
    /**
     * Must be a DeleteAccountCancelListener, since the disable branch of OK casts to it to reach
     * the settings fragment.
     */
    public DisableAccountListener disableListener;
    /**
     * Must be a DeleteAccountConfirmListener, cast the same way in the delete branch of OK.
     */
    public DeleteAccountListener deleteListener;
    public UserProfile userProfile;
    public TextInputEditText confirmField;
    /**
     * Holds the built dialog so the radio and text listeners can toggle its OK button; it is
     * assigned when onCreateDialog returns, before the user can touch any control.
     */
    public AlertDialog dialog = null;

    public interface DisableAccountListener {
    }

    public interface DeleteAccountListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has lost what the
        // caller set, so it closes before a dialog is built.
        if (userProfile == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_disable_account, null);
        // Walks the whole inflated tree once, before any view is shown.
        hideKeyboardOnTouch(layout);
        ScrollView scrollView = layout.findViewById(R.id.sv_disable_account);
        RadioButton disableButton = layout.findViewById(R.id.rb_disable_account);
        RadioButton deleteButton = layout.findViewById(R.id.rb_delete_account);
        TextView emailText = layout.findViewById(R.id.tv_delete_account_confirm_text_email);
        LinearLayout confirmLayout = layout.findViewById(R.id.ll_delete_account_confirm);
        confirmField = layout.findViewById(R.id.tiet_confirm_delete);
        emailText.setText(userProfile.getEmail());
        deleteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // setText runs the text listener first, and the explicit disable that follows
                    // overrides whatever it set; the scroll is posted so it runs after the
                    // revealed section has been laid out.
                    confirmField.setText("");
                    confirmLayout.setVisibility(View.VISIBLE);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    // Switching back to disable hides the confirmation and re-enables OK whatever
                    // the field holds.
                    confirmLayout.setVisibility(View.GONE);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        confirmField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(userProfile.getEmail())) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.g_account);
        alertDialogBuilder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The radio state at click time picks the call; the positive button closes the
                // dialog after this returns, while the call completes later.
                if (deleteButton.isChecked()) {
                    AccountPreferenceFragment fragment = ((DeleteAccountConfirmListener) deleteListener).this$1.this$0;
                    FirebaseFunctions functions = FirebaseFunctions.getInstance(fragment.getContext().getString(R.string.cf_main_region));
                    HashMap map = new HashMap<>();
                    // Completion is registered with the settings fragment's activity, so the
                    // callback is tied to that activity's lifecycle.
                    FunctionCalls.call(functions, "deleteAccountRequest", map, FunctionCallOptions.withEntry(map, "push", Boolean.TRUE),
                            FunctionCallOptions.create(functions, 5, Tasks.forResult(null)))
                            .addOnCompleteListener(fragment.getActivity(), new AccountDeleteCallback(fragment));
                } else {
                    AccountPreferenceFragment fragment = ((DeleteAccountCancelListener) disableListener).this$1.this$0;
                    FirebaseFunctions functions = FirebaseFunctions.getInstance(fragment.getContext().getString(R.string.cf_main_region));
                    HashMap map = new HashMap<>();
                    // Same call shape as the delete branch, but to "disableAccount", ending in
                    // AccountSignOutCallback.
                    FunctionCalls.call(functions, "disableAccount", map, FunctionCallOptions.withEntry(map, "push", Boolean.TRUE),
                            FunctionCallOptions.create(functions, 5, Tasks.forResult(null)))
                            .addOnCompleteListener(fragment.getActivity(), new AccountSignOutCallback(fragment));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel only closes; neither listener is used.
                dismiss();
            }
        });
        return dialog = alertDialogBuilder.create();
    }

    /**
     * Recursively gives every view in the tree, except EditTexts, a touch listener that clears
     * focus from the confirmation field and hides the keyboard. It returns false so the touch
     * still reaches the view's normal handling, and text fields get no listener so they can still
     * take focus.
     */
    public void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    confirmField.clearFocus();
                    AppUtils.hideKeyboard(v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }

}
