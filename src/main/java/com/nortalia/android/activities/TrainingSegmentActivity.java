/*
 * Edits one segment of a training series and returns it to the caller as JSON. onCreate reads the
 * segment, its series UUID and a type from the intent: type 0 shows a distance field and type 1 a
 * time field. The target unit chooses speed, heart rate or freestyle for the target field.
 * saveSegmentValues writes user input back into originalSegment and converts miles to kilometres,
 * while editedSegment keeps a copy of the starting values so onBackPressed can detect unsaved
 * changes. Saving validates the fields and finishes with RESULT_OK. The delete menu, shown only
 * for an existing segment, finishes with result code 1 and the segment UUID.
 */
package com.nortalia.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;



import app.listeners.BaseActivity;
import app.ui.dialog.DoNotShowAgainDialogFragment;
import app.data.model.GeoPoint2;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;

import com.google.gson.Gson;

import com.nortalia.android.R;
import com.nortalia.android.views.TimeDurationInputEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;
import java.util.Objects;


import filters.DecimalInputFilter;

public class TrainingSegmentActivity extends BaseActivity {
   /**
    * Intent keys are prefixed with the class name so they stay distinct from other activities'
    * extras.
    */
   public static final String EXTRA_SEGMENT = TrainingSegmentActivity.class.getName() + ".EXTRA_SEGMENT";
   public static final String EXTRA_SERIE_UUID = TrainingSegmentActivity.class.getName() + ".EXTRA_SERIE_UUID";
   public static final String EXTRA_SEGMENT_UUID = TrainingSegmentActivity.class.getName() + ".EXTRA_SEGMENT_UUID";
   public static final String EXTRA_TRAINING_OBJECTIVE = TrainingSegmentActivity.class.getName() + ".EXTRA_TRAINING_OBJECTIVE";
   public TextInputLayout durationTimeLayout;
   public TimeDurationInputEditText durationTimeInput;
   public TextInputLayout distanceLayout;
   public TextInputEditText distanceInput;
   public TextInputLayout targetValueLayout;
   public TextInputEditText targetValueInput;
   /**
    * Read from EXTRA_TRAINING_OBJECTIVE: 0 means distance and 1 means time; any other value leaves
    * both duration fields as laid out.
    */
   public long segmentType;
   /**
    * Unit system from settings: 1 uses kilometre labels and 2 mile labels, and other values skip
    * conversions and unit hints.
    */
   public long unitSystem;
   public MaterialButton saveButton;
   /**
    * Null when creating a new segment; when present it enables prefilling the fields and the
    * delete menu.
    */
   public String segmentJson;
   public String serieUuid;
   /**
    * Receives every edit and is the object that gets returned.
    */
   public GeoPoint2 originalSegment;
   /**
    * Copy of the starting values, compared with originalSegment to detect unsaved changes.
    */
   public GeoPoint2 editedSegment;
   public TextInputEditText targetUnitInput;

   @Override
   public void onBackPressed() {
      // Current input is written into originalSegment first, so the comparison sees the latest
      // edits.
      this.saveSegmentValues();
      // The dialog appears only when the user has not hidden it and Objects.equals finds the
      // segment changed from its starting copy; otherwise back proceeds directly.
      if (!this.userProfile.getSettings().isUnsavedChangesDialogHidden() && !Objects.equals(this.editedSegment, this.originalSegment)) {
         DoNotShowAgainDialogFragment.newInstance(this.getString(R.string.dialog_title_unsaved_changes), this.getString(R.string.dialog_msg_unsaved_changes), this.getString(R.string.dialog_text_do_not_show_again_details_unsaved_changes), this.getString(R.string.g_discard), new DoNotShowAgainDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm(boolean doNotShowAgain) {
               // Choosing not to show the dialog again is stored in settings inside a Realm
               // transaction before leaving.
               if (doNotShowAgain) {
                  TrainingSegmentActivity.this.realm.beginTransaction();
                  TrainingSegmentActivity.this.userProfile.getSettings().setUnsavedChangesDialogHidden(true);
                  TrainingSegmentActivity.this.realm.commitTransaction();
               }

               // Calls the superclass method directly so this override's check does not run again.
               TrainingSegmentActivity.super.onBackPressed();
            }
         }).show(this.getSupportFragmentManager(), "TAG_DO_NOT_SHOW_AGAIN_DIALOG_FRAGMENT");
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.isFinishing()) {
         return;
      }

      this.setContentView(R.layout.activity_training_segment);
      this.setToolbarTitle(R.string.g_segment);
      // Defaults to 0, the distance type, when the extra is missing.
      this.segmentType = this.getIntent().getLongExtra(EXTRA_TRAINING_OBJECTIVE, 0L);
      this.segmentJson = this.getIntent().getStringExtra(EXTRA_SEGMENT);
      this.serieUuid = this.getIntent().getStringExtra(EXTRA_SERIE_UUID);
      this.unitSystem = this.userProfile.getSettings().getUnitSystem();
      if (this.segmentJson != null) {
         // An existing segment is parsed with the parser from AppUtils.createRealmExcludeFilter();
         // a new segment starts as a fresh GeoPoint2.
         this.originalSegment = AppUtils.createRealmExcludeFilter().fromJson(this.segmentJson, GeoPoint2.class);
      } else {
         this.originalSegment = new GeoPoint2();
      }

      // Deep copy used to detect unsaved changes
      Gson jsonMapper = new Gson();
      // The JSON round trip builds a separate object, so later setters on originalSegment leave
      // editedSegment unchanged.
      this.editedSegment = jsonMapper.fromJson(jsonMapper.toJson(this.originalSegment), GeoPoint2.class);
      this.targetUnitInput = (TextInputEditText)this.findViewById(R.id.tiet_segment_target_unit);
      this.durationTimeInput = (TimeDurationInputEditText)this.findViewById(R.id.tdiet_segment_duration_time);
      this.durationTimeLayout = (TextInputLayout)this.findViewById(R.id.til_segment_duration_time);
      this.distanceInput = (TextInputEditText)this.findViewById(R.id.tiet_segment_duration_distance);
      this.distanceLayout = (TextInputLayout)this.findViewById(R.id.til_segment_duration_distance);
      this.targetValueLayout = (TextInputLayout)this.findViewById(R.id.til_segment_target_value);
      this.targetValueInput = (TextInputEditText)this.findViewById(R.id.tiet_segment_target_value);
      this.saveButton = (MaterialButton)this.findViewById(R.id.mbtn_save);
      // The keyboard is suppressed because a click on this field opens a picker dialog instead.
      this.targetUnitInput.setShowSoftInputOnFocus(false);
      EditText targetUnitText = this.targetUnitInput;
      Context context = AppUtils.appContext;
      targetUnitText.setOnFocusChangeListener(new FocusKeyboardListener());
      this.targetUnitInput.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(TrainingSegmentActivity.this);
            String title = TrainingSegmentActivity.this.getString(R.string.g_target_unit);
            dialogBuilder.setTitle(title);
            // A position in this array is the stored target unit: 0 speed, 1 heart rate, 2
            // freestyle.
            final String[] units = new String[]{TrainingSegmentActivity.this.getString(R.string.g_speed), TrainingSegmentActivity.this.getString(R.string.g_heart_rate), TrainingSegmentActivity.this.getString(R.string.g_freestyle)};
            // The current unit is preselected, with the long cast to int for the dialog index.
            int checkedUnit = (int)TrainingSegmentActivity.this.originalSegment.getTargetUnit();
            DialogInterface.OnClickListener unitListener = new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // Picking the same unit only closes the dialog. A change clears the typed value
                  // and zeroes the stored one, since the old value belongs to the other unit, then
                  // rebuilds the hint, filter and input type.
                  if (TrainingSegmentActivity.this.originalSegment.getTargetUnit() != (long)which) {
                     TrainingSegmentActivity.this.originalSegment.setTargetUnit((long)which);
                     TrainingSegmentActivity.this.targetUnitInput.setText(units[which]);
                     TrainingSegmentActivity.this.targetValueInput.setText((CharSequence)null);
                     TrainingSegmentActivity.this.originalSegment.setTargetValue(0.0D);
                     TrainingSegmentActivity.this.updateTargetFields();
                  }

                  dialog.dismiss();
               }
            };
            dialogBuilder.setSingleChoiceItems(units, checkedUnit, unitListener);
            dialogBuilder.create().show();
         }
      });
      // Target unit values other than 0, 1 or 2 leave the field text as laid out.
      if (this.originalSegment.getTargetUnit() == 0L) {
         this.targetUnitInput.setText(this.getString(R.string.g_speed));
      } else if (this.originalSegment.getTargetUnit() == 1L) {
         this.targetUnitInput.setText(this.getString(R.string.g_heart_rate));
      } else if (this.originalSegment.getTargetUnit() == 2L) {
         this.targetUnitInput.setText(this.getString(R.string.g_freestyle));
      }

      long setting = this.segmentType;
      String hint;
      StringBuilder hintBuilder;
      // Distance type: only the distance field is shown, with the unit in its hint.
      if (setting == 0L) {
         this.durationTimeLayout.setVisibility(View.GONE);
         this.distanceLayout.setVisibility(View.VISIBLE);
         setting = this.unitSystem;
         if (setting == 1L) {
            hintBuilder = (new StringBuilder()).append(this.getString(R.string.g_duration)).append(" (");
            hint = this.getString(R.string.unit_distance_km);
            hint = hintBuilder.append(hint).append(")").toString();
            this.distanceLayout.setHint(hint);
         } else if (setting == 2L) {
            hintBuilder = (new StringBuilder()).append(this.getString(R.string.g_duration)).append(" (");
            hint = this.getString(R.string.unit_distance_miles);
            hint = hintBuilder.append(hint).append(")").toString();
            this.distanceLayout.setHint(hint);
         }

         this.distanceInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 1)});
         if (this.segmentJson != null) {
            // The stored duration is in kilometres and is multiplied by 1000 before it is passed
            // to the formatter.
            this.distanceInput.setText(AppUtils.formatDistanceWithUnit(this.unitSystem, this.originalSegment.getDuration() * 1000.0D, 1, false, false));
         }
      } else if (setting == 1L) {
         this.durationTimeLayout.setVisibility(View.VISIBLE);
         this.distanceLayout.setVisibility(View.GONE);
         if (this.segmentJson != null) {
            // Time type: the stored duration is in milliseconds and is truncated to long for the
            // time input.
            this.durationTimeInput.setTimeFromMs((long)this.originalSegment.getDuration());
         }
      }

      this.updateTargetFields();
      this.saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Every check runs even after a failure, so all field errors show at once; each
            // field's error is cleared when it passes.
            boolean valid = true;
            if (TrainingSegmentActivity.this.segmentType == 0L) {
               if (android.text.TextUtils.isEmpty(TrainingSegmentActivity.this.distanceInput.getText())) {
                  valid = false;
                  TrainingSegmentActivity.this.distanceLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_cant_be_empty));
               } else {
                  TrainingSegmentActivity.this.distanceLayout.setError((CharSequence)null);
               }
            } else if (TrainingSegmentActivity.this.segmentType == 1L) {
               // A time of zero or less is rejected.
               if (TrainingSegmentActivity.this.durationTimeInput.getTimeIsMs() <= 0L) {
                  valid = false;
                  TrainingSegmentActivity.this.durationTimeLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_time_must_be_greater_than_0s));
               } else {
                  TrainingSegmentActivity.this.durationTimeLayout.setError((CharSequence)null);
               }
            }

            // Freestyle needs no target value, so its error is cleared.
            if (TrainingSegmentActivity.this.originalSegment.getTargetUnit() != 2L) {
               if (android.text.TextUtils.isEmpty(TrainingSegmentActivity.this.targetValueInput.getText())) {
                  valid = false;
                  TrainingSegmentActivity.this.targetValueLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_cant_be_empty));
               } else if (TrainingSegmentActivity.this.originalSegment.getTargetUnit() == 0L) {
                  // Speed is checked in the displayed unit before conversion, from 0.5 to 100
                  // inclusive. So 100 mph passes even though 160.9344 km/h would be stored.
                  double speed = Double.parseDouble(TrainingSegmentActivity.this.targetValueInput.getText().toString());
                  long units = TrainingSegmentActivity.this.unitSystem;
                  String unitLabel;
                  if (units == 1L) {
                     unitLabel = TrainingSegmentActivity.this.getString(R.string.unit_speed_km_h);
                  } else if (units == 2L) {
                     unitLabel = TrainingSegmentActivity.this.getString(R.string.unit_speed_mph);
                  } else {
                     unitLabel = "";
                  }

                  if (speed < 0.5D) {
                     valid = false;
                     // The error text appends the unit label, which is empty for an unknown unit
                     // system.
                     TrainingSegmentActivity.this.targetValueLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_speed_must_be_greater_than_or_equal_to, new Object[]{0.5D}) + " " + unitLabel);
                  } else if (speed > 100.0D) {
                     valid = false;
                     TrainingSegmentActivity.this.targetValueLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_speed_must_be_smaller_than_or_equal_to, new Object[]{100.0D}) + " " + unitLabel);
                  } else {
                     TrainingSegmentActivity.this.targetValueLayout.setError((CharSequence)null);
                  }
               } else if (TrainingSegmentActivity.this.originalSegment.getTargetUnit() == 1L) {
                  // Heart rate must lie between 30 and 205 inclusive: 205 passes and 205.5 fails.
                  double heartRate = Double.parseDouble(TrainingSegmentActivity.this.targetValueInput.getText().toString());
                  if (heartRate < 30.0D) {
                     valid = false;
                     TrainingSegmentActivity.this.targetValueLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_hr_must_be_greater_than_or_equal_to, new Object[]{30}) + " " + TrainingSegmentActivity.this.getString(R.string.unit_heart_rate));
                  } else if (heartRate > 205.0D) {
                     valid = false;
                     TrainingSegmentActivity.this.targetValueLayout.setError(TrainingSegmentActivity.this.getString(R.string.validation_hr_must_be_smaller_than_or_equal_to, new Object[]{205}) + " " + TrainingSegmentActivity.this.getString(R.string.unit_heart_rate));
                  } else {
                     TrainingSegmentActivity.this.targetValueLayout.setError((CharSequence)null);
                  }
               }
            } else {
               TrainingSegmentActivity.this.targetValueLayout.setError((CharSequence)null);
            }

            if (valid) {
               // Values reach originalSegment only after validation passes. They are then
               // serialised together with the series UUID so the caller can place the segment.
               TrainingSegmentActivity.this.saveSegmentValues();
               Intent intent = new Intent();
               intent.putExtra(TrainingSegmentActivity.EXTRA_SEGMENT, (new Gson()).toJson(TrainingSegmentActivity.this.originalSegment));
               intent.putExtra(TrainingSegmentActivity.EXTRA_SERIE_UUID, TrainingSegmentActivity.this.serieUuid);
               TrainingSegmentActivity.this.setResult(-1, intent);
               TrainingSegmentActivity.this.finish();
            }

         }
      });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = this.getMenuInflater();
      // Delete is offered only for an existing segment.
      if (this.segmentJson != null) {
         menuInflater.inflate(R.menu.menu_delete, menu);
      }

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.action_delete) {
         MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
         CharSequence title = this.getString(R.string.g_delete) + " " + this.getString(R.string.g_segment);
         dialogBuilder.setTitle(title);
         dialogBuilder.setIcon(R.drawable.ic_warning);
         String message = this.getString(R.string.g_msg_confirmation_delete, new Object[]{this.getString(R.string.g_segment)});
         dialogBuilder.setMessage(message);
         // Cancel does nothing beyond the dialog's own dismissal.
         dialogBuilder.setNegativeButton(this.getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
         });
         dialogBuilder.setPositiveButton(this.getString(R.string.g_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent();
               intent.putExtra(TrainingSegmentActivity.EXTRA_SEGMENT_UUID, TrainingSegmentActivity.this.originalSegment.getUuid());
               // Result code 1 tells the caller to remove the segment with this UUID.
               TrainingSegmentActivity.this.setResult(1, intent);
               TrainingSegmentActivity.this.finish();
            }
         });
         dialogBuilder.create().show();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Copies the field values into originalSegment without validating them, and an empty distance
    * or target becomes 0. A distance in miles is multiplied by 1.609344, so 5 miles stores
    * 8.04672. With a unit system other than 1 or 2, the distance and the speed target are left
    * unchanged, and a freestyle target is never touched.
    */
   public final void saveSegmentValues() {
      double targetValue = 0.0D;
      if (this.segmentType == 0L) {
         double distance;
         if (android.text.TextUtils.isEmpty(this.distanceInput.getText())) {
            distance = 0.0D;
         } else {
            distance = Double.valueOf(this.distanceInput.getText().toString());
         }

         // Miles are converted to kilometres before storing
         long units = this.unitSystem;
         if (units == 1L) {
            this.originalSegment.setDuration(distance);
         } else if (units == 2L) {
            this.originalSegment.setDuration(distance * 1.609344D);
         }
      } else if (this.segmentType == 1L) {
         // Time type stores the millisecond count as a double.
         this.originalSegment.setDuration((double)this.durationTimeInput.getTimeIsMs());
      }

      if (!android.text.TextUtils.isEmpty(this.targetValueInput.getText())) {
         targetValue = Double.valueOf(this.targetValueInput.getText().toString());
      }

      if (this.originalSegment.getTargetUnit() == 0L) {
         long units = this.unitSystem;
         if (units == 1L) {
            this.originalSegment.setTargetValue(targetValue);
         } else if (units == 2L) {
            // Speed in mph becomes km/h, so 10 mph stores 16.09344.
            this.originalSegment.setTargetValue(targetValue * 1.609344D);
         }
      } else if (this.originalSegment.getTargetUnit() == 1L) {
         this.originalSegment.setTargetValue(targetValue);
      }

   }

   /**
    * Sets up the target field for the current target unit: the hint with its unit label, the input
    * filter, the keyboard type, and the stored value for an existing segment. Freestyle clears the
    * hint and disables the field.
    */
   public final void updateTargetFields() {
      if (this.originalSegment.getTargetUnit() == 0L) {
         this.targetValueLayout.setEnabled(true);
         long units = this.unitSystem;
         StringBuilder hintBuilder;
         String unitLabel;
         if (units == 1L) {
            hintBuilder = (new StringBuilder()).append(this.getString(R.string.g_target)).append(" (");
            unitLabel = this.getString(R.string.unit_speed_km_h);
            hintBuilder = hintBuilder.append(unitLabel).append(")");
            this.targetValueLayout.setHint(hintBuilder.toString());
            if (this.segmentJson != null) {
               // Existing speeds are shown with one decimal using Locale.US, so the decimal
               // separator is always a dot.
               this.targetValueInput.setText(String.format(Locale.US, "%.1f", new Object[]{this.originalSegment.getTargetValue()}));
            }
         } else if (units == 2L) {
            hintBuilder = (new StringBuilder()).append(this.getString(R.string.g_target)).append(" (");
            unitLabel = this.getString(R.string.unit_speed_mph);
            hintBuilder = hintBuilder.append(unitLabel).append(")");
            this.targetValueLayout.setHint(hintBuilder.toString());
            if (this.segmentJson != null) {
               EditText valueInput = this.targetValueInput;
               Locale locale = Locale.US;
               // Stored km/h are shown back in mph: 16.09344 divided by 1.609344 shows 10.0.
               double speed = this.originalSegment.getTargetValue() / 1.609344D;
               valueInput.setText(String.format(locale, "%.1f", new Object[]{speed}));
            }
         }

         this.targetValueInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 1)});
         // 8194 is the number input class combined with the decimal flag.
         this.targetValueInput.setInputType(8194);
      } else if (this.originalSegment.getTargetUnit() == 1L) {
         this.targetValueLayout.setEnabled(true);
         if (this.segmentJson != null) {
            // Heart rate is shown as a whole number, and the cast drops any fraction, so 72.9
            // shows 72.
            this.targetValueInput.setText(String.valueOf((int)this.originalSegment.getTargetValue()));
         }

         CharSequence hint = this.getString(R.string.g_target) + " (" + this.getString(R.string.unit_heart_rate) + ")";
         this.targetValueLayout.setHint(hint);
         this.targetValueInput.setFilters(new InputFilter[]{new DecimalInputFilter(3, 0)});
         // 2 is the plain number input type, without decimals.
         this.targetValueInput.setInputType(2);
      } else if (this.originalSegment.getTargetUnit() == 2L) {
         this.targetValueLayout.setHint((CharSequence)null);
         this.targetValueLayout.setEnabled(false);
      }

   }
}
