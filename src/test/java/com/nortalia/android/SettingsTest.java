package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.material.textfield.TextInputEditText;
import com.nortalia.android.activities.AboutActivity;
import com.nortalia.android.activities.FitnessActivitySetupActivity;
import com.nortalia.android.activities.ImportActivitiesActivity;
import com.nortalia.android.activities.MassActivity;
import com.nortalia.android.activities.SettingsPreferenceActivity;
import com.nortalia.android.activities.ShoesActivity;
import com.nortalia.android.activities.SubscribeActivity;
import com.nortalia.android.activities.auth.SignInActivity;
import com.nortalia.android.fragments.settings.AccountPreferenceFragment;
import com.nortalia.android.fragments.settings.AppearancePreferenceFragment;
import com.nortalia.android.fragments.settings.DoNotShowAgainPreferenceFragment;
import com.nortalia.android.fragments.settings.ImportPreferenceFragment;
import com.nortalia.android.fragments.settings.LegalAndPoliciesPreferenceFragment;
import com.nortalia.android.fragments.settings.LivestreamPreferenceFragment;
import com.nortalia.android.fragments.settings.LocationSharingPreferenceFragment;
import com.nortalia.android.fragments.settings.NotificationsPreferenceFragment;
import com.nortalia.android.fragments.settings.PersonalInformationPreferenceFragment;
import com.nortalia.android.fragments.settings.PreferencesPreferenceFragment;
import com.nortalia.android.fragments.settings.PrivacyPreferenceFragment;
import com.nortalia.android.fragments.settings.SubscriptionsPreferenceFragment;
import com.nortalia.android.fragments.settings.TextToSpeechPreferenceFragment;
import com.nortalia.android.fragments.settings.UnitsPreferenceFragment;

import app.countrypicker.CountryPickerDialog;
import app.ui.dialog.HeightPickerDialogFragment;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every settings screen: a value changed on it is stored and then used where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsPreferenceActivity settings;

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragmentCompat current() {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
    }

    private static Preference entry(PreferenceGroup group, String fragment) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (fragment.equals(preference.getFragment())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = entry((PreferenceGroup) preference, fragment);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens Settings and taps the entry that leads to this screen. */
    @SuppressWarnings("unchecked")
    private <T extends PreferenceFragmentCompat> T open(Class<T> screen) {
        settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        idle();
        entry(current().getPreferenceScreen(), screen.getName()).performClick();
        idle();
        assertTrue(screen.isInstance(current()));
        return (T) current();
    }

    /** What the list dialog does when an entry is picked. */
    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private <T extends Preference> T find(int keyRes) {
        return current().findPreference(settings.getString(keyRes));
    }

    private static UserProfile profile() {
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        return AppUtils.findUserProfile(FirebaseAuth.getInstance().getCurrentUser(), realm);
    }

    @Test
    public void unitsInMilesShowOnTheShoesScreen() {
        MainScreenTest.signIn();
        open(UnitsPreferenceFragment.class);
        ListPreference distance = find(R.string.preference_key_unit_distance);
        choose(distance, "2");
        assertEquals(settings.getString(R.string.fullname_unit_distance_miles), distance.getSummary().toString());
        assertEquals(2L, profile().getSettings().getUnitDistance());

        ShoesActivity shoes = Robolectric.buildActivity(ShoesActivity.class).setup().get();
        assertEquals("310", shoes.lifespanInput.getText().toString());
        assertTrue(shoes.lifespanLayout.getHint().toString().contains(shoes.getString(R.string.unit_distance_miles)));
    }

    @Test
    public void personalInformationStoresGenderCountryAndHeight() {
        UserProfile signedIn = MainScreenTest.signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        signedIn.setBirthdate(631152000000L);
        realm.commitTransaction();
        open(PersonalInformationPreferenceFragment.class);
        assertEquals("1/1/90", find(R.string.preference_key_account_birthdate).getSummary().toString());

        choose(find(R.string.preference_key_account_gender), "2");
        assertEquals(2L, profile().getGender());
        assertEquals(settings.getString(R.string.g_female), find(R.string.preference_key_account_gender).getSummary().toString());

        find(R.string.preference_key_account_country).performClick();
        idle();
        CountryPickerDialog picker = (CountryPickerDialog) settings.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        picker.searchField.setText("Czech");
        picker.listView.performItemClick(null, 0, 0);
        idle();
        assertEquals("CZ", profile().getCountry());
        assertEquals(new java.util.Locale("", "CZ").getDisplayCountry(), find(R.string.preference_key_account_country).getSummary().toString());

        find(R.string.preference_key_account_heigth).performClick();
        idle();
        HeightPickerDialogFragment height = (HeightPickerDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("TAG_HEIGHT_PICKER");
        height.cmPicker.setValue(182);
        ((AlertDialog) height.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(182.0, profile().getHeightCm(), 1e-9);
        assertEquals("182.0 " + settings.getString(R.string.unit_height_cm), find(R.string.preference_key_account_heigth).getSummary().toString());
        // In feet, 182 cm rounds to 71.65 in: the twelfth inch carries into the feet.
        realm.beginTransaction();
        profile().getSettings().setHeightUnit(2L);
        realm.commitTransaction();
        open(PersonalInformationPreferenceFragment.class);
        assertEquals("6 " + settings.getString(R.string.unit_height_feet) + " 0 " + settings.getString(R.string.unit_height_inches),
                find(R.string.preference_key_account_heigth).getSummary().toString());

        find(R.string.preference_key_account_mass).performClick();
        assertEquals(MassActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyDisplayNameIsRefused() {
        UserProfile signedIn = MainScreenTest.signIn();
        Realm realm = AppUtils.getUserRealm(FirebaseAuth.getInstance().getCurrentUser());
        realm.beginTransaction();
        signedIn.setBirthdate(631152000000L);
        signedIn.setDisplayName("Ada");
        realm.commitTransaction();
        open(PersonalInformationPreferenceFragment.class);
        EditTextPreference name = find(R.string.preference_key_account_display_name);
        assertFalse(name.callChangeListener(""));
        assertEquals("Ada", name.getSummary().toString());
        assertTrue(name.callChangeListener("Ada Lovelace"));
        name.setText("Ada Lovelace");
        assertEquals("Ada Lovelace", profile().getDisplayName());
    }

    @Test
    public void signOutReturnsToSignIn() {
        MainScreenTest.signIn();
        ActivityController<SettingsPreferenceActivity> controller = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup();
        settings = controller.get();
        idle();
        find(R.string.preference_key_sign_out).performClick();
        // The user leaves the screen before sign-out ends.
        controller.pause().stop().destroy();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    private AlertDialog accountDialog() {
        open(AccountPreferenceFragment.class);
        find(R.string.preference_key_deactivation_and_deletion).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteRequestNeedsTheEmailThenClearsDataAndSignsOut() {
        UserProfile signedIn = MainScreenTest.signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AlertDialog dialog = accountDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_delete_account)).setChecked(true);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((TextInputEditText) dialog.findViewById(R.id.tiet_confirm_delete)).setText(signedIn.getEmail());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        DocumentSnapshot admin = FirebaseFirestore.getInstance().collection("usersAdmin").document(uid).get().getResult();
        assertNotNull(admin.get("deleteRequestedAt"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disablingTheAccountSignsOut() {
        MainScreenTest.signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AlertDialog dialog = accountDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        DocumentSnapshot admin = FirebaseFirestore.getInstance().collection("usersAdmin").document(uid).get().getResult();
        assertEquals(Boolean.TRUE, admin.get("isDisabled"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitWithoutSavingTickedAwayLeavesShoesWithoutAsking() {
        MainScreenTest.signIn();
        open(DoNotShowAgainPreferenceFragment.class);
        CheckBoxPreference quit = find(R.string.preference_key_do_not_show_again_quit_without_saving);
        quit.performClick();
        assertTrue(profile().getSettings().isDoNotShowAgainQuitWithoutSaving());

        ShoesActivity shoes = Robolectric.buildActivity(ShoesActivity.class).setup().get();
        shoes.nameInput.setText("Changed");
        int shown = ShadowDialog.getShownDialogs().size();
        shoes.onBackPressed();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(shoes.isFinishing());
    }

    @Test
    public void importEntryOpensTheImportScreen() {
        MainScreenTest.signIn();
        open(ImportPreferenceFragment.class);
        find(R.string.preference_key_import_strava).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImportActivitiesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ImportActivitiesActivity.EXTRA_IMPORT_TYPE_KEY, 0));
    }

    @Test
    public void legalEntriesOpenAboutAndTheLicenceList() {
        MainScreenTest.signIn();
        open(LegalAndPoliciesPreferenceFragment.class);
        find(R.string.preference_key_credits).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(OssLicensesMenuActivity.class, started).setup();
        find(R.string.preference_key_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        find(R.string.preference_key_terms_of_service).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https", terms.getData().getScheme());
        assertEquals(settings.getString(R.string.host), terms.getData().getHost());
    }

    @Test
    public void releaseNotesShowEachNoteOfAReleaseInItsOwnRow() {
        MainScreenTest.signIn();
        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", 61L);
        version.put("versionName", "6.1");
        version.put("timestamp", 1700000000000L);
        version.put("releaseNotes", List.of(Map.of("type", "feature", "note", "Ghost races"),
                Map.of("type", "fixed", "note", "Pauses are kept")));
        FirebaseFirestore.getInstance().collection("apps").document("android")
                .set(Collections.singletonMap("versions", List.of(version)));
        settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        idle();
        find(R.string.preference_key_release_notes).performClick();
        idle();
        List<String> texts = new ArrayList<>();
        StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        FirebaseFirestore.getInstance().collection("apps").document("android").delete();
        idle();
        assertTrue(texts.toString(), texts.containsAll(List.of("6.1", settings.getString(R.string.release_note_type_feature),
                "Ghost races", settings.getString(R.string.release_note_type_fixed), "Pauses are kept")));
        assertFalse(texts.toString(), texts.contains("Note type"));

        // Another screen opens before the notes are read: it stays, with no notes over it.
        ShadowDialog.getLatestDialog().dismiss();
        find(R.string.preference_key_release_notes).performClick();
        entry(current().getPreferenceScreen(), AccountPreferenceFragment.class.getName()).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertTrue(current() instanceof AccountPreferenceFragment);
    }

    /** Opens Settings > Activity setup, then its entry for this screen. */
    @SuppressWarnings("unchecked")
    private <T extends PreferenceFragmentCompat> T openFromActivitySetup(Class<T> screen) {
        settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        idle();
        find(R.string.preference_key_activity_setup).performClick();
        Intent setupIntent = shadowOf(settings).getNextStartedActivity();
        FitnessActivitySetupActivity setup = Robolectric.buildActivity(FitnessActivitySetupActivity.class, setupIntent).setup().get();
        idle();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) setup.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
        entry(root.getPreferenceScreen(), screen.getName()).performClick();
        idle();
        return (T) setup.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
    }

    @Test
    public void livestreamSwitchEnablesTheStreamUrl() {
        MainScreenTest.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivestreamPreferenceFragment livestream = openFromActivitySetup(LivestreamPreferenceFragment.class);
        Preference url = livestream.findPreference(livestream.getString(R.string.preference_key_livestream_url));
        assertFalse(url.isEnabled());
        ((SwitchPreferenceCompat) livestream.findPreference(livestream.getString(R.string.preference_key_livestream))).performClick();
        assertTrue(url.isEnabled());
        assertTrue(profile().getSettings().isLivestream());
    }

    @Test
    public void locationSharingSwitchIsStored() {
        MainScreenTest.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationSharingPreferenceFragment sharing = openFromActivitySetup(LocationSharingPreferenceFragment.class);
        ((SwitchPreferenceCompat) sharing.findPreference(sharing.getString(R.string.preference_key_location_sharing))).performClick();
        assertTrue(profile().getSettings().isLocationSharing());
        assertTrue(sharing.findPreference(sharing.getString(R.string.preference_key_location_sharing_share_link)).isEnabled());
    }

    @Test
    public void untickedFriendRequestNotificationsAreStored() {
        MainScreenTest.signIn();
        open(NotificationsPreferenceFragment.class);
        CheckBoxPreference friendRequests = find(R.string.preference_key_notifications_friend_request);
        assertTrue(friendRequests.isChecked());
        friendRequests.performClick();
        assertFalse(profile().getSettings().getNotifications().contains(1L));
    }

    @Test
    public void dataSaverIsStored() {
        MainScreenTest.signIn();
        open(PreferencesPreferenceFragment.class);
        ((SwitchPreferenceCompat) find(R.string.preference_key_data_saver)).performClick();
        assertTrue(profile().getSettings().isDataSaver());
    }

    @Test
    public void privateActivitiesMakeTheirMapPrivate() {
        MainScreenTest.signIn();
        open(PrivacyPreferenceFragment.class);
        choose(find(R.string.preference_key_privacy_activities), "-1");
        assertEquals(-1L, profile().getSettings().getActivitiesPrivacy());
        assertEquals(-1L, profile().getSettings().getActivitiesMapPrivacy());
        assertEquals(settings.getString(R.string.privacy_private),
                find(R.string.preference_key_privacy_activities_map).getSummary().toString());
    }

    @Test
    public void subscriptionEntriesOpenTheSubscribeAndStorePages() {
        MainScreenTest.signIn();
        SubscriptionsPreferenceFragment subscriptions = open(SubscriptionsPreferenceFragment.class);
        subscriptions.getPreferenceScreen().getPreference(0).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        subscriptions.getPreferenceScreen().getPreference(1).performClick();
        Intent manage = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals(settings.getString(R.string.settings_url_manage_subscriptions), manage.getDataString());
    }

    @Test
    public void voiceTimeTriggerIsStored() {
        MainScreenTest.signIn();
        open(TextToSpeechPreferenceFragment.class);
        ListPreference time = find(R.string.preference_key_tts_time_trigger);
        choose(time, "300");
        assertEquals(300L, profile().getSettings().getTtsTimeTrigger());
    }

    @Test
    public void darkThemeIsStoredAndApplied() {
        MainScreenTest.signIn();
        open(PreferencesPreferenceFragment.class);
        find(R.string.preference_key_appearance).performClick();
        idle();
        AppearancePreferenceFragment appearance = (AppearancePreferenceFragment) current();
        choose(appearance.findPreference(appearance.getString(R.string.preference_key_appearance_theme)), "2");
        assertEquals(2L, profile().getSettings().getAppearanceTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
