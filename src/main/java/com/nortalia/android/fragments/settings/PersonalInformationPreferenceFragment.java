/*
 * Builds the personal information screen and writes edits to the UserProfile held by the hosting
 * BaseActivity. onCreatePreferences finishes the activity unless it is a BaseActivity with both a
 * Realm and a user. Otherwise it fills each summary from the user and attaches a handler to each
 * field: a display-name check against a remotely configured pattern, a country picker, a birthdate
 * picker, a gender list, a link to MassActivity and a height picker. The country, birthdate and
 * height handlers change the user between calls to realm.a() and realm.i(), then refresh the
 * summary through the format methods. onResume rebuilds the mass summary, since mass is edited in
 * another activity.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;
import com.nortalia.android.activities.MassActivity;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import io.realm.Realm;

import app.listeners.BaseActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.countrypicker.CountryCode;
import app.countrypicker.CountryPickerDialog;
import app.countrypicker.OnCountrySelectedListener;
import app.ui.dialog.HeightPickerDialogFragment;
import app.data.model.Checkpoint;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public class PersonalInformationPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Both fields come from the hosting BaseActivity in onCreatePreferences; every handler and
     * format method below relies on them being non-null.
     */
    public Realm realm;
    public UserProfile user;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_personal_information);

        // Get pattern for user's display name
        final String displayNamePattern = FirebaseRemoteConfig.getInstance().getString("regex_display_name");

        Activity activity = this.getActivity();
        // Any other host, or one without a Realm or user, is finished and no handlers are
        // attached.
        if (!(activity instanceof BaseActivity)) {
            activity.finish();
            return;
        }
        this.realm = ((BaseActivity) activity).getRealm();
        this.user = ((BaseActivity) activity).userProfile;

        if (this.realm == null || this.user == null) {
            activity.finish();
            return;
        }

        // Backs the screen with a PreferenceStore, so values such as gender are read and saved
        // through it rather than the default shared preferences.
        final PreferenceStore preferences = new PreferenceStore(this.getContext());
        this.getPreferenceManager().setPreferenceDataStore(preferences);

        // Alter email pref
        final Preference emailPreference = findPreference(this.getString(R.string.preference_key_account_email));
        emailPreference.setSummary(this.user.getEmail());
        // The email is shown but cannot be edited.
        emailPreference.setEnabled(false);

        // Alter display name pref
        final EditTextPreference displayNamePreference = (EditTextPreference) findPreference(this.getString(R.string.preference_key_account_display_name));
        displayNamePreference.setSummary(this.user.getDisplayName());
        displayNamePreference.setText(this.user.getDisplayName());
        displayNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String displayname = (String) newValue;
                // String.matches needs the whole name to fit the pattern. Returning false rejects
                // the edit, so the text and summary keep the old name.
                if (!displayname.matches(displayNamePattern)) {
                    return false;
                }
                preference.setSummary(displayname);
                return true;
            }
        });

        // Alter country pref
        final Preference countryPreference = findPreference(this.getString(R.string.preference_key_account_country));
        if (this.user.getCountry() != null) {
            // The user stores an ISO region code. A Locale with an empty language and that region
            // gives the country's display name, for example "FR" gives France under an English
            // default locale.
            countryPreference.setSummary(new Locale("", this.user.getCountry()).getDisplayCountry());
        }
        countryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String titleCountry = PersonalInformationPreferenceFragment.this.getString(R.string.g_select_country);
                final CountryPickerDialog picker = new CountryPickerDialog();
                Bundle args = new Bundle();
                // The picker's title is passed in its arguments under the key dialogTitle.
                args.putString("dialogTitle", titleCountry);
                picker.setArguments(args);

                picker.setCountries(CountryCode.getAll());

                picker.listener = new OnCountrySelectedListener() {
                    @Override
                    public void onCountrySelected(String countryName, String isoCode, String dialCode, int flagDrawableResID) {
                        // The summary shows the picker's country name, while the user stores only
                        // the ISO code.
                        countryPreference.setSummary(countryName);

                        PersonalInformationPreferenceFragment.this.realm.a();
                        PersonalInformationPreferenceFragment.this.user.setCountryCode(isoCode);
                        PersonalInformationPreferenceFragment.this.realm.i();

                        picker.dismiss();
                    }
                };
                picker.show(PersonalInformationPreferenceFragment.this.getFragmentManager(), "COUNTRY_PICKER");

                return false;
            }
        });

        // Alter birthdate pref
        final Preference birthdatePreference = findPreference(this.getString(R.string.preference_key_account_birthdate));
        // The birthdate is stored as epoch milliseconds and formatted by formatBirthdate.
        birthdatePreference.setSummary(this.formatBirthdate(this.user.getBirthdate()));
        birthdatePreference.setOnPreferenceClickListener(new BirthdatePickerListener(this, birthdatePreference));

        // Alter gender pref
        final String genderPrefKey = this.getString(R.string.preference_key_account_gender);
        final ListPreference genderPreference = (ListPreference) findPreference(genderPrefKey);
        // Set values
        final CharSequence[] genderValues = {
                String.valueOf(1),
                String.valueOf(2),
                String.valueOf(3)
        };
        // Labels line up with genderValues by index, so value 1 maps to labels[0], 2 to labels[1]
        // and 3 to labels[2].
        final CharSequence[] genderLabels = {
                getString(R.string.g_male),
                getString(R.string.g_female),
                getString(R.string.g_other)
        };
        // Set preference values
        genderPreference.setValue(preferences.getString(genderPrefKey, String.valueOf(0)));

        genderPreference.setEntries(genderLabels);
        genderPreference.setEntryValues(genderValues);

        // A gender of 0 or less leaves the summary from the XML. Gender 2 gives index 1, which is
        // the female label.
        if (this.user.getGender() - 1 >= 0) {
            genderPreference.setSummary(genderLabels[(int) this.user.getGender() - 1]);
        }
        genderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turns the chosen string back into a label index. Only the summary is updated
                // here; returning true lets the preference save the value through the data store.
                int genderId = Integer.valueOf((String) newValue) - 1;
                if (genderId >= 0) {
                    genderPreference.setSummary(genderLabels[genderId]);
                }
                return true;
            }
        });

        // Setup mass pref
        final Preference massPreference = findPreference(this.getString(R.string.preference_key_account_mass));
        // Mass is changed in MassActivity; this summary is rebuilt in onResume when the user comes
        // back.
        massPreference.setSummary(this.formatMass());
        massPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PersonalInformationPreferenceFragment.this.getContext(), MassActivity.class);
                PersonalInformationPreferenceFragment.this.startActivity(intent);
                return false;
            }
        });

        // Setup height pref
        final Preference heightPreference = findPreference(this.getString(R.string.preference_key_account_heigth));
        heightPreference.setSummary(this.formatHeight());
        heightPreference.setOnPreferenceClickListener(new HeightPickerListener(this, heightPreference));
    }

    /**
     * Treats the value as epoch milliseconds and formats it in UTC with the US short date style,
     * so the day shown does not move with the device time zone. For example, 0 gives 1/1/70.
     */
    public final String formatBirthdate(long birthdate) {
        Instant instant = Instant.ofEpochMilli(birthdate);

        return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                .withLocale(Locale.US).withZone(ZoneId.of("UTC"))
                .format(instant);
    }

    /**
     * Height is stored in centimetres. Unit 1 shows the stored value in cm. Unit 2 splits it into
     * whole feet of 30.48 cm and rounded inches of 2.54 cm. Any other unit returns an empty
     * string. For example, 180 cm gives 5 feet, and the remaining 27.6 cm gives 10.87 inches,
     * shown as 5 feet 11 inches.
     */
    public final String formatHeight() {
        String heightValue = "";
        if (this.user.getSettings().getHeightUnit() == 1L) {
            heightValue = String.valueOf(this.user.getHeightCm()) + " " + this.getString(R.string.unit_height_cm);
        } else if (this.user.getSettings().getHeightUnit() == 2L) {
            int feet = (int) (this.user.getHeightCm() / 30.48);
            int inches = (int) AppUtils.roundTo((this.user.getHeightCm() - feet * 30.48) / 2.54, 0);
            // Rounding can reach 12 inches. For example, 182.8 cm gives 5 feet plus 11.97 inches,
            // rounded to 12, which is carried to 6 feet 0 inches.
            if (inches >= 12) {
                feet++;
                inches = 0;
            }
            heightValue = String.valueOf(feet) + " " + this.getString(R.string.unit_height_feet) + " " + String.valueOf(inches) + " " + this.getString(R.string.unit_height_inches);
        }
        return heightValue;
    }

    /**
     * Returns an empty string when the user has no checkpoints or the mass unit is neither 1 nor
     * 2.
     */
    public final String formatMass() {
        String massText = "";
        if (!user.getCheckpoints().isEmpty()) {
            // Latest checkpoint first
            Checkpoint checkpoint = (Checkpoint) this.user.getCheckpoints().sort("timestamp", io.realm.Sort.DESCENDING).get(0);

            // Unit 1 prints the latest checkpoint's getDistance value to one decimal in kilograms.
            // Unit 2 multiplies it by 2.2046226 first, so 70 becomes 154.3 pounds.
            if (this.user.getSettings().getMassUnit() == 1L) {
                double mass = checkpoint.getDistance();
                massText = String.format(Locale.US, "%.1f", mass) + " " + this.getString(R.string.unit_mass_kilograms);
            } else if (user.getSettings().getMassUnit() == 2L) {
                double mass = AppUtils.roundTo(checkpoint.getDistance() * 2.2046226, 1);
                massText = String.format(Locale.US, "%.1f", mass) + " " + this.getString(R.string.unit_mass_pounds);
            }
        }
        return massText;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show title
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.preference_title_personal_information);
        // Update mass pref
        final Preference massPreference = findPreference(this.getString(R.string.preference_key_account_mass));
        // Rebuilt on every resume, which picks up a change made in MassActivity.
        massPreference.setSummary(PersonalInformationPreferenceFragment.this.formatMass());
    }

    /**
     * Click handler for the height preference. It works out the picker's starting values from the
     * stored height and unit, then opens HeightPickerDialogFragment with a HeightValueListener
     * that writes the result back.
     */
    public static class HeightPickerListener implements Preference.OnPreferenceClickListener {

        private final PersonalInformationPreferenceFragment fragment;
        private final Preference preference;

        HeightPickerListener(PersonalInformationPreferenceFragment fragment, Preference preference) {
            this.fragment = fragment;
            this.preference = preference;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            int initialFirstValue = 0;
            int initialSecondValue = 0;

            // Uses the same split and carry as formatHeight, so the dialog opens at the values the
            // summary shows. For an unknown unit both values start at 0.
            if (fragment.user.getSettings().getHeightUnit() == 1L) {
                initialFirstValue = (int) fragment.user.getHeightCm();
            } else if (fragment.user.getSettings().getHeightUnit() == 2L) {
                initialFirstValue = (int) (fragment.user.getHeightCm() / 30.48);
                initialSecondValue = (int) AppUtils.roundTo((fragment.user.getHeightCm() - initialFirstValue * 30.48) / 2.54, 0);
                if (initialSecondValue >= 12) {
                    initialFirstValue++;
                    initialSecondValue = 0;
                }
            }

            HeightValueListener listener = new HeightValueListener(this);
            long unit = fragment.user.getSettings().getHeightUnit();
            HeightPickerDialogFragment dialog = new HeightPickerDialogFragment();
            dialog.listener = listener;
            dialog.unit = unit;
            dialog.initialFirst = initialFirstValue;
            dialog.initialSecond = initialSecondValue;

            dialog.show(fragment.getFragmentManager(), "TAG_HEIGHT_PICKER");
            return false;
        }

        /**
         * Receives the dialog's result and reaches the fragment and preference through the
         * enclosing HeightPickerListener.
         */
        private static class HeightValueListener implements HeightPickerDialogFragment.HeightListener {

            private final HeightPickerListener picker;

            private HeightValueListener(HeightPickerListener picker) {
                this.picker = picker;
            }

            @Override
            public void onHeightSelected(long unit, int first, int second) {
                this.picker.fragment.realm.a();
                // The chosen unit is saved along with the height, so the later formatHeight call
                // shows the new unit.
                this.picker.fragment.user.getSettings().setHeightUnit(unit);
                if (unit == 1L) {
                    this.picker.fragment.user.setHeightCm(first);
                } else if (unit == 2L) {
                    // Convert feet into CM
                    double height = (second * 2.54) + (first * 30.48);
                    // For example, 5 feet 11 inches gives 11 × 2.54 + 5 × 30.48 = 180.34 cm. For a
                    // unit other than 1 or 2, only the unit is changed.
                    this.picker.fragment.user.setHeightCm(height);
                }
                this.picker.fragment.realm.i();

                this.picker.preference.setSummary(this.picker.fragment.formatHeight());
            }
        }
    }

    /**
     * Click handler for the birthdate preference. It opens a MaterialDatePicker that does not
     * allow dates after now and saves the picked date when the user confirms.
     */
    public static class BirthdatePickerListener implements Preference.OnPreferenceClickListener {

        private final PersonalInformationPreferenceFragment fragment;
        private final Preference preference;

        BirthdatePickerListener(PersonalInformationPreferenceFragment fragment, Preference preference) {
            this.fragment = fragment;
            this.preference = preference;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Create custom validator to ensure birthdate is not in the future
            CalendarConstraints.DateValidator validator = com.google.android.material.datepicker.DateValidatorPointBackward.now();
            // Build constraints in order to prevent the selection of a future date
            CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
            // The calendar opens at the stored birthdate's month, and the same day is preselected
            // below.
            constraintsBuilder.setOpenAt(this.fragment.user.getBirthdate());
            constraintsBuilder.setValidator(validator);

            // Configure the new picker
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setSelection(this.fragment.user.getBirthdate());
            builder.setCalendarConstraints(constraintsBuilder.build());
            builder.setTitleText(R.string.preference_title_account_birthdate);

            MaterialDatePicker<Long> picker = builder.build();
            picker.addOnPositiveButtonClickListener(new BirthdateSelectedListener(this));
            // Shown through the child fragment manager, with the picker's toString as its tag.
            picker.show(this.fragment.getChildFragmentManager(), picker.toString());
            return false;
        }

        private static class BirthdateSelectedListener implements MaterialPickerOnPositiveButtonClickListener<Long> {

            private final BirthdatePickerListener picker;

            private BirthdateSelectedListener(BirthdatePickerListener picker) {
                this.picker = picker;
            }

            @Override
            public void onPositiveButtonClick(Long date) {
                // MaterialDatePicker returns the picked day as UTC milliseconds. It is stored as
                // is, and formatBirthdate also uses UTC, so the summary shows the same day that
                // was picked.
                this.picker.fragment.realm.a();
                this.picker.fragment.user.setBirthdate(date);
                this.picker.fragment.realm.i();

                this.picker.preference.setSummary(this.picker.fragment.formatBirthdate(date));
            }
        }
    }
}
