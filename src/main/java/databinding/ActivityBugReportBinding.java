/*
 * Holds the views of the bug report screen as public final fields, each set once by the
 * constructor from views the caller has already found; the class does no lookup of its own, so
 * whoever builds it decides which view lands in each field. The screen has a report text field
 * inside its input layout, an attachment row in a horizontal scroller, add-attachment and send
 * buttons, and a progress bar.
 */
package databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for the views of layout activity_bug_report.xml: the root and each view the screen uses, found once.
 */
public final class ActivityBugReportBinding {

    /**
     * Top-level view of the layout, the one getRoot returns.
     */
    public final ConstraintLayout root;
    /**
     * Typed only as View, so a cast is needed for any app-bar-specific call.
     */
    public final View appBarLayout;
    public final HorizontalScrollView hcvAttachment;
    public final LinearLayout llAttachment;
    public final MaterialButton mbtnAddAttachment;
    public final MaterialButton mbtnSend;
    public final ProgressBar pbSendBugReport;
    public final TextInputEditText tietBugReport;
    public final TextInputLayout tilBugReport;

    public ActivityBugReportBinding(@NonNull ConstraintLayout root, @NonNull View appBarLayout, @NonNull HorizontalScrollView hcvAttachment, @NonNull LinearLayout llAttachment, @NonNull MaterialButton mbtnAddAttachment, @NonNull MaterialButton mbtnSend, @NonNull ProgressBar pbSendBugReport, @NonNull TextInputEditText tietBugReport, @NonNull TextInputLayout tilBugReport) {
        this.root = root;
        this.appBarLayout = appBarLayout;
        this.hcvAttachment = hcvAttachment;
        this.llAttachment = llAttachment;
        this.mbtnAddAttachment = mbtnAddAttachment;
        this.mbtnSend = mbtnSend;
        this.pbSendBugReport = pbSendBugReport;
        this.tietBugReport = tietBugReport;
        this.tilBugReport = tilBugReport;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
