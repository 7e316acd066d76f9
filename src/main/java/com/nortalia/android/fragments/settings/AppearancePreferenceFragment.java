/*
 * Builds the appearance screen in code with four entries: a theme mode list, two colour entries
 * and a map style list. Every entry is non-persistent, so values are read from and written to
 * PreferenceStore alone. Each list hands changes to a listener that also receives its key and the
 * value shown when the screen was built. Colour entries open ColorPickerDialogFragment, store the
 * pick, redraw a round swatch icon and offer the restart dialog only when the colour really
 * changed. Stored values outside the known ranges fall back to the first label and icon.
 */
package com.nortalia.android.fragments.settings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;

import java.util.ArrayList;

import app.settings.listeners.AppearanceModeChangeListener;
import app.settings.listeners.AppearanceValueChangeListener;
import app.settings.listeners.RestartAppDialogListener;
import app.ui.dialog.ColorPickerDialogFragment;
import app.util2.PreferenceStore;
import app.util2.ThemeUtils;

/**
 * Appearance settings: theme mode (0 system, 1 light, 2 dark), primary and accent colour (colour
 * ids, see ThemeUtils) and map style (0 standard, 1 dark, 2 night, 3 retro, 4 silver,
 * 5 aubergine). Values live in the user's settings through PreferenceStore. A change offers to
 * restart the app, since themes apply when screens are created.
 */
public class AppearancePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Used when the store has no value for a key; the colour defaults are ids 4 and 3 past
     * ThemeUtils.MATERIAL_BASE.
     */
    public static final long DEFAULT_THEME = 0L;
    public static final long DEFAULT_COLOR_PRIMARY = ThemeUtils.MATERIAL_BASE + 4;
    public static final long DEFAULT_COLOR_ACCENT = ThemeUtils.MATERIAL_BASE + 3;
    public static final long DEFAULT_MAP_STYLE = 0L;

    /**
     * Created in onCreatePreferences and reused by the colour click listeners afterwards.
     */
    public PreferenceStore preferences;

    /** Asks whether to restart the app now so that the new appearance applies everywhere. */
    public static void showRestartDialog(AppearancePreferenceFragment fragment) {
        // The positive button hands the fragment to RestartAppDialogListener; the negative one
        // only closes the dialog.
        new MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(R.string.g_restart)
            .setMessage(R.string.g_msg_restart_to_apply_appearance)
            .setPositiveButton(R.string.g_restart, new RestartAppDialogListener(fragment))
            .setNegativeButton(R.string.g_later, null)
            .show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = requireContext();
        preferences = new PreferenceStore(context);

        // The screen is built in code and no XML is inflated.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        setPreferenceScreen(screen);

        // Theme mode
        String themeKey = getString(R.string.preference_key_appearance_theme);
        long theme = preferences.getLong(themeKey, DEFAULT_THEME);
        ListPreference themePreference = new ListPreference(context);
        themePreference.setKey(themeKey);
        // Not persistent, so the preference library writes nothing itself; PreferenceStore holds
        // the only copy.
        themePreference.setPersistent(false);
        themePreference.setTitle(R.string.g_theme);
        themePreference.setDialogTitle(R.string.g_theme);
        themePreference.setEntries(new CharSequence[] {getModeLabel(0L), getModeLabel(1L), getModeLabel(2L)});
        // Entries and values share an order, so value "1" shows the light label.
        themePreference.setEntryValues(new CharSequence[] {"0", "1", "2"});
        themePreference.setValue(String.valueOf(theme));
        // getModeLabel maps any value other than 1 or 2 to the system label, so a stored 5 reads
        // as system default.
        themePreference.setSummary(getModeLabel(theme));
        themePreference.setOnPreferenceChangeListener(
            new AppearanceModeChangeListener(this, themeKey, String.valueOf(theme)));
        screen.addPreference(themePreference);

        // Colours
        screen.addPreference(colorPreference(context, R.string.preference_key_appearance_color_primary,
            R.string.g_color_primary, DEFAULT_COLOR_PRIMARY));
        screen.addPreference(colorPreference(context, R.string.preference_key_appearance_color_accent,
            R.string.g_color_accent, DEFAULT_COLOR_ACCENT));

        // Map style
        String mapStyleKey = getString(R.string.preference_key_appearance_map_style);
        long mapStyle = preferences.getLong(mapStyleKey, DEFAULT_MAP_STYLE);
        ListPreference mapStylePreference = new ListPreference(context);
        mapStylePreference.setKey(mapStyleKey);
        mapStylePreference.setPersistent(false);
        mapStylePreference.setTitle(R.string.g_map_style);
        mapStylePreference.setDialogTitle(R.string.g_map_style);
        CharSequence[] styleEntries = new CharSequence[6];
        CharSequence[] styleValues = new CharSequence[6];
        // Six styles, numbered 0 to 5 in both label and value order.
        for (int i = 0; i < 6; i++) {
            styleEntries[i] = getValueLabel(i);
            styleValues[i] = String.valueOf(i);
        }
        mapStylePreference.setEntries(styleEntries);
        mapStylePreference.setEntryValues(styleValues);
        mapStylePreference.setValue(String.valueOf(mapStyle));
        mapStylePreference.setSummary(getValueLabel(mapStyle));
        // The icon previews the selected style; mapStyleIcon clamps the index like the label.
        mapStylePreference.setIcon(mapStyleIcon(mapStyle));
        mapStylePreference.setOnPreferenceChangeListener(
            new AppearanceValueChangeListener(this, mapStyleKey, String.valueOf(mapStyle)));
        screen.addPreference(mapStylePreference);
    }

    /** A preference showing the stored colour as its icon; a tap opens the colour picker. */
    private Preference colorPreference(Context context, int keyResId, int titleResId, long defaultColor) {
        final String key = getString(keyResId);
        final Preference preference = new Preference(context);
        preference.setKey(key);
        preference.setPersistent(false);
        preference.setTitle(titleResId);
        // current only sets the first icon; each click re-reads the store below.
        final long current = preferences.getLong(key, defaultColor);
        preference.setIcon(swatch(current));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clicked) {
                // Read at click time so a colour picked earlier in this session counts as the old
                // value.
                final long before = preferences.getLong(key, defaultColor);
                ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
                picker.title = clicked.getTitle().toString();
                // Three palettes are offered, each built from its own base id; the custom list
                // starts empty.
                picker.materialColors = ThemeUtils.colorIds(ThemeUtils.MATERIAL_BASE);
                picker.material200Colors = ThemeUtils.colorIds(ThemeUtils.MATERIAL_200_BASE);
                picker.yoloColors = ThemeUtils.colorIds(ThemeUtils.APP_BASE);
                picker.customColors = new ArrayList<>();
                picker.listener = new ColorSelectionListener() {
                    @Override
                    public void onColorSelected(long color) {
                        // Every pick is stored, but the restart dialog appears only when it
                        // differs: picking the colour already set stores it again and asks
                        // nothing.
                        preferences.setLong(key, color);
                        preference.setIcon(swatch(color));
                        if (color != before) {
                            showRestartDialog(AppearancePreferenceFragment.this);
                        }
                    }
                };
                // The dialog is shown through the parent fragment manager under the tag
                // COLOR_PICKER.
                picker.show(getParentFragmentManager(), "COLOR_PICKER");
                return true;
            }
        });
        return preference;
    }

    private GradientDrawable swatch(long colorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // 24 dp in pixels, e.g. density 2.0 gives 48 by 48.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        drawable.setColor(ThemeUtils.getColor(getContext(), colorId));
        return drawable;
    }

    private android.graphics.drawable.Drawable mapStyleIcon(long mapStyle) {
        int[] icons = {
            R.drawable.ic_map_style_standard, R.drawable.ic_map_style_dark,
            R.drawable.ic_map_style_night, R.drawable.ic_map_style_retro,
            R.drawable.ic_map_style_silver, R.drawable.ic_map_style_aubergine
        };
        // Values outside 0..5 fall back to index 0, so a stored 7 shows the standard icon.
        int index = mapStyle >= 0 && mapStyle < icons.length ? (int) mapStyle : 0;
        return androidx.core.content.ContextCompat.getDrawable(requireContext(), icons[index]);
    }

    /** The label of a theme mode: 0 system default, 1 light, 2 dark. */
    public String getModeLabel(long mode) {
        if (mode == 1L) {
            return getString(R.string.g_theme_light);
        } else if (mode == 2L) {
            return getString(R.string.g_theme_dark);
        }
        return getString(R.string.g_theme_system_default);
    }

    /** The label of a map style. */
    public String getValueLabel(long mapStyle) {
        int[] labels = {
            R.string.g_map_style_standard, R.string.g_map_style_dark, R.string.g_map_style_night,
            R.string.g_map_style_retro, R.string.g_map_style_silver, R.string.g_map_style_aubergine
        };
        // The same clamp as the icons, so a label always exists: -1 reads as the standard style.
        int index = mapStyle >= 0 && mapStyle < labels.length ? (int) mapStyle : 0;
        return getString(labels[index]);
    }
}
