/*
 * Screen for linking a Polar account: it inflates its layout and sets the toolbar title once the
 * base setup has run.
 */
package app.listeners;

import android.os.Bundle;

import com.nortalia.android.R;

public class PolarLinkActivity extends BaseActivity {


    public PolarLinkActivity() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base onCreate, no layout or toolbar is
        // set up for a screen that is closing.
        if(isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_link_polar);
        setupToolbar(R.string.g_link_account);
    }
}
