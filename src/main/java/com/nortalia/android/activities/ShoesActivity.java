/*
 * Edits one pair of shoes, or a new pair when no uuid extra arrives, and hands the outcome to the
 * caller through activity results instead of storing it itself. onCreate loads or builds the
 * shoes, snapshots them field by field into originalShoes, and fills the inputs, converting metres
 * to whole kilometres or miles through toEditDistance. Save validates the inputs, turns them back
 * into metres and returns the shoes as JSON with RESULT_OK. Delete returns result code 1 with the
 * uuid. onBackPressed compares the screen against the snapshot to decide whether to ask before
 * discarding edits.
 */
package com.nortalia.android.activities;


import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;


import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.data.model.Profile;

import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;
import filters.DecimalInputFilter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.dialog.DoNotShowAgainDialogFragment;
import app.util2.AppUtils;
import app.util2.DoneEditorActionListener;
import app.util2.FocusKeyboardListener;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Objects;

public class ShoesActivity extends BaseActivity {

    /**
     * Both keys are prefixed with the class name so they cannot clash with other extras.
     * ShoesListActivity reads the same constants from the returned intents.
     */
    public static final String EXTRA_SHOES_UUID = ShoesActivity.class.getName() +
            ".EXTRA_SHOES_UUID";
    public static final String EXTRA_SHOES = ShoesActivity.class.getName() +
            ".EXTRA_SHOES";

    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public TextInputLayout lifespanLayout;
    public TextInputEditText lifespanInput;
    public TextInputEditText creationDateInput;
    public TextInputLayout initialDistanceLayout;
    public TextInputEditText initialDistanceInput;
    public MaterialButton importButton;
    /**
     * Only 1 (kilometres) and 2 (miles) are handled. For any other value the distance fields start
     * empty and save leaves the stored distances unchanged.
     */
    public long distanceUnit;
    /**
     * Null when adding new shoes. It also decides whether the delete menu item is inflated.
     */
    public String shoesUuid;
    /**
     * The pair being edited. The picked creation date is written into it at once, while the name
     * and distances are written on save.
     */
    public Profile shoes;
    /**
     * Independent copy taken in onCreate before any edit, used only by onBackPressed.
     */
    public Profile originalShoes;

    @Override
    public void onBackPressed() {
        // The typed name is copied into shoes first so the equality test below sees a rename.
        // Distances are not copied, hence the separate text comparison.
        shoes.setName(nameInput.getText().toString());
        boolean doNotShowUnsavedChangesDetails = userProfile.getSettings().isUnsavedChangesDialogDisabled();

        // The distance fields are compared as shown text against the snapshot's values.
        String originalLifespanText = toEditDistance(originalShoes.getLifespan());
        String originalInitialText = toEditDistance(originalShoes.getInitialDistance());
        // When the unit is neither 1 nor 2, both original texts are null and distancesChanged
        // stays false; the null check also keeps originalInitialText from being dereferenced.
        // Example in kilometres: a 500000 m lifespan shows as 500, so typing 600 counts as a
        // change.
        boolean distancesChanged = originalLifespanText != null
                && (!originalLifespanText.equals(String.valueOf(lifespanInput.getText()))
                || !originalInitialText.equals(String.valueOf(initialDistanceInput.getText())));

        // The discard dialog appears only if the user hasn't turned it off and shoes or the
        // distance fields differ from the snapshot taken in onCreate. Otherwise back goes ahead
        // at once.
        if (!doNotShowUnsavedChangesDetails
                && (!Objects.equals(shoes, originalShoes) || distancesChanged)) {
            DoNotShowAgainDialogFragment.newInstance(
                    getString(R.string.dialog_title_unsaved_changes),
                    getString(R.string.dialog_msg_unsaved_changes),
                    getString(R.string.dialog_text_do_not_show_again_details_unsaved_changes),
                    getString(R.string.g_discard),
                    continuation -> {
                        // The dialog hands back a boolean that is read as the do-not-show-again
                        // choice. When it is set, the setting is stored between realm.a() and
                        // realm.i(), so later back presses skip the dialog.
                        boolean doNotShowAgain = (boolean) continuation;
                        if (doNotShowAgain) {
                            realm.a();
                            userProfile.getSettings().setUnsavedChangesDialogDisabled(true);
                            realm.i();
                        }

                        // Back proceeds whatever the choice, so nothing in shoes is returned to
                        // the caller on this path.
                        super.onBackPressed();
                    })
                    .show(getSupportFragmentManager(), "TAG_DO_NOT_SHOW_AGAIN_DIALOG_FRAGMENT");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, no view or profile is
        // touched.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_shoes);
        setToolbarTitle(R.string.g_edit_shoes);

        nameLayout = findViewById(R.id.til_name);
        nameInput = findViewById(R.id.tiet_name);
        lifespanLayout = findViewById(R.id.til_lifespan);
        lifespanInput = findViewById(R.id.tiet_lifespan);
        creationDateInput = findViewById(R.id.tiet_creation_date);
        initialDistanceLayout = findViewById(R.id.til_initial_distance);
        initialDistanceInput = findViewById(R.id.tiet_initial_distance);
        importButton = findViewById(R.id.mbtn_import_activities);
        MaterialButton saveButton = findViewById(R.id.mbtn_save);

        Context appContext = AppUtils.appContext;
        nameInput.setOnEditorActionListener(new DoneEditorActionListener());
        initialDistanceInput.setOnEditorActionListener(new DoneEditorActionListener());

        // A missing extra means add mode, as when the list's add button starts this screen with
        // request code 1.
        shoesUuid = getIntent().getStringExtra(EXTRA_SHOES_UUID);
        distanceUnit = userProfile.getSettings().getDistanceUnit();

        if (shoesUuid != null) {
            Profile found = (Profile) RealmQueryFactory.createQuery(realm, realm, Profile.class)
                    .f("uuid", shoesUuid)
                    .h();
            // An unknown uuid ends the screen with an error toast. Returning here leaves shoes
            // null and skips all setup.
            if (found == null) {
                Toast.makeText(this, getString(R.string.g_msg_unexpected_error),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                shoes = realm.I(found);
            }
        } else {
            Profile profile = new Profile();
            // The default name is the shoes label plus the next count; for example, a user with 2
            // pairs gets 3. The default lifespan of 500000 m shows as 500 in kilometres.
            profile.setName(
                    getString(R.string.g_shoes) + " " + (userProfile.getShoes().size() + 1));
            profile.setLifespan(500000);
            profile.setCreationDate(Instant.now().toEpochMilli());
            shoes = profile;
        }

        // Snapshot used to detect unsaved changes when going back
        Profile current = shoes;
        // Copied field by field into a fresh Profile so later edits to shoes cannot reach the
        // snapshot.
        Profile clone = new Profile();
        clone.setUuid(current.getUuid());
        clone.setName(current.getName());
        clone.setCreationDate(current.getCreationDate());
        clone.createdAt = current.getCreatedAt();
        clone.updatedAt = current.getUpdatedAt();
        clone.deletedAt = current.getDeletedAt();
        clone.setLifespan(current.getLifespan());
        clone.setInitialDistance(current.getInitialDistance());
        clone.setDeleted(current.isDeleted());
        originalShoes = clone;

        nameInput.setText(shoes.getName());
        lifespanInput.setFilters(new InputFilter[]{
                new DecimalInputFilter(4, 0)
        });
        // Hint and text are set only for units 1 and 2. For any other unit the lifespan field
        // starts empty, so save fails its empty check.
        if (distanceUnit == 1L) {
            String hint = getString(R.string.g_lifespan) + " (" +
                    getString(R.string.unit_distance_km) + ")";
            lifespanLayout.setHint(hint);
            lifespanInput.setText(toEditDistance(shoes.getLifespan()));
        } else if (distanceUnit == 2L) {
            String hint = getString(R.string.g_lifespan) +
                    " (" + getString(R.string.unit_distance_miles) + ")";
            lifespanLayout.setHint(hint);
            lifespanInput.setText(toEditDistance(shoes.getLifespan()));
        }
        // The creation date is shown through formatDate; for example, 0 ms renders as 1/1/70.
        creationDateInput.setText(formatDate(shoes.getCreationDate()));
        // The keyboard is kept away, so the field acts as a button that opens the date picker on
        // click.
        creationDateInput.setShowSoftInputOnFocus(false);
        creationDateInput.setOnFocusChangeListener(new FocusKeyboardListener());
        creationDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dates up to now can be picked
                CalendarConstraints.DateValidator constraints = DateValidatorPointBackward.now();

                CalendarConstraints.Builder builder = new CalendarConstraints.Builder();
                // The calendar opens on, and preselects, the stored creation date.
                builder.setOpenAt(shoes.getCreationDate());
                builder.setValidator(constraints);

                MaterialDatePicker.Builder pickerBuilder = MaterialDatePicker.Builder.datePicker();
                pickerBuilder.setSelection(shoes.getCreationDate());
                pickerBuilder.setCalendarConstraints(builder.build());
                pickerBuilder.setTitleText(R.string.g_date);
                MaterialDatePicker picker = pickerBuilder.build();
                MaterialPickerOnPositiveButtonClickListener onPositiveButtonClickListener =
                        new MaterialPickerOnPositiveButtonClickListener() {
                            @Override
                            public void onPositiveButtonClick(Object selection) {
                                // The picker's selection is epoch milliseconds. It updates both
                                // the field text and shoes, so the new date is already in shoes
                                // when back or save is pressed.
                                Long date = (Long) selection;
                                creationDateInput.setText(formatDate(date));
                                shoes.setCreationDate(date);
                            }
                        };

                picker.addOnPositiveButtonClickListener(onPositiveButtonClickListener);
                picker.show(getSupportFragmentManager(), picker.toString());
            }
        });
        initialDistanceInput.setFilters(new InputFilter[]{
                new DecimalInputFilter(4, 0)
        });
        if (distanceUnit == 1L) {
            String hint = getString(R.string.g_initial_distance) + " (" +
                    getString(R.string.unit_distance_km) + ")";
            initialDistanceLayout.setHint(hint);
            initialDistanceInput.setText(toEditDistance(shoes.getInitialDistance()));
        } else if (distanceUnit == 2L) {
            String hint = getString(R.string.g_initial_distance) +
                    " (" + getString(R.string.unit_distance_miles) + ")";
            initialDistanceLayout.setHint(hint);
            initialDistanceInput.setText(toEditDistance(shoes.getInitialDistance()));
        }

        // The listener reads userProfile and shoes only when tapped, so it sees whatever the
        // screen holds at that moment.
        ImportActivitiesClickListener importActivitiesClickListener =
                new ImportActivitiesClickListener(this);
        importButton.setOnClickListener(importActivitiesClickListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run even after one fails, so every invalid field shows its
                // error at once and fields that are now valid get their old error cleared.
                boolean valid = true;

                Editable nameEdit = nameInput.getText();
                if (nameEdit == null || android.text.TextUtils.isEmpty(nameInput.getText())) {
                    nameLayout.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else {
                    int length = nameInput.getText().length();
                    // The limit comes from the layout's counter maximum, so the length rule is set
                    // in the layout rather than here.
                    if (length > nameLayout.getCounterMaxLength()) {
                        nameLayout.setError(
                                getString(R.string.validation_text_is_too_long));
                        valid = false;
                    } else {
                        nameLayout.setError(null);
                    }
                }
                if (android.text.TextUtils.isEmpty(lifespanInput.getText())) {
                    lifespanInput.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else if (Double.valueOf(lifespanInput.getText().toString()) < 0.1) {
                    lifespanLayout.setError(
                            getString(R.string.validation_lifespan_must_be_greater_than_or_equal_to,
                                    100));
                    valid = false;
                } else {
                    lifespanLayout.setError(null);
                }
                // The initial distance only has to be non-empty, so 0 is accepted.
                if (android.text.TextUtils.isEmpty(initialDistanceInput.getText())) {
                    initialDistanceLayout.setError(getString(R.string.validation_cant_be_empty));
                    valid = false;
                } else {
                    initialDistanceLayout.setError(null);
                }

                if (valid) {
                    shoes.setName(nameInput.getText().toString());
                    // Typed values are turned back into metres: 12 in kilometres becomes 12000,
                    // and 5 in miles becomes 5 × 1.609344 × 1000 = 8046.72.
                    if (distanceUnit == 1L) {
                        double rawDistance =
                                Double.parseDouble(lifespanInput.getText().toString());
                        shoes.setLifespan(rawDistance * 1000f);
                        double rawInitialDistance =
                                Double.parseDouble(initialDistanceInput.getText().toString());
                        shoes.setInitialDistance(rawInitialDistance * 1000f);
                    } else if (distanceUnit == 2L) {
                        double rawDistance =
                                Double.parseDouble(lifespanInput.getText().toString());
                        double conversionRate = 1.609344;
                        shoes.setLifespan(rawDistance * conversionRate * 1000f);
                        double rawInitialDistance =
                                Double.parseDouble(initialDistanceInput.getText().toString());
                        shoes.setInitialDistance(rawInitialDistance * conversionRate * 1000f);
                    }

                    Intent data = new Intent();
                    // The shoes travel back as JSON in EXTRA_SHOES, and ShoesListActivity parses
                    // and stores them, so nothing is persisted on this screen.
                    data.putExtra(EXTRA_SHOES, AppUtils.createRealmExcludeFilter().toJson(shoes));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Delete is offered only when editing existing shoes. Returning true still shows the menu
        // in add mode.
        if (shoesUuid != null) {
            inflater.inflate(R.menu.menu_delete, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // A confirmation dialog comes before the delete. Cancel has an empty listener, so that
        // button only closes the dialog.
        if (id == R.id.action_delete) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            String title = getString(R.string.g_delete) + " " + getString(R.string.g_shoes);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_warning);
            String message = getString(R.string.g_msg_confirmation_delete,
                    getString(R.string.g_shoes));
            alertDialogBuilder.setMessage(message);
            String cancelThing = getString(R.string.g_cancel);
            DialogInterface.OnClickListener cancelListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
            alertDialogBuilder.setNegativeButton(cancelThing, cancelListener);
            String okayThing = getString(R.string.g_delete);
            DialogInterface.OnClickListener okayListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            // Only the uuid is returned. The list screen looks the pair up by uuid
                            // and flags it deleted.
                            data.putExtra(EXTRA_SHOES_UUID, shoes.getUuid());
                            // Result code 1 tells the caller that these shoes are to be deleted
                            setResult(1, data);
                            finish();
                        }
                    };
            alertDialogBuilder.setPositiveButton(okayThing, okayListener);

            alertDialogBuilder.create().show();
        } else {
            return super.onOptionsItemSelected(item);
        }

        // True marks the delete item as handled once the dialog is shown.
        return true;
    }

    /**
     * The text that the distance fields show for a distance in metres, in whole kilometres or
     * miles, or null for any other unit. Locale.US keeps ASCII digits so Double.parseDouble can
     * read the text back on save. The int cast truncates: 499999 m shows as 499 km. Because of
     * truncation, miles don't round-trip: 500000 m shows as 310, and saving 310 stores
     * 498896.64 m.
     */
    private String toEditDistance(double metres) {
        // Metres are turned into kilometres first, and miles are derived from that by dividing by
        // 1.609344.
        double rawDistance = metres / 1000f;
        if (distanceUnit == 1L) {
            return String.format(Locale.US, "%d", (int) rawDistance);
        } else if (distanceUnit == 2L) {
            double conversionRate = 1.609344;
            return String.format(Locale.US, "%d", (int) (rawDistance / conversionRate));
        }
        return null;
    }

    public final String formatDate(long millis) {
        // Short US-style date in UTC; for example, 0 ms gives 1/1/70. UTC matches the picker,
        // whose selections are UTC day starts, so the shown day is not shifted by the device's
        // time zone.
        Instant instant = Instant.ofEpochMilli(millis);
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(ZoneId.of("UTC"))
                .format(instant);
    }
}
