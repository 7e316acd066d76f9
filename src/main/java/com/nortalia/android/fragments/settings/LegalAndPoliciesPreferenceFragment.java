/*
 * Wires the legal and policy preferences to their destinations once the XML is inflated. About and
 * credits start local activities. Terms of service and privacy policy each build the same
 * custom-tab view intent, tinted with the theme's primary color, and hand it with a host-formatted
 * URL to CustomTabsLauncher. Every listener returns true to mark the click handled, and onResume
 * retitles the action bar.
 */
package com.nortalia.android.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.webview.CustomTabsLauncher;

import com.nortalia.android.R;
import com.nortalia.android.activities.AboutActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

public class LegalAndPoliciesPreferenceFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		addPreferencesFromResource(R.xml.settings_preferences_legal_and_policies);
		setupAboutPreference();
		setupTosPreference();
		setupPrivacyPolicyPreference();
		setupCreditsPreference();
	}

	private void setupAboutPreference() {
		// Each key looked up here must be in settings_preferences_legal_and_policies, or setting
		// the listener fails on a null preference.
		Preference aboutPreference = findPreference(getString(R.string.preference_key_about));
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getContext(), AboutActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}

	private void setupTosPreference() {
		Preference aboutPreference = findPreference(getString(R.string.preference_key_terms_of_service));
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TypedValue value = new TypedValue();
				// With resolveRefs true a reference is followed to the final color, so value.data
				// holds the color integer itself.
				getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
				int highlight = value.data;
				Integer toolbarColor;
				// OR-ing in 0xFF000000 forces full opacity whatever alpha the attribute had, so
				// 0x3F51B5 becomes 0xFF3F51B5.
				toolbarColor = 0xFF000000 | highlight;

				// Custom tab showing the page title, tinted with the theme's primary color
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
				// A browser treats a view intent as a custom tab only when the session extra is
				// present, even holding a null binder; a new intent never has it, so it is always
				// added.
				if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
					Bundle bundle = new Bundle();
					bundle.putBinder("android.support.customtabs.extra.SESSION", null);
					intent.putExtras(bundle);
				}

				intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

				Integer colorInt = toolbarColor;
				Bundle bundle = new Bundle();
				if (colorInt != null) {
					bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorInt);
				}
				intent.putExtras(bundle);
				intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

				CustomTabsLauncher launcher = new CustomTabsLauncher(intent, null);

				// The URL resource is a format string filled with the host resource, so both
				// policy pages follow one host setting.
				launcher.launch(getContext(), Uri.parse(getString(R.string.url_terms_of_service, getString(R.string.host))));
				return true;
			}
		});
	}

	private void setupPrivacyPolicyPreference() {
		Preference aboutPreference = findPreference(getString(R.string.preference_key_privacy_policy));
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				TypedValue value = new TypedValue();
				getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
				int highlight = value.data;
				Integer toolbarColor;
				toolbarColor = 0xFF000000 | highlight;

				// Custom tab showing the page title, tinted with the theme's primary color
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Same intent as the terms-of-service listener; a change to one custom-tab setup
				// has to be repeated in the other.
				intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
				if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
					Bundle bundle = new Bundle();
					bundle.putBinder("android.support.customtabs.extra.SESSION", null);
					intent.putExtras(bundle);
				}

				intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

				Integer colorInt = toolbarColor;
				Bundle bundle = new Bundle();
				if (colorInt != null) {
					bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorInt);
				}
				intent.putExtras(bundle);
				intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

				CustomTabsLauncher launcher = new CustomTabsLauncher(intent, null);

				launcher.launch(getContext(), Uri.parse(getString(R.string.url_privacy_policy, getString(R.string.host))));
				return true;
			}
		});
	}

	private void setupCreditsPreference() {
		Preference creditsPreference = findPreference(getString(R.string.preference_key_credits));
		creditsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getContext(), OssLicensesMenuActivity.class);
				// The title is set statically on the licenses activity before it starts, because
				// nothing in the intent carries it.
				OssLicensesMenuActivity.setActivityTitle(getString(R.string.preference_key_credits));
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		// The cast assumes an AppCompatActivity whose support action bar is set; any other host
		// makes this throw.
		super.onResume();
		((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.preference_title_legal_and_policies);
	}
}
