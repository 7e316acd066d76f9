/*
 * Robolectric tests that walk the account screens as a user would: each test builds an activity,
 * types into its fields, clicks a view, then calls idle() so the work queued on the main looper
 * finishes before anything is checked. Each next screen is found through the intent the current
 * one started and is then built from that intent. Results are read from the FirebaseAuth instance,
 * its outbox, toasts, dialogs and field errors. setUp and tearDown keep the state that tests share
 * (who is signed in, and the provider system properties) from carrying over from one test to the
 * next. account() has to run before signIn(), because signing in needs an existing account.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.ChangePasswordActivity;
import com.nortalia.android.activities.LinkAuthProvidersActivity;
import com.nortalia.android.activities.SettingsPreferenceActivity;
import com.nortalia.android.activities.auth.EditEmailActivity;
import com.nortalia.android.activities.auth.ForgotPasswordActivity;
import com.nortalia.android.activities.auth.SignInActivity;
import com.nortalia.android.activities.auth.SignUpActivity;
import com.nortalia.android.activities.auth.VerifyEmailActivity;
import com.nortalia.android.fragments.settings.AccountPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Forgot password, edit email, change password, Google/Facebook sign-in and linked providers. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Password for every account that account() makes; two tests sign in with it again afterwards
     * to show whether a password change took effect.
     */
    private static final String PASSWORD = "secret1";
    private String email;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        // nanoTime gives each test its own address, so the "other." and "new." addresses built
        // from it also differ from test to test.
        email = "u" + System.nanoTime() + "@example.com";
    }

    @After
    public void tearDown() {
        // The sign-in flows take the Google or Facebook account from these properties; clearing
        // them stops a later test from picking up this test's account.
        System.clearProperty("nortalia.google.email");
        System.clearProperty("nortalia.facebook.user_id");
        System.clearProperty("nortalia.facebook.email");
        // Sign out everywhere, so later tests start from a device where nobody is signed in.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the screens' callbacks
        // complete; an assertion made straight after a click without this would see the state from
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An email account that the server already holds a profile for, signed out. */
    private FirebaseUser account(String mail) {
        FirebaseUser user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, PASSWORD).getResult().getUser();
        // The usersAdmin document is the server profile: an account that has one goes to
        // VerifyEmailActivity on sign-in, while the Google and Facebook tests show that a new
        // account without one goes to SignUpActivity.
        FirebaseFirestore.getInstance().collection("usersAdmin").document(user.getUid())
                .set(Collections.singletonMap("email", mail));
        // Lets the profile write finish while the user is still signed in, before signing out.
        idle();
        FirebaseAuth.getInstance().signOut();
        return user;
    }

    private SignInActivity signInScreen() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        return signIn;
    }

    /** Signs in on the sign-in screen and returns the screen it routes to. */
    private Intent signIn(String mail, String password) {
        SignInActivity signIn = signInScreen();
        signIn.emailField.setText(mail);
        signIn.passwordField.setText(password);
        signIn.signInButton.performClick();
        idle();
        // This is null if the screen started nothing; callers read getComponent on it straight
        // away, so a sign-in that goes nowhere fails with an exception.
        return shadowOf(signIn).getNextStartedActivity();
    }

    /** Opens Settings > Account and taps the preference with this key; returns the started intent. */
    private Intent fromAccountSettings(int keyRes) {
        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        idle();
        // Settings shows its root preference fragment in fl_settings_preference; the top-level
        // entries may be groups, so the loops look one level down for the entry whose fragment is
        // AccountPreferenceFragment and click it.
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_settings_preference);
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference top = root.getPreferenceScreen().getPreference(i);
            // The instanceof test sits in the loop condition, so an entry that is not a group
            // skips the inner loop.
            for (int j = 0; top instanceof PreferenceGroup && j < ((PreferenceGroup) top).getPreferenceCount(); j++) {
                Preference preference = ((PreferenceGroup) top).getPreference(j);
                if (AccountPreferenceFragment.class.getName().equals(preference.getFragment())) {
                    preference.performClick();
                }
            }
        }
        idle();
        // After idle() the same container should hold the account fragment; the assertion fails if
        // clicking the entry did not open it.
        Fragment account = settings.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
        assertTrue(account instanceof AccountPreferenceFragment);
        ((PreferenceFragmentCompat) account).findPreference(settings.getString(keyRes)).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        account(email);
        SignInActivity signIn = signInScreen();
        signIn.forgotPasswordView.performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        forgot.emailInput.setText(email);
        forgot.submitButton.performClick();
        idle();
        // A sent reset mail is recorded in the outbox as "passwordReset " followed by the address.
        assertTrue(FirebaseAuth.getOutbox().contains("passwordReset " + email));
        assertEquals(forgot.getString(R.string.g_msg_confirmation_forgot_password_email_sent), ShadowToast.getTextOfLatestToast());
        // The submit button must be usable again after the mail is sent.
        assertTrue(forgot.submitButton.isEnabled());
    }

    @Test
    public void editEmailFromVerifyEmailChangesTheAccountEmail() {
        FirebaseUser user = account(email);
        Intent next = signIn(email, PASSWORD);
        // A fresh email account has not verified its address, so signing in stops at
        // VerifyEmailActivity; the edit-email menu item is reached from there.
        assertEquals(VerifyEmailActivity.class.getName(), next.getComponent().getClassName());
        VerifyEmailActivity verify = Robolectric.buildActivity(VerifyEmailActivity.class, next).setup().get();
        assertTrue(shadowOf(verify).clickMenuItem(R.id.action_edit_email));
        next = shadowOf(verify).getNextStartedActivity();
        assertEquals(EditEmailActivity.class.getName(), next.getComponent().getClassName());

        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class, next).setup().get();
        String newEmail = "new." + email;
        edit.emailInput.setText(newEmail);
        edit.editButton.performClick();
        idle();
        // assertSame shows that the same user object now answers to the new address; the next line
        // checks that the old address finds no one.
        assertSame(user, FirebaseAuth.findUserByEmail(newEmail));
        assertNull(FirebaseAuth.findUserByEmail(email));
        // The activity's session must hold the new address as well as the auth user.
        assertEquals(newEmail, edit.session.getEmail());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changePasswordThenSignInWithTheNewOne() {
        account(email);
        signIn(email, PASSWORD);
        Intent next = fromAccountSettings(R.string.preference_key_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        idle();
        change.binding.tietOldPassword.setText(PASSWORD);
        change.binding.tietNewPassword.setText("better2");
        change.binding.tietNewPasswordConfirm.setText("better2");
        change.binding.mbtnChangePasswordFromPassword.performClick();
        idle();
        // After a successful change the button stays disabled; the wrong-password test below
        // checks that it is enabled again after a failure.
        assertFalse(change.binding.mbtnChangePasswordFromPassword.isEnabled());

        FirebaseAuth.getInstance().signOut();
        // Signing in again with "better2" reaches VerifyEmailActivity, which proves the new
        // password is in force.
        assertEquals(VerifyEmailActivity.class.getName(), signIn(email, "better2").getComponent().getClassName());
    }

    @Test
    public void googleSignInUsesTheAccountFromTheSetting() {
        System.setProperty("nortalia.google.email", email);
        SignInActivity signIn = signInScreen();
        signIn.googleButton.performClick();
        // The Google button starts an activity for a result; answering it with RESULT_OK and an
        // empty intent completes the sign-in, with the address taken from the property.
        Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent());
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        // The Google account comes back with a verified email, unlike the password accounts, which
        // stop at VerifyEmailActivity.
        assertTrue(user.isEmailVerified());
        // A new account has no server profile yet, so it goes on to finish signing up.
        assertEquals(SignUpActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookSignInUsesTheAccountFromTheSetting() {
        // This test uses Facebook id fb42 and the existing-account test uses fb43, so the two
        // Facebook identities differ.
        System.setProperty("nortalia.facebook.user_id", "fb42");
        System.setProperty("nortalia.facebook.email", email);
        SignInActivity signIn = signInScreen();
        signIn.facebookButton.performClick();
        Intent facebook = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(SignUpActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkThenUnlinkGoogle() {
        account(email);
        signIn(email, PASSWORD);
        // The property is set before the link screen opens, so the Google link flow uses this same
        // address.
        System.setProperty("nortalia.google.email", email);
        Intent next = fromAccountSettings(R.string.preference_key_authentification_providers);
        assertEquals(LinkAuthProvidersActivity.class.getName(), next.getComponent().getClassName());

        LinkAuthProvidersActivity links = Robolectric.buildActivity(LinkAuthProvidersActivity.class, next).setup().get();
        idle();
        MaterialButton google = googleRowButton(links);
        assertEquals(links.getString(R.string.g_link), google.getText().toString());
        google.performClick();
        idle();
        Intent signIn = shadowOf(links).getNextStartedActivityForResult().intent;
        shadowOf(links).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        // Two providers after linking: the password sign-in plus Google; after unlinking, the
        // count below drops back to one.
        assertEquals(2, FirebaseAuth.getInstance().getCurrentUser().getProviderData().size());
        google = googleRowButton(links);
        assertEquals(links.getString(R.string.g_unlink), google.getText().toString());

        google.performClick();
        idle();
        assertEquals(1, FirebaseAuth.getInstance().getCurrentUser().getProviderData().size());
        assertEquals(links.getString(R.string.g_link), googleRowButton(links).getText().toString());
    }

    @Test
    public void changePasswordWithAWrongOldPasswordKeepsThePassword() {
        account(email);
        signIn(email, PASSWORD);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        idle();
        change.binding.tietOldPassword.setText("wrong1");
        change.binding.tietNewPassword.setText("better2");
        change.binding.tietNewPasswordConfirm.setText("better2");
        change.binding.mbtnChangePasswordFromPassword.performClick();
        idle();
        // A wrong old password shows an error on the old-password field and enables the button
        // again; signing in afterwards with the original password shows it was kept.
        assertEquals(change.getString(R.string.validation_invalid_password), change.binding.tilOldPassword.getError().toString());
        assertTrue(change.binding.mbtnChangePasswordFromPassword.isEnabled());
        FirebaseAuth.getInstance().signOut();
        assertEquals(VerifyEmailActivity.class.getName(), signIn(email, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void editEmailRefusesAnEmailInUse() {
        String other = "other." + email;
        account(other);
        account(email);
        signIn(email, PASSWORD);
        EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        edit.emailInput.setText(other);
        edit.editButton.performClick();
        idle();
        // A taken address shows an error on the email layout, leaves the current address unchanged
        // and keeps the screen open.
        assertEquals(edit.getString(R.string.validation_email_already_in_use), edit.emailLayout.getError().toString());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void facebookSignInToAnEmailAccountShowsWhichAccountExists() {
        account(email);
        System.setProperty("nortalia.facebook.user_id", "fb43");
        System.setProperty("nortalia.facebook.email", email);
        SignInActivity signIn = signInScreen();
        signIn.facebookButton.performClick();
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        // Nobody is signed in; the dialog names the existing account's email through the formatted
        // string.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(signIn.getString(R.string.g_msg_sign_in_account_exists_with_different_credential, email),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSoleGoogleProviderCannotBeUnlinked() {
        System.setProperty("nortalia.google.email", email);
        SignInActivity signIn = signInScreen();
        signIn.googleButton.performClick();
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        LinkAuthProvidersActivity links = Robolectric.buildActivity(LinkAuthProvidersActivity.class).setup().get();
        idle();
        // Row 0 is the Google row; as the only provider it shows Unlink but is disabled, while row
        // 1 stays enabled.
        MaterialButton google = (MaterialButton) row(links, 0).findViewById(R.id.mbtn_link_account);
        assertEquals(links.getString(R.string.g_unlink), google.getText().toString());
        assertFalse(google.isEnabled());
        assertTrue(((MaterialButton) row(links, 1).findViewById(R.id.mbtn_link_account)).isEnabled());
    }

    private static android.view.View row(LinkAuthProvidersActivity links, int position) {
        RecyclerView list = links.linksList;
        // RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null for these rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MaterialButton googleRowButton(LinkAuthProvidersActivity links) {
        android.view.View row = row(links, 0);
        // Checks that row 0 really is the Google row, by its label, before its button is returned.
        assertEquals(links.getString(R.string.g_msg_link_google_account),
                ((TextView) row.findViewById(R.id.tv_link_account)).getText().toString());
        MaterialButton button = row.findViewById(R.id.mbtn_link_account);
        // Requires a visible, enabled button, so aSoleGoogleProviderCannotBeUnlinked reads its
        // disabled button through row() instead.
        assertTrue(button.isShown() && button.isEnabled());
        return button;
    }
}
