/*
 * Compound view showing an icon, a description and either a link or an unlink button, with a
 * progress bar taking their place while an operation runs. The constructor inflates the layout
 * into itself, looks up the children and applies the styled XML attributes. It ends with
 * setLinked, so exactly one button is visible at the start. Callers attach a click handler to each
 * button, call setLinking(true) when work starts, then call setLinked with the outcome, which also
 * hides the progress bar.
 */
package com.nortalia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;



import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

public class LinkServiceView extends ConstraintLayout {

    public ImageView icon;
    public TextView description;
    public MaterialButton linkButton, unlinkButton;
    public ProgressBar progressBar;

    public LinkServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added under this view and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_link_service, this, true);

        icon = findViewById(R.id.iv_link_service);
        description = findViewById(R.id.tv_link_service_description);
        linkButton = findViewById(R.id.mbtn_link_service);
        unlinkButton = findViewById(R.id.mbtn_unlink_service);
        progressBar = findViewById(R.id.pb_link_service);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LinkServiceView,
                0, 0);

        try {
            // Attributes are read by positions 0 to 3 of the styleable array: description text,
            // icon resource (falling back to ic_sentiment_gg), vertical icon padding and initial
            // linked state.
            description.setText(a.getString(0));
            icon.setImageResource(a.getResourceId(1, R.drawable.ic_sentiment_gg));
            int iconPadding = a.getDimensionPixelSize(2, 0);
            // The padding value is applied to top and bottom only; horizontal padding is set to
            // zero.
            icon.setPadding(0, iconPadding, 0, iconPadding);
            setLinked(a.getBoolean(3, false));
        } finally {
            // recycle sits in finally so the TypedArray is returned even if one of the setters
            // throws.
            a.recycle();
        }
    }

    public void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public void setOnLinkServiceClickListener(OnClickListener onLinkServiceClickListener) {
        linkButton.setOnClickListener(onLinkServiceClickListener);
    }

    public void setOnUnLinkServiceClickListener(OnClickListener onLinkServiceClickListener) {
        unlinkButton.setOnClickListener(onLinkServiceClickListener);
    }

    /**
     * Buttons become INVISIBLE rather than GONE, so they keep their space and the layout does not
     * shift. Passing false only hides the progress bar and leaves both buttons hidden, so
     * setLinked must follow to show one of them.
     */
    public void setLinking(boolean linking) {
        if (linking) {
            linkButton.setVisibility(INVISIBLE);
            unlinkButton.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    public void setLinked(boolean linked) {
        setLinking(false); // This is just to hide the progress bar if it is still visible.
        // Whichever state is set, only the opposite action's button is shown.
        if (!linked) {
            linkButton.setVisibility(VISIBLE);
            unlinkButton.setVisibility(INVISIBLE);
        } else {
            linkButton.setVisibility(INVISIBLE);
            unlinkButton.setVisibility(VISIBLE);
        }
    }

    public void setLinkError(boolean error) {

    }
}
