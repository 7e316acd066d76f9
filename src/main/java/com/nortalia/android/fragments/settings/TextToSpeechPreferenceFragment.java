/*
 * Builds a settings screen with five lists: a time trigger, a distance trigger, a multi-select set
 * of cues, a heart-rate threshold and a speed threshold. Each list gets fixed entry values, labels
 * built by the format helpers, its current value read from a PreferenceStore, and a summary. A
 * change listener recomputes the summary from the new value and returns true, so the value is
 * saved. The distance unit stored by UnitsPreferenceFragment decides the labels for distance and
 * speed: 1 selects kilometres and km/h, and 2 selects miles and mph.
 */
package com.nortalia.android.fragments.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import app.util2.AppUtils;
import app.util2.PreferenceStore;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TextToSpeechPreferenceFragment extends PreferenceFragmentCompat {
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_text_to_speech);
        
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        // Setting the store on the manager makes list changes persist through it. The same store
        // is also read directly below to get the current values.
        getPreferenceManager().setPreferenceDataStore(preferenceStore);
    
        
        // Time Trigger
        final String preferenceKeyTimeTrigger = getString(R.string.preference_key_tts_time_trigger);
        ListPreference preferenceTimeTrigger = (ListPreference) findPreference(preferenceKeyTimeTrigger);
        // Entry values are seconds. "0" means no trigger and is labelled with the none string;
        // every other value is labelled by AppUtils.formatDurationWithUnits.
        CharSequence[] timeTriggerEntryValues = new CharSequence[] {
                "0", "30", "60", "120", "300", "600", "900", "1200", "1500", "1800", "2700", "3600",
        };
        int timeTriggerEntriesSize = timeTriggerEntryValues.length;
        CharSequence[] timeTriggerEntries = new CharSequence[timeTriggerEntriesSize];
        for (int i = 0; i < timeTriggerEntriesSize; i++) {
            long entryValue = Long.parseLong(timeTriggerEntryValues[i].toString());
            timeTriggerEntries[i] = formatTime(entryValue);
        }
        
        // Defaults to "0" when nothing is stored. A stored value that is not a whole number makes
        // Long.parseLong throw here.
        String preferenceValueTimeTrigger = preferenceStore.getString(preferenceKeyTimeTrigger, String.valueOf(0L));
        preferenceTimeTrigger.setValue(preferenceValueTimeTrigger);
        preferenceTimeTrigger.setEntries(timeTriggerEntries);
        preferenceTimeTrigger.setEntryValues(timeTriggerEntryValues);
        preferenceTimeTrigger.setSummary(formatTime(Long.parseLong(preferenceValueTimeTrigger)));
        
        preferenceTimeTrigger.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                long newDuration = Long.parseLong((String) newValue);
                preference.setSummary(formatTime(newDuration));
                return true;
            }
        });
        
        
        // Distance Trigger
        int unitDistance = Integer.parseInt(preferenceStore.getString(
                getString(R.string.preference_key_unit_distance),
                String.valueOf(1L)
        ));
        
        // unitDistance was read just above, with a default of "1". It is captured by the distance
        // and speed listeners and fixed when the screen is built, so a unit change made elsewhere
        // shows only after this screen is rebuilt.
        final String preferenceKeyDistanceTrigger = getString(R.string.preference_key_tts_distance_trigger);
        ListPreference preferenceDistanceTrigger = (ListPreference) findPreference(preferenceKeyDistanceTrigger);
        // Entry values are distances in the chosen unit and have fractions only below 1. "0" is
        // labelled with the none string.
        CharSequence[] distanceTriggerEntryValues = new CharSequence[] {
                "0", "0.25", "0.5", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20",
        };
        
        int distanceTriggerEntriesSize = distanceTriggerEntryValues.length;
        CharSequence[] distanceTriggerEntries = new CharSequence[distanceTriggerEntriesSize];
        for (int i = 0; i < distanceTriggerEntriesSize; i++) {
            distanceTriggerEntries[i] = formatDistance(unitDistance, distanceTriggerEntryValues[i].toString());
        }
        
        double distanceTrigger = Double.parseDouble(preferenceStore
                .getString(preferenceKeyDistanceTrigger, String.valueOf(0L)));
        Context appContext = AppUtils.appContext;
        // The cast drops any fraction. For example, 2.0 gives 2, which equals the double and takes
        // the whole-number branch, while 0.5 gives 0, which differs and keeps the fractional form.
        long wholeDistanceTrigger = (long) distanceTrigger;
        String preferenceValueDistanceTrigger;
        // Whole distances are written without a fraction so they match the entry values
        if (distanceTrigger == wholeDistanceTrigger) {
            // Locale.US keeps ASCII digits, so the string compares equal to the entry values in
            // any device locale.
            preferenceValueDistanceTrigger = String.format(Locale.US, "%d", Long.valueOf(wholeDistanceTrigger));
        }
        else {
            // %s on a Double uses Double.toString, so a stored 0.25 becomes "0.25" and matches its
            // entry value.
            preferenceValueDistanceTrigger = String.format(Locale.US, "%s", Double.valueOf(distanceTrigger));
        }
        
        preferenceDistanceTrigger.setValue(preferenceValueDistanceTrigger);
        preferenceDistanceTrigger.setEntries(distanceTriggerEntries);
        preferenceDistanceTrigger.setEntryValues(distanceTriggerEntryValues);
        // The summary uses the normalized string. With unit 1, a stored "1.0" reads as "1"
        // followed by the singular kilometre name.
        preferenceDistanceTrigger.setSummary(formatDistance(unitDistance, preferenceValueDistanceTrigger));
        preferenceDistanceTrigger.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newDuration = (String) newValue;
                preference.setSummary(formatDistance(unitDistance, newDuration));
                return true;
            }
        });
        
        
        /**
         * Audio Cues
         */
        final String preferenceKeyAudioCues = getString(R.string.preference_key_tts_audio_cues);
        MultiSelectListPreference preferenceAudioCues = (MultiSelectListPreference) findPreference(preferenceKeyAudioCues);
        
        // LinkedHashMap keeps insertion order, so the cues are listed with values 1 to 10 in that
        // order.
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        entries.put(String.valueOf(1L), getString(R.string.audio_cue_time));
        entries.put(String.valueOf(2L), getString(R.string.audio_cue_distance));
        entries.put(String.valueOf(3L), getString(R.string.audio_cue_current_pace));
        entries.put(String.valueOf(4L), getString(R.string.audio_cue_average_pace));
        entries.put(String.valueOf(5L), getString(R.string.audio_cue_current_hr));
        entries.put(String.valueOf(6L), getString(R.string.audio_cue_average_hr));
        entries.put(String.valueOf(7L), getString(R.string.audio_cue_current_speed));
        entries.put(String.valueOf(8L), getString(R.string.audio_cue_average_speed));
        entries.put(String.valueOf(9L), getString(R.string.audio_cue_split_pace));
        entries.put(String.valueOf(10L), getString(R.string.audio_cue_split_speed));
        
        CharSequence[] entriesAudioCues = new CharSequence[entries.size()];
        CharSequence[] entryValuesAudioCues = new CharSequence[entries.size()];
        // One counter fills both arrays, so label i and value i always describe the same cue.
        int i = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            entriesAudioCues[i] = entry.getValue();
            entryValuesAudioCues[i] = entry.getKey();
            i++;
        }
        
        preferenceAudioCues.setEntries(entriesAudioCues);
        preferenceAudioCues.setEntryValues(entryValuesAudioCues);
        // When no set is stored, the values and summary are not touched here until the first
        // change.
        Set<String> preferenceValueAudioCues = preferenceStore.getStringSet(preferenceKeyAudioCues, null);
        if (preferenceValueAudioCues != null) {
            preferenceAudioCues.setValues(preferenceValueAudioCues);
            preferenceAudioCues.setSummary(formatAudioCues(preferenceValueAudioCues, entries));
        }
        
        preferenceAudioCues.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // MultiSelectListPreference passes the new selection as a Set of the chosen entry
                // values, which makes this cast hold.
                Set<String> newCues = (Set<String>) newValue;
                preference.setSummary(formatAudioCues(newCues, entries));
                return true;
            }
        });
    
    
        /**
         * HR Threshold
         */
        final String preferenceKeyHRThreshold = getString(R.string.preference_key_tts_hr_threshold);
        ListPreference preferenceHRThreshold = (ListPreference) findPreference(preferenceKeyHRThreshold);
    
        // Thresholds are whole numbers labelled with the heart-rate unit. The value read below
        // defaults to "5".
        CharSequence[] hrThresholdEntryValues = new CharSequence[] {
                "2", "3", "4", "5", "6", "7", "8", "9", "10", "15",
        };
    
        int hrThresholdEntriesSize = hrThresholdEntryValues.length;
        CharSequence[] hrThresholdEntries = new CharSequence[hrThresholdEntriesSize];
        for (int i1 = 0; i1 < hrThresholdEntriesSize; i1++) {
            hrThresholdEntries[i1] = formatHeartRate(Long.parseLong(hrThresholdEntryValues[i1].toString()));
        }
    
        String preferenceValueHRThreshold = preferenceStore.getString(preferenceKeyHRThreshold, "5");
    
        preferenceHRThreshold.setValue(preferenceValueHRThreshold);
        preferenceHRThreshold.setEntries(hrThresholdEntries);
        preferenceHRThreshold.setEntryValues(hrThresholdEntryValues);
        preferenceHRThreshold.setSummary(formatHeartRate(Long.parseLong(preferenceValueHRThreshold)));
    
        preferenceHRThreshold.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                long newHRThreshold = Long.parseLong((String) newValue);
                preference.setSummary(formatHeartRate(newHRThreshold));
                return true;
            }
        });
    
    
        /**
         * Speed Threshold
         */
        final String preferenceKeySpeedThreshold = getString(R.string.preference_key_tts_speed_threshold);
        ListPreference preferenceSpeedThreshold = (ListPreference) findPreference(preferenceKeySpeedThreshold);
    
        // These thresholds can be fractional, so each one is parsed as a double before it is
        // labelled.
        CharSequence[] speedThresholdEntryValues = new CharSequence[] {"0.5", "0.7", "1", "1.5", "2", "3", "4", "5",};
    
        int speedThresholdEntriesSize = speedThresholdEntryValues.length;
        CharSequence[] speedThresholdEntries = new CharSequence[speedThresholdEntriesSize];
        for (int i2 = 0; i2 < speedThresholdEntriesSize; i2++) {
            speedThresholdEntries[i2] = formatSpeed(
                    unitDistance,
                    Double.parseDouble(speedThresholdEntryValues[i2].toString())
            );
        }
    
        // Defaults to "1". Because formatSpeed renders the value through String.valueOf(double),
        // this default is labelled "1.0" followed by the unit.
        String preferenceValueSpeedThreshold = preferenceStore.getString(preferenceKeySpeedThreshold, "1");
    
        preferenceSpeedThreshold.setValue(preferenceValueSpeedThreshold);
        preferenceSpeedThreshold.setEntries(speedThresholdEntries);
        preferenceSpeedThreshold.setEntryValues(speedThresholdEntryValues);
        preferenceSpeedThreshold.setSummary(formatSpeed(unitDistance, Double.parseDouble(preferenceValueSpeedThreshold)));
    
        preferenceSpeedThreshold.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                double newSpeedThreshold = Double.parseDouble((String) newValue);
                preference.setSummary(formatSpeed(unitDistance, newSpeedThreshold));
                return true;
            }
        });
        
    }
    
    
    /**
     * Joins the labels of the selected values, in the set's iteration order, inside brackets. For
     * example, {"1","2"} gives "[time label, distance label]". The comma is added only while i is
     * below size minus one, so none follows the last label. An empty set gives the none label, and
     * a value missing from the map appends "null".
     */
    public final String formatAudioCues(Set<String> cues, Map<String, String> entries) {
        if (cues.isEmpty()) {
            return getString(R.string.g_none);
        } else {
            int i = 0;
            StringBuilder builder = new StringBuilder("[");
            for (String cue : cues) {
                builder.append(entries.get(cue));
                if (i < cues.size() - 1) {
                    builder.append(", ");
                }
                i++;
            }
            builder.append("]");
            return builder.toString();
        }
    }
    
    /**
     * Parses the string only to test for zero and to choose singular or plural. The label keeps
     * the original text, so with unit 1 "0.5" gives "0.5" plus the singular kilometre name,
     * because values up to 1 are treated as singular. Any unit other than 1 or 2 returns null.
     */
    public final String formatDistance(int unitDistance, String newDistanceString) {
        double newDistance = Double.parseDouble(newDistanceString);
        
        if (newDistance == 0) {
            return getString(R.string.g_none);
        }
        else {
            if (unitDistance == 1L) {
                return new StringBuilder()
                        .append(newDistanceString)
                        .append(" ")
                        .append(
                                newDistance <= 1 ? getString(R.string.fullname_unit_distance_kilometer) : getString(
                                        R.string.fullname_unit_distance_kilometers))
                        .toString();
            }
            else if (unitDistance == 2L) {
                return new StringBuilder()
                        .append(newDistanceString)
                        .append(" ")
                        .append(newDistance <= 1 ? getString(R.string.fullname_unit_distance_mile) : getString(R.string.fullname_unit_distance_miles))
                        .toString();
            }
        }
        return null;
    }
    
    /**
     * Appends a space and the heart-rate unit label to the number. For example, 5 gives "5"
     * followed by that label.
     */
    public final String formatHeartRate(long heartRate) {
        return new StringBuilder().append(String.valueOf(heartRate)).append(" ")
                .append(getString(R.string.unit_heart_rate))
                .toString();
    }
    
    /**
     * String.valueOf(double) shows whole values with a trailing ".0", so 2 gives "2.0 " plus the
     * unit. Only units 1 and 2 get a label; any other unit returns null.
     */
    public final String formatSpeed(int unitDistance, double speed) {
        if (unitDistance == 1L) {
            return new StringBuilder().append(String.valueOf(speed)).append(" ").append(getString(R.string.unit_speed_km_h)).toString();
        }
        else if (unitDistance == 2L) {
            return new StringBuilder().append(String.valueOf(speed)).append(" ").append(getString(R.string.unit_speed_mph)).toString(
            );
        }
        return null;
    }
    
    /**
     * Zero seconds means no trigger and gives the none label. Any other value is formatted by
     * AppUtils.formatDurationWithUnits.
     */
    public final String formatTime(long seconds) {
        if (seconds == 0) {
            return getString(R.string.g_none);
        }
        else {
            return AppUtils.formatDurationWithUnits(seconds, true, true, false);
        }
    }
    
    @Override
    public void onResume() {
        // Sets the title on each resume and assumes an AppCompatActivity host with a support
        // action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_text_to_speech);
    }
    
}
