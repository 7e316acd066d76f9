/*
 * Manages location sharing: a master switch, a sharing key, a choice of extra data to share, and a
 * share-link action, all stored through a PreferenceStore. Setup needs a BaseActivity with a Realm
 * and a user, then wires every listener; the key, data and link preferences are enabled only while
 * the switch is on. Turning the switch on checks the location permission for the running Android
 * version. When it is missing, the change is vetoed and a dialog appears whose buttons hand off to
 * separate listener classes. Permission results with request code 1 then set the switch and its
 * dependents.
 */
package com.nortalia.android.fragments.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.listeners.BaseActivity;
import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import app.settings.listeners.LocationPermissionCancelListener;
import app.settings.listeners.LocationPermissionRequestListener;
import listeners.LocationSettingsConfirmListener;
import app.settings.listeners.LocationSettingsDismissListener;
import app.data.model.UserProfile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LocationSharingPreferenceFragment extends PreferenceFragmentCompat {
	public static final int DEFAULT_INDEX = 0;
	/**
	 * These fields are filled in onCreatePreferences and read by the listeners when events arrive.
	 */
	public UserProfile user;
	public String sharingKey;
	public Realm realm;
	public SwitchPreferenceCompat sharingSwitch;
	public Preference keyPreference;
	public MultiSelectListPreference additionalDataPreference;
	public Preference shareLinkPreference;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceStore store = new PreferenceStore(getContext());
		// Set before inflation so every preference below is bound to PreferenceStore.
		getPreferenceManager().setPreferenceDataStore(store);
		addPreferencesFromResource(R.xml.settings_preferences_location_sharing);

		Activity activity = getActivity();
		if (!(activity instanceof BaseActivity)) {
			activity.finish();
			return;
		}
		BaseActivity baseActivity = (BaseActivity) activity;
		realm = baseActivity.getRealm();
		user = baseActivity.user;
		if (realm == null || user == null) {
			activity.finish();
			return;
		}

		// With no stored key a fresh random UUID is used, and nothing in this setup writes it back
		// to the store.
		sharingKey = store.getString(getString(R.string.preference_key_location_sharing_uuid), UUID.randomUUID().toString());
		keyPreference = findPreference(getString(R.string.preference_key_location_sharing_uuid));

		String additionalDataKey = getString(R.string.preference_key_location_sharing_additionnal_data);
		sharingKey = store.getString(getString(R.string.preference_key_location_sharing_uuid), UUID.randomUUID().toString());
		additionalDataPreference = (MultiSelectListPreference) findPreference(additionalDataKey);

		shareLinkPreference = findPreference(getString(R.string.preference_key_location_sharing_share_link));

		keyPreference.setSummary(sharingKey);
		keyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Regenerating the key asks for confirmation first; the cancel button does
				// nothing.
				MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
				dialog.setTitle(getString(R.string.g_generate_new_key));
				dialog.setIcon(R.drawable.ic_warning);
				dialog.setMessage(getString(R.string.g_msg_generate_new_location_sharing_key));

				dialog.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				dialog.setPositiveButton(getString(R.string.g_generate), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// The new key is written to the user's location-sharing record, then
						// mirrored in the field the share link reads and in the summary; the store
						// is not written here.
						String newKey = UUID.randomUUID().toString();
						realm.a();
						user.getLocationSharing().setKey(newKey);
						realm.i();

						sharingKey = newKey;
						keyPreference.setSummary(newKey);
					}
				});

				dialog.create().show();
				return true;
			}
		});

		// Keys are the strings "1" to "11"; LinkedHashMap keeps insertion order, so the list shows
		// the labels in this order.
		LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
		labelMap.put(String.valueOf(1L), getString(R.string.location_sharing_additional_data_current_time));
		labelMap.put(String.valueOf(2L), getString(R.string.location_sharing_additional_data_current_distance));
		labelMap.put(String.valueOf(3L), getString(R.string.location_sharing_additional_data_current_speed));
		labelMap.put(String.valueOf(4L), getString(R.string.location_sharing_additional_data_average_speed));
		labelMap.put(String.valueOf(5L), getString(R.string.location_sharing_additional_data_current_hr));
		labelMap.put(String.valueOf(6L), getString(R.string.location_sharing_additional_data_average_hr));
		labelMap.put(String.valueOf(7L), getString(R.string.location_sharing_additional_data_current_weather));
		labelMap.put(String.valueOf(8L), getString(R.string.location_sharing_additional_data_current_activity_type));
		labelMap.put(String.valueOf(9L), getString(R.string.location_sharing_additional_data_current_route));
		labelMap.put(String.valueOf(10L), getString(R.string.location_sharing_additional_data_battery_level));
		labelMap.put(String.valueOf(11L), getString(R.string.location_sharing_additional_data_internet_signal_strength));

		CharSequence[] entries = new CharSequence[labelMap.size()];
		CharSequence[] entryValues = new CharSequence[labelMap.size()];
		int i = 0;
		// Walking one map fills both arrays at the same index, keeping each label paired with its
		// value.
		for (Map.Entry<String, String> entry : labelMap.entrySet()) {
			entries[i] = entry.getValue();
			entryValues[i] = entry.getKey();
			i++;
		}
		additionalDataPreference.setEntries(entries);
		additionalDataPreference.setEntryValues(entryValues);


		// Without a stored selection the values and summary stay as inflated.
		Set<String> set = store.getStringSet(additionalDataKey, null);
		if (set != null) {
			additionalDataPreference.setValues(set);
			additionalDataPreference.setSummary(formatSelectedLabels(set, labelMap));
		}


		additionalDataPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new selection is accepted as given and the summary rebuilt from it.
				Set<String> selections = (Set<String>) newValue;
				preference.setSummary(formatSelectedLabels(selections, labelMap));
				return true;
			}
		});

		shareLinkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
				// The link carries the signed-in user's id and the current sharingKey.
				// getCurrentUser() must be non-null here, and a regenerated key is used because
				// the field is read at click time.
				Uri uri = Uri.parse("https://" + getString(R.string.host) + "/location-sharing?user=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&key=" + sharingKey);
				builder.setLink(uri);
				builder.setDomainUriPrefix("https://" + getString(R.string.host_links));

				DynamicLink.AndroidParameters.Builder apnBundle =
						new DynamicLink.AndroidParameters.Builder("com.nortalia.android");
				builder.setAndroidParameters(apnBundle.build());

				DynamicLink.SocialMetaTagParameters.Builder parameterBundle = new DynamicLink.SocialMetaTagParameters.Builder();
				parameterBundle.setTitle(getString(R.string.dynamic_link_location_sharing_title));
				parameterBundle.setDescription(getString(R.string.dynamic_link_location_sharing_msg));
				builder.setSocialMetaTagParameters(parameterBundle.build());

				// Passing the activity scopes the listener to it, so the callback is dropped if
				// the activity stops before the short link returns.
				builder.buildShortDynamicLink(1).addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
					@Override
					public void onComplete(Task<ShortDynamicLink> task) {
						if (task.isSuccessful()) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							// On success the short link is offered as plain text through the
							// system share chooser.
							intent.putExtra(Intent.EXTRA_TEXT, task.getResult().getShortLink().toString());
							intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.g_location_sharing));
							intent.setType("text/plain");
							startActivity(Intent.createChooser(intent, getString(R.string.g_location_sharing)));
						} else {
							// On failure the stack trace is printed and a dialog tells the user; no
							// share sheet opens.
							task.getException().printStackTrace();
							MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
							dialog.setTitle(getString(R.string.g_location_sharing));
							dialog.setIcon(R.drawable.ic_warning);
							dialog.setMessage(task.getException().getLocalizedMessage());
							dialog.setPositiveButton(getString(R.string.g_ok), null);
							dialog.create().show();
						}
					}
				});

				return true;
			}
		});

		String preferenceKeyLocationSharing = getString(R.string.preference_key_location_sharing);
		sharingSwitch = (SwitchPreferenceCompat) findPreference(preferenceKeyLocationSharing);

		// Dependents start disabled when the stored switch state is off.
		if (!store.getBoolean(preferenceKeyLocationSharing, false)) {
			setChildPreferencesEnabled(false);
		}

		sharingSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (boolean) newValue;
				if (checked) {
					boolean result = false;
					// From Android 10 the check is for background location; earlier versions need
					// only fine location.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						result = ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
					} else {
						result = ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == 0;
					}
					if (!result) {
						// On Android 11 and later, if the system says a rationale is due, the
						// permission dialog is shown. Otherwise the same text appears with the
						// LocationSettings dismiss and confirm listeners instead of the permission
						// cancel and request ones.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							if (shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
								showBackgroundPermissionDialog(LocationSharingPreferenceFragment.this);
							} else {
								LocationSharingPreferenceFragment fragment = LocationSharingPreferenceFragment.this;
								CharSequence text = fragment.getBackgroundPermissionLabel();

								MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(fragment.getContext());
								dialog.setTitle(fragment.getString(R.string.preference_title_location_sharing));
								dialog.setIcon(R.drawable.ic_warning);
								dialog.setMessage(AppUtils.formatHtmlString(fragment.getActivity(), R.string.dialog_text_background_permission_required_location_sharing, text));
								dialog.setNegativeButton(fragment.getString(R.string.g_cancel), new LocationSettingsDismissListener(fragment));
								dialog.setPositiveButton(fragment.getString(R.string.g_ok), new LocationSettingsConfirmListener(fragment));
								dialog.setCancelable(false);
								dialog.create().show();
							}
						} else {
							// Below Android 11 the permission dialog is always used.
							showBackgroundPermissionDialog(LocationSharingPreferenceFragment.this);
						}
						// Every missing-permission branch returns false, so the switch stays off
						// until a later result turns it on.
						return false;
					}
					setChildPreferencesEnabled(true);
					return true;
				}
				setChildPreferencesEnabled(false);
				return true;
			}
		});

	}

	/**
	 * Toggles the three dependents together; they are found in onCreatePreferences, so this is
	 * valid only after setup has completed.
	 */
	public void setChildPreferencesEnabled(boolean enabled) {
		keyPreference.setEnabled(enabled);
		additionalDataPreference.setEnabled(enabled);
		shareLinkPreference.setEnabled(enabled);
	}

	/**
	 * From Android 11 the label is the system's wording for the always-allow background option, so
	 * the dialog matches the settings screen; before that a string resource supplies it.
	 */
	public CharSequence getBackgroundPermissionLabel() {
		CharSequence text = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			PackageManager pm = getActivity().getPackageManager();
			text = pm.getBackgroundPermissionOptionLabel();
		} else {
			text = getString(R.string.dialog_text_allow_all_the_time);
		}
		return text;
	}


	/**
	 * The fragment is passed to both button listeners, and setCancelable(false) means the dialog
	 * closes only through one of them.
	 */
	public static void showBackgroundPermissionDialog(LocationSharingPreferenceFragment fragment) {
		CharSequence text = fragment.getBackgroundPermissionLabel();

		MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(fragment.getContext());
		dialog.setTitle(fragment.getString(R.string.preference_title_location_sharing));
		dialog.setIcon(R.drawable.ic_warning);
		dialog.setMessage(AppUtils.formatHtmlString(fragment.getActivity(), R.string.dialog_text_background_permission_required_location_sharing, text));
		dialog.setNegativeButton(fragment.getString(R.string.g_cancel), new LocationPermissionCancelListener(fragment));
		dialog.setPositiveButton(fragment.getString(R.string.g_ok), new LocationPermissionRequestListener(fragment));
		dialog.setCancelable(false);
		dialog.create().show();
	}

	/**
	 * Joins the labels of the selected values in the set's own iteration order, not the map's:
	 * selecting "1" and "3" gives "[<current time label>, <current speed label>]", an empty set
	 * gives "[]", and a value missing from the map appends "null".
	 */
	public final String formatSelectedLabels(Set<String> selections, Map<String, String> labelMap) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		int i = 0;
		for (String selection : selections) {
			builder.append(labelMap.get(selection));
			// A comma follows every item except the last, found by comparing i with the set size.
			if (i < selections.size() - 1) {
				builder.append(", ");
			}
			i++;
		}
		builder.append("]");
		return builder.toString();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Each result overwrites the switch and dependents, so with several results the
				// last one decides and an empty array changes nothing. A value of 0 is
				// PERMISSION_GRANTED, and setChecked does not call the change listener.
				for (int grantResult : grantResults) {
					boolean granted = grantResult == 0;
					sharingSwitch.setChecked(granted);
					setChildPreferencesEnabled(granted);
				}
				break;
		}
	}

	@Override
	public void onResume() {
		// The cast assumes an AppCompatActivity with a support action bar.
		super.onResume();
		((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.g_location_sharing);
	}

}
