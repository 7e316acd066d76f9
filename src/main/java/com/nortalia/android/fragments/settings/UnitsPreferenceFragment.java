/*
 * Builds a units screen with four two-way choices: distance, speed display, mass and temperature.
 * Each is stored as "1" or "2" in a PreferenceStore. Every list gets two localized labels, its
 * stored value with default "1", and a summary from the matching format helper. A change listener
 * recomputes the summary from the new value and returns true, so the value is saved.
 * TextToSpeechPreferenceFragment also reads the distance value to label its distances and speeds.
 */
package com.nortalia.android.fragments.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import app.util2.PreferenceStore;

public class UnitsPreferenceFragment extends PreferenceFragmentCompat {
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.settings_preferences_unit);
        
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        // Setting the store on the manager makes list changes persist through it. The same store
        // is also read directly for each list's current value.
        getPreferenceManager().setPreferenceDataStore(preferenceStore);
    
        
        /**
         * Distance
         */
        final String preferenceKeyDistance = getString(R.string.preference_key_unit_distance);
        // Defaults to "1", which formatDistanceUnit maps to kilometres.
        String preferenceValueDistance = preferenceStore.getString(
                preferenceKeyDistance,
                String.valueOf(1L)
        );
        ListPreference preferenceDistance = (ListPreference) findPreference(preferenceKeyDistance);
        
        CharSequence[] distanceEntries = new CharSequence[] {
                getString(R.string.fullname_unit_distance_kilometers),
                getString(R.string.fullname_unit_distance_miles),
        };
        // Values line up with the labels by index: "1" is kilometres and "2" is miles. These are
        // the same codes that formatDistanceUnit and the text-to-speech screen test for.
        CharSequence[] distanceEntryValues = new CharSequence[] {
                String.valueOf(1L),
                String.valueOf(2L),
        };
        preferenceDistance.setEntries(distanceEntries);
        preferenceDistance.setEntryValues(distanceEntryValues);
        preferenceDistance.setValue(preferenceValueDistance);
        // A stored value other than "1" or "2" gives a null summary, and a non-numeric value makes
        // formatDistanceUnit throw.
        preferenceDistance.setSummary(formatDistanceUnit(preferenceValueDistance));
        
        preferenceDistance.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newDistanceUnit = (String) newValue;
                preference.setSummary(formatDistanceUnit(newDistanceUnit));
                return true;
            }
        });
        
        
        /**
         * Speed
         */
        final String preferenceKeySpeed = getString(R.string.preference_key_unit_speed);
        String preferenceValueSpeed = preferenceStore.getString(
                preferenceKeySpeed,
                String.valueOf(1L)
        );
        ListPreference preferenceSpeed = (ListPreference) findPreference(preferenceKeySpeed);
        
        CharSequence[] speedEntries = new CharSequence[] {
                getString(R.string.g_speed),
                getString(R.string.g_pace),
        };
        // Code "1" displays speed and "2" displays pace, in the same order as the labels above.
        CharSequence[] speedEntryValues = new CharSequence[] {
                String.valueOf(1L),
                String.valueOf(2L),
        };
        preferenceSpeed.setEntries(speedEntries);
        preferenceSpeed.setEntryValues(speedEntryValues);
        preferenceSpeed.setValue(preferenceValueSpeed);
        preferenceSpeed.setSummary(formatSpeedUnit(preferenceValueSpeed));
        
        preferenceSpeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newSpeedUnit = (String) newValue;
                preference.setSummary(formatSpeedUnit(newSpeedUnit));
                return true;
            }
        });
        
        
        /**
         * Weight
         */
        final String preferenceKeyMass = getString(R.string.preference_key_unit_mass);
        String preferenceValueMass = preferenceStore.getString(
                preferenceKeyMass,
                String.valueOf(1L)
        );
        ListPreference preferenceMass = (ListPreference) findPreference(preferenceKeyMass);
        
        CharSequence[] massEntries = new CharSequence[] {
                getString(R.string.fullname_unit_mass_kilograms),
                getString(R.string.fullname_unit_mass_pounds),
        };
        // Code "1" is kilograms and "2" is pounds, matching formatMassUnit.
        CharSequence[] massEntryValues = new CharSequence[] {
                String.valueOf(1L),
                String.valueOf(2L),
        };
        preferenceMass.setEntries(massEntries);
        preferenceMass.setEntryValues(massEntryValues);
        preferenceMass.setValue(preferenceValueMass);
        preferenceMass.setSummary(formatMassUnit(preferenceValueMass));
        
        preferenceMass.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newMassUnit = (String) newValue;
                preference.setSummary(formatMassUnit(newMassUnit));
                return true;
            }
        });
        
        
        /**
         * Temperature
         */
        final String preferenceKeyTemperature = getString(R.string.preference_key_unit_temperature);
        String preferenceValueTemperature = preferenceStore.getString(
                preferenceKeyTemperature,
                String.valueOf(1L)
        );
        ListPreference preferenceTemperature = (ListPreference) findPreference(preferenceKeyTemperature);
        
        CharSequence[] temperatureEntries = new CharSequence[] {
                getString(R.string.fullname_unit_temperature_celsius),
                getString(R.string.fullname_unit_temperature_fahrenheit),
        };
        // Code "1" is Celsius and "2" is Fahrenheit, matching formatTemperatureUnit.
        CharSequence[] temperatureEntryValues = new CharSequence[] {
                String.valueOf(1L),
                String.valueOf(2L),
        };
        preferenceTemperature.setEntries(temperatureEntries);
        preferenceTemperature.setEntryValues(temperatureEntryValues);
        preferenceTemperature.setValue(preferenceValueTemperature);
        preferenceTemperature.setSummary(formatTemperatureUnit(preferenceValueTemperature));
        
        preferenceTemperature.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newTemperatureUnit = (String) newValue;
                preference.setSummary(formatTemperatureUnit(newTemperatureUnit));
                return true;
            }
        });
        
    }
    
    
    /**
     * The parsed int is widened to long for the comparison. "2" gives the miles label, any other
     * number gives null, and a non-integer string throws NumberFormatException.
     */
    public final String formatDistanceUnit(String distanceUnit) {
        if (Integer.parseInt(distanceUnit) == 1L) {
            return getString(R.string.fullname_unit_distance_kilometers);
        }
        else if (Integer.parseInt(distanceUnit) == 2L) {
            return getString(R.string.fullname_unit_distance_miles);
        }
        return null;
    }
    
    /**
     * Follows the same pattern: "1" gives kilograms, "2" gives pounds, any other number gives
     * null, and non-numeric input throws.
     */
    public final String formatMassUnit(String massUnit) {
        if (Integer.parseInt(massUnit) == 1L) {
            return getString(R.string.fullname_unit_mass_kilograms);
        }
        else if (Integer.parseInt(massUnit) == 2L) {
            return getString(R.string.fullname_unit_mass_pounds);
        }
        return null;
    }
    
    /**
     * "1" gives the speed label and "2" gives the pace label. Any other number gives null.
     */
    public final String formatSpeedUnit(String speedUnit) {
        if (Integer.parseInt(speedUnit) == 1L) {
            return getString(R.string.g_speed);
        }
        else if (Integer.parseInt(speedUnit) == 2L) {
            return getString(R.string.g_pace);
        }
        return null;
    }
    
    /**
     * "1" gives Celsius and "2" gives Fahrenheit. Any other number gives null.
     */
    public final String formatTemperatureUnit(String temperatureUnit) {
        if (Integer.parseInt(temperatureUnit) == 1L) {
            return getString(R.string.fullname_unit_temperature_celsius);
        }
        else if (Integer.parseInt(temperatureUnit) == 2L) {
            return getString(R.string.fullname_unit_temperature_fahrenheit);
        }
        return null;
    }
    
    @Override
    public void onResume() {
        // Runs on each resume, so the title comes back when the user returns from another screen.
        // It assumes an AppCompatActivity host with a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_units);
    }
    
}
