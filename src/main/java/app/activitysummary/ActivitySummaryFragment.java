/*
 * Shows the summary screen of one recorded fitness activity, either the user's own or a friend's,
 * depending on which host activity holds the fragment. onViewCreated copies the record, the Realm,
 * the user profile and the record owner's id from the host and binds the views. onResume then
 * fills every view from those shared fields, so it relies on that order. For the user's own
 * record, a Realm change listener refreshes calories and climb whenever the record changes, and
 * onDestroy removes it. The run-with list can offer an import button, handled by
 * ImportButtonClickListener, which reads this fragment's userId and activity.
 */
package app.activitysummary;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.data.model.Album;
import app.data.model.Profile;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.listeners.RealmQueryFactory;
import app.model2.IconEntry;
import app.util2.ActivityHelper;
import app.util2.ActivityStatsBinder;
import app.util2.AppUtils;
import app.util2.ThemeUtils;
import feeling.FeelingUtils;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmObjectChangeListener;
import io.realm.internal.RealmObjectProxy;
import units.UnitConverter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ActivitySummaryFragment extends Fragment {
	public static final int DEFAULT_POSITION = 0;

	public SimpleDraweeView profilePictureView;

	public TextView displayNameView;

	public ImageView activityTypeIconView;

	public TextView nameValueView;

	public TextView dateValueView;

	public LinearLayout valuesLayout;

	public TextView caloriesValueView;

	public TextView climbValueView;

	public TextView averageHrValueView;

	public TextView climbUnitView;

	public TextView averageHrUnitView;

	public TextView weatherValueView;

	public ImageView feelingIconView;

	public TextView feelingValueView;

	public TextView notesValueView;

	public TextView routeValueView;

	public TextView shoesValueView;

	/**
	 * The record being shown, taken from the host in onViewCreated; onResume and updateClimbView
	 * read it directly.
	 */
	public SyncRecord activity;

	public Realm realm;

	public LinearLayout runWithValuesLayout;

	/**
	 * Owner of the shown record: the signed-in user's own id on the own-activity host, or the
	 * friend's id on the friend host. It is used for the Firestore profile lookup, the import
	 * checks and the import broadcast.
	 */
	public String userId;

	public List<IconEntry> runWithUserIds;

	/**
	 * The signed-in user's profile from the host; it supplies the unit settings, the known
	 * accounts and the user's own activities queried for imports.
	 */
	public UserProfile user;

	public ActivitySummaryFragment() {
		new HashMap<>();
		new HashMap<>();
	}

	/**
	 * Refreshes only calories and climb when the watched record changes, with zero calories shown
	 * as unknown. A deletion is skipped, so no field of a removed record is read.
	 */
	public final RealmObjectChangeListener<SyncRecord> activityChangeListener = new RealmObjectChangeListener<SyncRecord>() {
		@Override
		public void onChange(SyncRecord syncRecord, ObjectChangeSet changeSet) {
			if (!changeSet.isDeleted()) {
				if (syncRecord.calories() == 0) {
					caloriesValueView.setText(getString(R.string.g_unknown_value));
				} else {
					caloriesValueView.setText(String.valueOf(syncRecord.getCalories()));
				}

				updateClimbView();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fitness_activity_summary, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only a Realm-managed record, which is a RealmObjectProxy, carries listeners; this
		// detaches the one added in onViewCreated.
		if (activity != null) {
			if (activity instanceof RealmObjectProxy) {
				activity.removeAllChangeListeners();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every resume, so each step overwrites or clears its view rather than appending to
	 * it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() instanceof FitnessActivitySummaryActivity) {
			runWithUserIds = ((FitnessActivitySummaryActivity) getActivity()).navItems;

			profilePictureView.setImageURI(AppUtils.getAvatarUri(user));
			displayNameView.setText(user.getDisplayName());
		} else if (getActivity() instanceof FriendFitnessActivitySummaryActivity) {
			FriendFitnessActivitySummaryActivity friendFitnessActivitySummaryActivity = (FriendFitnessActivitySummaryActivity) getActivity();

			runWithUserIds = friendFitnessActivitySummaryActivity.navItems;

			String displayName = friendFitnessActivitySummaryActivity.displayNameOverride;
			String avatarUrl = friendFitnessActivitySummaryActivity.profilePictureOverride;

			Uri avatarUri = null;
			// The host's overrides are used only when both name and picture are set. Otherwise the
			// friend is looked up among the user's known accounts.
			if (displayName != null && avatarUrl != null) {
				avatarUri = Uri.parse(avatarUrl);
			} else {
				UserAccount userAccount = AppUtils.findRecordById(user, userId);

				if (userAccount != null) {
					avatarUri = Uri.parse(userAccount.getProfilePictureUrl());
					displayName = userAccount.getDisplayName();
				} else {
					// not a known account: load name and picture from the public profile
					FirebaseFirestore db = FirebaseFirestore.getInstance();
					DocumentReference docRef = db.collection("usersPublic").document(userId);
					// Binding the listener to the host activity means it is removed when that
					// activity stops, so the callback does not touch the views of a screen that is
					// gone. A failed read leaves the header empty.
					docRef.get().addOnCompleteListener(getActivity(), new OnCompleteListener<DocumentSnapshot>() {
						@Override
						public void onComplete(Task<DocumentSnapshot> task) {
							if (task.isSuccessful()) {
								DocumentSnapshot document = task.getResult();
								String displayName = document.get("displayName", String.class);
								String profilePictureURL = document.get("profilePictureURL", String.class);
								
								profilePictureView.setImageURI(profilePictureURL);
								displayNameView.setText(displayName);
							}
						}
					});
					// With no account found, the header is cleared below (null picture and null
					// name) and stays empty until the Firestore read succeeds and fills it.
					displayName = null;
				}
			}

			profilePictureView.setImageURI(avatarUri);
			displayNameView.setText(displayName);
		}

		activityTypeIconView.setImageDrawable(ActivityHelper.getActivityTypeIcon(getContext(), activity.getType()));

		// A null or empty name falls back to the localized name of the activity type.
		if (activity.getName() == null || activity.getName().isEmpty()) {
			nameValueView.setText(ActivityHelper.getActivityTypeName(
					getContext(),
					activity.getType()
			));
		} else {
			nameValueView.setText(activity.getName());
		}

		// wash away seconds and millis
		ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(
				Instant.ofEpochMilli(activity.getStartTime()),
				ZoneId.systemDefault()
		);

		// The hh and a fields give a two-digit 12-hour clock; for example, a start at 14:05:42
		// local time shows its time part as 02:05 PM.
		String dateString = zonedDateTime
				.withSecond(0)
				.withNano(0)
				.format(DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm a"));

		dateValueView.setText(dateString);

		// The remaining values in valuesLayout are filled by ActivityStatsBinder from the record
		// and the user profile.
		ActivityStatsBinder.bindActivitySummary(
				getContext(),
				valuesLayout,
				activity,
				user
		);

		updateClimbView();

		// A heart rate of null or 0 counts as unknown, and the unit label is hidden so that no
		// bare unit is shown.
		if (activity.getAverageHeartRate() == null || activity.getAverageHeartRate() == 0) {
			averageHrValueView.setText(getString(R.string.g_unknown_value));
			averageHrUnitView.setVisibility(View.GONE);
		} else {
			averageHrValueView.setText(String.valueOf(activity.getAverageHeartRate()));
			averageHrUnitView.setVisibility(View.VISIBLE);
		}

		if (activity.getCalories() == 0) {
			caloriesValueView.setText(getString(R.string.g_unknown_value));
		} else {
			caloriesValueView.setText(String.valueOf(activity.getCalories()));
		}

		String temperatureString = null;
		String feelsLikeTemperatureString = null;
		String humidityString = null;

		// Temperature unit 1 shows the stored Celsius value, and unit 2 converts it to Fahrenheit
		// first. Any other unit leaves both temperature strings null, so only humidity can appear.
		// A value of -999 is treated like null, meaning no reading. The feels-like value is built
		// only when the temperature itself is present.
		if (user.getSettings().getTemperatureUnit() == 1) {
			if (activity.getTemperature() != null && activity.getTemperature() != -999) {
				temperatureString = (int) AppUtils.roundTo(activity.getTemperature(), 0) + " "
						+ getString(R.string.unit_temperature_celsius);

				if (activity.getFeelsLikeTemperature() != null && activity.getFeelsLikeTemperature() != -999) {
					feelsLikeTemperatureString = getString(R.string.g_msg_feels_like_temperature,
							(int) AppUtils.roundTo(activity.getFeelsLikeTemperature(), 0)) + " "
							+ getString(R.string.unit_temperature_celsius);
				}
			}
		} else if (user.getSettings().getTemperatureUnit() == 2) {
			if (activity.getTemperature() != null && activity.getTemperature() != -999) {
				temperatureString = (int) AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(
						activity.getTemperature()), 0) + " "
						+ getString(R.string.unit_temperature_fahrenheit);

				if (activity.getFeelsLikeTemperature() != null && activity.getFeelsLikeTemperature() != -999) {
					feelsLikeTemperatureString = getString(R.string.g_msg_feels_like_temperature,
							(int) AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(activity.getFeelsLikeTemperature()), 0)) + " "
							+ getString(R.string.unit_temperature_fahrenheit);
				}
			}
		}

		// Humidity does not depend on the temperature unit; for example, 60 gives the humidity
		// label followed by ": 60%".
		if (activity.getHumidity() != null && activity.getHumidity() != -999) {
			humidityString = getString(R.string.g_humidity) + ": " + activity.getHumidity() + "%";
		}

		// Parts are joined as temperature, one space, feels-like, two spaces, humidity. Without a
		// temperature only humidity is shown, and with neither part the not-available text is
		// shown.
		String weatherString = "";

		if (temperatureString != null) {
			weatherString += temperatureString;

			if (feelsLikeTemperatureString != null) {
				weatherString += " " + feelsLikeTemperatureString;
			}

			if (humidityString != null){
				weatherString += "  " + humidityString;
			}
		} else if (humidityString != null) {
			weatherString += humidityString;
		}

		if (weatherString.isEmpty()) {
			weatherString = getString(R.string.g_not_available);
		}

		weatherValueView.setText(weatherString);

		feelingIconView.setImageDrawable(FeelingUtils.getFeelingIcon(
				getContext(),
				activity.getFeeling()
		));

		feelingValueView.setText(FeelingUtils.getFeelingText(
				getContext(),
				activity.getFeeling(),
				activity.getFeelingComment()
		));

		// Null notes show the "none" string; an empty string is set as is and shows blank.
		if (activity.getNotes() == null) {
			notesValueView.setText(R.string.g_none);
		} else {
			notesValueView.setText(activity.getNotes());
		}

		// Cleared first because onResume runs on every resume and would otherwise append a second
		// copy of the rows.
		runWithValuesLayout.removeAllViews();

		// Each participant id gives one row. The row for the signed-in user is followed by an
		// import notice or an import button.
		for (String runWithUserId : activity.getRunWithUserIds()) {
			if (Objects.equals(runWithUserId, user.getUserId())) {
				TextView userEntryTextView = new TextView(getContext());
				userEntryTextView.setText(user.getDisplayName());
				userEntryTextView.setTextColor(ThemeUtils.resolveColor(
						getContext(),
						R.attr.colorOnBackgroundSubtitle
				));
				
				runWithValuesLayout.addView(userEntryTextView);
				
				// Looks for an activity the user already imported from this record's owner with
				// the same UUID, to choose between the "already imported" notice and the import
				// button.
				SyncRecord importedActivity = (SyncRecord) user.getActivities()
						.where()
						.equalTo("importFromUserID", userId)
						.and()
						.equalTo("importFromActivityUUID", activity.getUuid())
						.findFirst();
				
				// If this record was itself imported from the signed-in user, a notice naming the
				// owner replaces the button. The owner's raw id is shown when no matching account
				// is known.
				if (Objects.equals(activity.getImportFromUserId(), user.getUserId())) {
					userEntryTextView = new TextView(getContext());
					UserAccount importerAccount = AppUtils.findRecordById(
							user,
							userId
					);
					userEntryTextView.setText(getString(R.string.g_msg_user_imported_this_activity_from_you,
							importerAccount != null ? importerAccount.getDisplayName() : userId));
					userEntryTextView.setTextColor(Color.YELLOW);
					
					runWithValuesLayout.addView(userEntryTextView);
				} else if (importedActivity != null) {
					userEntryTextView = new TextView(getContext());
					userEntryTextView.setText(getString(R.string.g_msg_already_imported_activity));
					userEntryTextView.setTextColor(Color.YELLOW);
					runWithValuesLayout.addView(userEntryTextView);
				} else {
					// The button starts the import through a broadcast; see
					// ImportButtonClickListener.
					MaterialButton importButton = new MaterialButton(getContext(), null);
					importButton.setText(getString(R.string.g_import));
					importButton.setOnClickListener(new ImportButtonClickListener(
							this,
							importButton
					));
					
					runWithValuesLayout.addView(importButton);
				}
			} else {
				// Other participants show their account display name, or the raw id when the user
				// has no matching account.
				UserAccount runWithUserAccount = AppUtils.findRecordById(
						user,
						runWithUserId
				);
				
				if (runWithUserAccount != null) {
					TextView userEntryTextView = new TextView(getContext());
					userEntryTextView.setTextColor(ThemeUtils.resolveColor(
							getContext(),
							R.attr.colorOnBackgroundSubtitle
					));
					userEntryTextView.setText(runWithUserAccount.getDisplayName());
					runWithValuesLayout.addView(userEntryTextView);
				} else {
					TextView userEntryTextView = new TextView(getContext());
					userEntryTextView.setTextColor(ThemeUtils.resolveColor(
							getContext(),
								R.attr.colorOnBackgroundSubtitle
					));
					userEntryTextView.setText(runWithUserId);
					runWithValuesLayout.addView(userEntryTextView);
				}
			}
		}

		// no one else joined activity, add 'none' entry
		if (runWithValuesLayout.getChildCount() == 0) {
			TextView userEntryTextView = new TextView(getContext());
			userEntryTextView.setTextColor(ThemeUtils.resolveColor(
					getContext(),
						R.attr.colorOnBackgroundSubtitle
			));
			userEntryTextView.setText(getString(R.string.g_none));
			runWithValuesLayout.addView(userEntryTextView);
		}

		// Route and shoes both prefer the name stored on the record and fall back to a Realm
		// lookup by UUID. They show "none" when no UUID is set or no record matches.
		if (activity.getRouteUuid() != null) {
			// add activity_route entry
			if (activity.getRouteName() != null) {
				routeValueView.setText(activity.getRouteName());
			} else {
				Album albumRecord = (Album) RealmQueryFactory.createQuery(
						realm,
						realm,
						Album.class
				)
						.equalTo("uuid", activity.getRouteUuid())
						.findFirst();

				if (albumRecord != null) {
					routeValueView.setText(albumRecord.getName());
				} else {
					routeValueView.setText(getString(R.string.g_none));
				}
			}
		} else {
			routeValueView.setText(getString(R.string.g_none));
		}

		if (activity.getShoesUuid() != null) {
			if (activity.getShoesName() != null) {
				// if denormalized data exists, display it directly
				shoesValueView.setText(activity.getShoesName());
			} else {
				Profile profileRecord = (Profile) RealmQueryFactory.createQuery(
						realm,
						realm,
						Profile.class
				)
						.equalTo("uuid", activity.getShoesUuid())
						.findFirst();

				if (profileRecord != null) {
					shoesValueView.setText(profileRecord.getName());
				} else {
					shoesValueView.setText(getString(R.string.g_none));
				}
			}
		} else {
			shoesValueView.setText(getString(R.string.g_none));
		}
	}

	/**
	 * Shows climb in the user's distance unit: unit 1 truncates meters to an int, and unit 2
	 * converts to feet and truncates, so 100.0 m gives (int) 328.084 = 328. A null climb shows
	 * unknown and hides the unit. For any other unit setting the unit view is made visible, but
	 * neither text is changed. Called from onResume and from the change listener.
	 */
	public final void updateClimbView() {
		if (activity.getClimb() == null) {
			climbValueView.setText(getString(R.string.g_unknown_value));
			climbUnitView.setVisibility(View.GONE);
		} else {
			climbUnitView.setVisibility(View.VISIBLE);

			if (user.getSettings().getDistanceUnit() == 1) {
				climbValueView.setText(String.valueOf(
						activity.getClimb().intValue()
				));

				climbUnitView.setText(getString(R.string.unit_distance_meters));
			} else if (user.getSettings().getDistanceUnit() == 2) {
				climbValueView.setText(String.valueOf(
						(int) (activity.getClimb() * 3.28084)
				));

				climbUnitView.setText(getString(R.string.unit_distance_feet));
			}
		}
	}

	/**
	 * Copies shared state from the host before onResume reads it, since onViewCreated precedes
	 * onResume in the fragment lifecycle. Only the own-activity host gets the change listener, so
	 * friend records are not watched. Any other host is finished, and the views are left unbound.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (getActivity() instanceof FitnessActivitySummaryActivity) {
			FitnessActivitySummaryActivity FitnessActivitySummaryActivity
					= (FitnessActivitySummaryActivity) getActivity();

			activity = FitnessActivitySummaryActivity.activity;
			realm = FitnessActivitySummaryActivity.realm;

			user = FitnessActivitySummaryActivity.user;
			// On the own-activity host the record's owner is the user, so userId is the user's own
			// id.
			userId = user.getUserId();

			activity.addChangeListener(activityChangeListener);
		} else if (getActivity() instanceof FriendFitnessActivitySummaryActivity) {
			FriendFitnessActivitySummaryActivity friendFitnessActivitySummaryActivity
					= (FriendFitnessActivitySummaryActivity) getActivity();

			activity = friendFitnessActivitySummaryActivity.activity;
			realm = friendFitnessActivitySummaryActivity.realm;

			user = friendFitnessActivitySummaryActivity.user;
			// On the friend host the record belongs to the friend, so the import checks and
			// broadcast use the friend's id.
			userId = friendFitnessActivitySummaryActivity.friendId;
		} else {
			getActivity().finish();
			return;
		}

		ScrollView scrollView = getView().findViewById(R.id.scroll_view);

		profilePictureView = getView().findViewById(R.id.spv_profile_picture);
		displayNameView = getView().findViewById(R.id.tv_display_name);
		activityTypeIconView = getView().findViewById(R.id.iv_activity_type);
		nameValueView = getView().findViewById(R.id.tv_name_value);
		dateValueView = getView().findViewById(R.id.tv_date_value);
		valuesLayout = getView().findViewById(R.id.ll_values);
		caloriesValueView = getView().findViewById(R.id.tv_calories_value);
		climbValueView = getView().findViewById(R.id.tv_climb_value);
		averageHrValueView = getView().findViewById(R.id.tv_average_hr_value);
		TextView distanceUnitView = getView().findViewById(R.id.tv_distance_value_unit);
		TextView averageSpeedUnitView = getView().findViewById(R.id.tv_average_speed_value_unit);
		climbUnitView = getView().findViewById(R.id.tv_climb_value_unit);
		averageHrUnitView = getView().findViewById(R.id.tv_average_hr_value_unit);
		ImageView weatherIconView = getView().findViewById(R.id.iv_weather);
		weatherValueView = getView().findViewById(R.id.tv_weather_value);
		feelingIconView = getView().findViewById(R.id.iv_feeling);
		feelingValueView = getView().findViewById(R.id.tv_feeling_value);
		notesValueView = getView().findViewById(R.id.tv_notes_value);
		routeValueView = getView().findViewById(R.id.tv_route_value);
		shoesValueView = getView().findViewById(R.id.tv_shoes_value);

		LinearLayout runWithFullLayout = getView().findViewById(R.id.ll_run_with_full);
		runWithValuesLayout = getView().findViewById(R.id.ll_run_with_values);

		BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
	}
}
