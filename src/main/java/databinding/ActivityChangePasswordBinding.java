/*
 * Holds the views of the change-password screen, each set once by the constructor from views the
 * caller has found and exposed as public final fields. The screen has two routes, each in its own
 * LinearLayout with its own button: one with old, new and confirm password fields, each a
 * TextInputEditText inside a TextInputLayout, and one for changing the password from an email link
 * with its own message text. Two progress bars, one of them horizontal, and an error text complete
 * it.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for the views of layout activity_change_password.xml: the root and each view the screen uses, found once.
 */
public final class ActivityChangePasswordBinding {

    public final ConstraintLayout root;
    /**
     * Typed only as View, so a cast is needed for any app-bar-specific call.
     */
    public final View appBarLayout;
    public final LinearLayout llChangePasswordFromEmailLink;
    public final LinearLayout llChangePasswordFromPassword;
    public final MaterialButton mbtnChangePasswordFromEmailLink;
    public final MaterialButton mbtnChangePasswordFromPassword;
    public final ProgressBar pbChangePassword;
    public final ProgressBar pbChangePasswordHorizontal;
    /**
     * The edit texts hold what the user typed; the matching til fields are the Material
     * TextInputLayout wrappers, the class that can show an error or hint under its field.
     */
    public final TextInputEditText tietNewPassword;
    public final TextInputEditText tietNewPasswordConfirm;
    public final TextInputEditText tietOldPassword;
    public final TextInputLayout tilNewPassword;
    public final TextInputLayout tilNewPasswordConfirm;
    public final TextInputLayout tilOldPassword;
    public final TextView tvChangePasswordError;
    public final TextView tvChangePasswordFromEmailLink;

    /**
     * Parameters follow the field order, and several share a type, such as the three edit texts,
     * the three input layouts and the two progress bars; swapping two same-typed arguments still
     * compiles but binds the wrong view with no error.
     */
    public ActivityChangePasswordBinding(@NonNull ConstraintLayout root, @NonNull View appBarLayout, @NonNull LinearLayout llChangePasswordFromEmailLink, @NonNull LinearLayout llChangePasswordFromPassword, @NonNull MaterialButton mbtnChangePasswordFromEmailLink, @NonNull MaterialButton mbtnChangePasswordFromPassword, @NonNull ProgressBar pbChangePassword, @NonNull ProgressBar pbChangePasswordHorizontal, @NonNull TextInputEditText tietNewPassword, @NonNull TextInputEditText tietNewPasswordConfirm, @NonNull TextInputEditText tietOldPassword, @NonNull TextInputLayout tilNewPassword, @NonNull TextInputLayout tilNewPasswordConfirm, @NonNull TextInputLayout tilOldPassword, @NonNull TextView tvChangePasswordError, @NonNull TextView tvChangePasswordFromEmailLink) {
        this.root = root;
        this.appBarLayout = appBarLayout;
        this.llChangePasswordFromEmailLink = llChangePasswordFromEmailLink;
        this.llChangePasswordFromPassword = llChangePasswordFromPassword;
        this.mbtnChangePasswordFromEmailLink = mbtnChangePasswordFromEmailLink;
        this.mbtnChangePasswordFromPassword = mbtnChangePasswordFromPassword;
        this.pbChangePassword = pbChangePassword;
        this.pbChangePasswordHorizontal = pbChangePasswordHorizontal;
        this.tietNewPassword = tietNewPassword;
        this.tietNewPasswordConfirm = tietNewPasswordConfirm;
        this.tietOldPassword = tietOldPassword;
        this.tilNewPassword = tilNewPassword;
        this.tilNewPasswordConfirm = tilNewPasswordConfirm;
        this.tilOldPassword = tilOldPassword;
        this.tvChangePasswordError = tvChangePasswordError;
        this.tvChangePasswordFromEmailLink = tvChangePasswordFromEmailLink;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
