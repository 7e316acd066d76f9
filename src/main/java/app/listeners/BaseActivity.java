package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.nortalia.android.R;
import com.nortalia.android.activities.auth.SignInActivity;

import app.data.model.LivestreamSettings;
import app.data.model.UserProfile;
import app.util2.AppUtils;

import appbar.AppBar;

import io.realm.Realm;

/**
 * Base of the signed-in screens. onCreate opens the signed-in user's realm and the app realm and
 * loads the user's profile and the app settings. With nobody signed in it starts the sign-in
 * screen and finishes, so subclasses return from onCreate when isFinishing() is true.
 */
public class BaseActivity extends AppCompatActivity {

    /** The signed-in user's realm; null until onCreate found a signed-in user. */
    public Realm realm;
    /** The app-wide realm holding the app settings (messaging tokens, config and debug flags). */
    public Realm appRealm;
    public FirebaseUser account;
    public UserProfile userProfile;
    /**
     * The same profile under the names that the screens' code reads it by; set together with
     * userProfile and never assigned on their own.
     */
    public UserProfile dataManager, user, session, dataStore, repository, appData, userData, roUser;
    /** The single app settings row of appRealm. */
    public LivestreamSettings settings;
    /** The support action bar once setupToolbar ran; an AppBar hands every call on to it. */
    public AppBar actionBar;
    /** A title that a screen keeps for itself, also when it has no action bar to show it. */
    public CharSequence screenTitle;
    /** Whether setupToolbar shows the up button; a screen that must not be left sets it false. */
    public boolean actionBarHomeEnabled = true;
    /** When set before setupToolbar, the toolbar title is drawn in this typeface. */
    public Typeface toolbarTypeface;
    /** When set before setupToolbar, shown as the toolbar's navigation (up) icon. */
    public Drawable menuIcon;

    /**
     * Pins fontScale to 1.0 like the sign-in screens, so the system text size does not enlarge
     * these layouts.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = FirebaseAuth.getInstance().getCurrentUser();
        if (account == null) {
            startSignIn();
            return;
        }

        realm = AppUtils.getUserRealm(account);
        appRealm = AppUtils.getAdminRealm();
        userProfile = AppUtils.findUserProfile(account, realm);
        dataManager = user = session = dataStore = repository = appData = userData = roUser = userProfile;
        // A signed-in user without a local profile has to go through sign-in again, which
        // creates the profile.
        if (userProfile == null) {
            startSignIn();
            return;
        }
        settings = appRealm.where(LivestreamSettings.class).findFirst();
    }

    /** Starts the sign-in screen as a new task and finishes this one. */
    public void startSignIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Sets the layout's main_toolbar as the action bar, with the up button shown and the
     * activity title as its title. Layouts without a main_toolbar keep the theme's action bar.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = AppBar.of(getSupportActionBar());
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(actionBarHomeEnabled);
            actionBar.setDisplayShowHomeEnabled(actionBarHomeEnabled);
            actionBar.setTitle(getTitle());
            if (menuIcon != null) {
                actionBar.setHomeAsUpIndicator(menuIcon);
            }
        }
        // The title view exists once a title is set, so the typeface is applied last.
        if (toolbar != null && toolbarTypeface != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(toolbarTypeface);
                }
            }
        }
    }

    public void setupToolbar(int titleResId) {
        setTitle(titleResId);
        setupToolbar();
    }

    public void setToolbarTitle(int titleResId) {
        setupToolbar(titleResId);
    }

    public void setScreenTitle(int titleResId) {
        setupToolbar(titleResId);
    }

    public void initToolbar(int titleResId) {
        setupToolbar(titleResId);
    }

    public void setActionBarTitle(int titleResId) {
        setupToolbar(titleResId);
    }

    public void setActionBarTitle(CharSequence title) {
        setTitle(title);
        setupToolbar();
    }

    /** The up button goes back like the back button. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tapping outside a focused field clears its focus, as on the sign-in screens. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AppUtils.clearFocusOnOutsideTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
            realm = null;
        }
        if (appRealm != null) {
            appRealm.close();
            appRealm = null;
        }
    }
}
