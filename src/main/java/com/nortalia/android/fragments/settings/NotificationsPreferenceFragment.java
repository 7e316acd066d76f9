/*
 * Shows the notification settings and rebuilds them on every resume, with one checkbox for each of
 * five notification channels. Each checkbox is built from its value in a PreferenceStore and from
 * what the system currently allows. onResume first loads the warning icon, the store and the
 * app-wide enabled flag. It then fetches the channels, only on Android O and later, and passes
 * each key, summary and channel to setupChannelPreference. That method marks any checked box the
 * system is blocking, sets showWarning and makes a click open the channel's system settings.
 * onResume ends by invalidating the options menu, so onCreateOptionsMenu reads showWarning only
 * after all five setups.
 */
package com.nortalia.android.fragments.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.nortalia.android.R;

import androidx.core.content.ContextCompat;

import app.util2.PreferenceStore;

public class NotificationsPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Set as the preference manager's data store; recreated on each resume and read by
     * setupChannelPreference, so it must exist before that method runs.
     */
    public PreferenceStore preferences;

    /**
     * App-wide result of NotificationManager.areNotificationsEnabled, refreshed in onResume before
     * any channel preference is set up.
     */
    public boolean notificationsEnabled;

    /**
     * Raised by setupChannelPreference when any box gets the system-disabled warning, reset at the
     * start of each onResume, and read by onCreateOptionsMenu to decide whether to add the warning
     * item.
     */
    public boolean showWarning;

    /**
     * Yellow-tinted ic_warning built in onResume and put on each flagged box.
     */
    public Drawable warningIcon;

    public NotificationsPreferenceFragment() {
        this.showWarning = false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences_notifications);
    }

    /**
     * Needs preferences, notificationsEnabled and warningIcon to be set first, as onResume does. A
     * null channel, as on any SDK below O or when no channel has that id, counts as disabled.
     */
    public final void setupChannelPreference(String key, String summary,
                                        final NotificationChannel channel) {
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
        // A value never stored defaults to true, so an untouched box shows as checked.
        Boolean value = this.preferences.getBoolean(key, true);

        pref.setChecked(value);

        boolean channelEnabled = channel != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;

        // Keep preference enabled unless it is checked while notifications are disabled by the system
        if (!value || (this.notificationsEnabled && channelEnabled)) {
            // Both branches leave the box enabled. This one also clears an icon and click listener
            // that an earlier resume may have left, since setup runs again every time. For
            // example, an unchecked box always lands here, while a checked box whose channel has
            // IMPORTANCE_NONE goes to the else branch.
            pref.setEnabled(true);
            pref.setSummary(summary);
            pref.setIcon(null);
            pref.setOnPreferenceClickListener(null);
        } else {
            // The whole summary text is coloured yellow, from index 0 to its length.
            SpannableString message = new SpannableString(this.getString(R.string.preference_summary_notifications_system_disable_detected));
            message.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, message.length(), 0);
            pref.setIcon(this.warningIcon);
            pref.setSummary(message);
            pref.setEnabled(true);
            // Only ever set to true here, so one blocked channel is enough to show the warning
            // menu.
            this.showWarning = true;
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Puts the box back to checked, so the click leads to the system screen
                    // instead of turning the stored setting off.
                    pref.setChecked(true);
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, NotificationsPreferenceFragment.this.getActivity().getPackageName());
                    // The channel id is added only when a channel exists on O or later; otherwise
                    // the system screen gets just the package name.
                    if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                    }
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // showWarning holds what the last onResume found, because onResume invalidates the menu
        // only after all channel setups.
        if (this.showWarning) {
            inflater.inflate(R.menu.menu_warning, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Opens the app-level notification screen, which covers the case where notifications
            // are off for the whole app rather than for one channel.
            case R.id.action_warning:
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getActivity().getPackageName());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        // Cleared before the five setups, so the warning reflects only the current system state
        // and not an earlier resume.
        this.showWarning = false;

        // Show title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.preference_title_notifications);

        // Get warning icon
        Context context = getContext();
        Object drawableLock = ContextCompat.class;
        // mutate() gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource.
        this.warningIcon = ContextCompat.getDrawable(context, R.drawable.ic_warning).mutate();
        // Apply warning icon styling
        this.warningIcon.setTint(Color.YELLOW);
        this.warningIcon.setTintMode(PorterDuff.Mode.SRC_IN);

        // Each resume creates a new store and replaces the manager's data store before the boxes
        // read from it.
        this.preferences = new PreferenceStore(getContext());
        this.getPreferenceManager().setPreferenceDataStore(this.preferences);

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationsEnabled = notificationManager.areNotificationsEnabled();

        NotificationChannel friendRequestChannel = null;
        NotificationChannel friendActivityChannel = null;
        NotificationChannel friendEventChannel = null;
        NotificationChannel feedCommentChannel = null;
        NotificationChannel feedLikeChannel = null;
        // getNotificationChannel exists only from API 26. Below that all five channels stay null,
        // so every checked box is flagged, for example on API 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            friendRequestChannel = notificationManager.getNotificationChannel("friend_request");
            friendActivityChannel = notificationManager.getNotificationChannel("friend_activity");
            friendEventChannel = notificationManager.getNotificationChannel("friend_run_with");
            feedCommentChannel = notificationManager.getNotificationChannel("feed_comment");
            feedLikeChannel = notificationManager.getNotificationChannel("feed_like");
        }

        // These calls can only raise showWarning, never lower it, so their order does not change
        // the menu result.
        this.setupChannelPreference(
                this.getString(R.string.preference_key_notifications_friend_request),
                this.getString(R.string.preference_summary_notifications_friend_request),
                friendRequestChannel);

        this.setupChannelPreference(
                this.getString(R.string.preference_key_notifications_friend_activity),
                this.getString(R.string.preference_summary_notifications_friend_activity),
                friendActivityChannel);

        this.setupChannelPreference(
                this.getString(R.string.preference_key_notifications_friend_run_with),
                this.getString(R.string.preference_summary_notifications_friend_run_with),
                friendEventChannel);

        this.setupChannelPreference(
                this.getString(R.string.preference_key_notifications_feed_comment),
                this.getString(R.string.preference_summary_notifications_feed_comment),
                feedCommentChannel);

        this.setupChannelPreference(
                this.getString(R.string.preference_key_notifications_feed_like),
                this.getString(R.string.preference_summary_notifications_feed_like),
                feedLikeChannel);

        ((AppCompatActivity) getActivity()).getSupportActionBar().invalidateOptionsMenu();
    }
}
