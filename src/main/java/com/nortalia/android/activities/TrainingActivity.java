/*
 * Edits one training plan, made of series that each hold segments, and hands it back to the caller
 * as JSON. onCreate either looks up a stored Post by the uuid in the intent or builds a new one,
 * keeps a Gson copy for change detection, and wires the name, objective and type fields to the
 * adapter. Every change to the plan rebuilds the flat row list through buildSegmentItems. Changes
 * include adding or deleting series and segments created, edited or deleted in
 * TrainingSegmentActivity, which answer through onActivityResult under request codes 1 and 2.
 * Saving returns RESULT_OK with the plan, deleting returns result code 1 with the uuid, and back
 * press compares against the copy first.
 */
package com.nortalia.android.activities;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Comment;
import app.data.model.Post;
import app.data.model.GeoPoint2;
import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;
import app.model2.SummaryRecord;
import app.ui.adapter.TrainingPlanAdapter;
import app.ui.dialog.DoNotShowAgainDialogFragment;
import app.util2.AppUtils;
import app.util2.DoneEditorActionListener;
import app.util2.FocusKeyboardListener;
import app.util2.TouchHelperCallback;
import app.util2.TrainingItemTouchCallback;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements TouchHelperCallback because the adapter receives this activity and calls startDrag to
 * begin dragging a row through the shared ItemTouchHelper.
 */
public class TrainingActivity extends BaseActivity implements TouchHelperCallback {

    /**
     * Both keys are prefixed with the class name, so they cannot clash with extras of other
     * activities; the uuid key is read on start and written again in the delete result.
     */
    public static final String TRAINING_UUID_EXTRA = TrainingActivity.class.getName() + ".EXTRA_TRAINING_UUID";
    public static final String TRAINING_EXTRA = TrainingActivity.class.getName() + ".EXTRA_TRAINING";
    /**
     * Null means a new training is being created; it also decides in onCreateOptionsMenu whether
     * the delete action is shown.
     */
    public String trainingUuid;

    public Post training;
    /**
     * Snapshot taken before any edit; onBackPressed compares it with training through
     * Objects.equals to decide whether to warn about unsaved changes.
     */
    public Post originalTraining;

    public MaterialButton saveButton;
    public TextInputEditText nameInput;
    public TextInputLayout nameLayout;
    public TextInputEditText objectiveInput;
    public TextInputEditText typeInput;
    public RecyclerView segmentRecycler;
    public TextView emptyView;

    public TrainingPlanAdapter segmentAdapter;
    public ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing once super.onCreate returns, the rest of the setup
        // is skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_training);
        setupToolbar(R.string.g_training);

        saveButton = findViewById(R.id.mbtn_save);

        nameInput = findViewById(R.id.tiet_training_name);
        nameLayout = findViewById(R.id.til_training_name);

        objectiveInput = findViewById(R.id.tiet_objective);
        typeInput = findViewById(R.id.tiet_type);

        segmentRecycler = findViewById(R.id.rv_segment);
        emptyView = findViewById(R.id.tv_segment_no_data);

        nameInput.setOnEditorActionListener(new DoneEditorActionListener());

        // Absent when the screen is opened to create a training, which sends control to the else
        // branch below.
        trainingUuid = getIntent().getStringExtra(TRAINING_UUID_EXTRA);

        if (trainingUuid != null) {
            // Looks up the Post whose "uuid" field equals the extra; the match, if any, goes
            // through realm.I and the result becomes the edited plan.
            RealmQuery<Post> query = RealmQueryFactory.createQuery(realm, realm, Post.class);
            query.f("uuid", trainingUuid);
            Post training = query.h();
            if (training != null) {
                this.training = realm.I(training);
            } else {
                // An unknown uuid shows an error and finishes; the return keeps the rest of
                // onCreate from using a null training.
                Toast.makeText(this, getString(R.string.g_msg_unexpected_error), Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }
        } else {
            training = new Post();
            // Default name counts existing trainings: with three of them the name is the
            // g_training text followed by a space and 4.
            training.tagline = getString(R.string.g_training) + " " + (user.getTrainings().size() + 1);
            // Objective 0 is the first entry of the objective picker, distance.
            training.setObjective(0L);
        }

        Gson jsonMapper = new Gson();
        // Serializing and parsing back yields separate objects, so later edits to training do not
        // reach this snapshot.
        originalTraining = jsonMapper.fromJson(jsonMapper.toJson(training), Post.class);

        nameInput.setText(training.getTagline());

        // The soft keyboard is suppressed because the value comes from a picker dialog opened on
        // click, not from typing.
        objectiveInput.setShowSoftInputOnFocus(false);
        objectiveInput.setOnFocusChangeListener(new FocusKeyboardListener());
        objectiveInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(TrainingActivity.this);
                dialog.setTitle(getString(R.string.g_objective));
                final String[] items = {getString(R.string.g_distance),
                        getString(R.string.g_time)};
                // The stored objective doubles as the checked index, so only 0 (distance) and 1
                // (time) line up with the items array.
                final int checkedItem = (int) training.getObjective();
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The picked index becomes the objective and is also copied into the
                        // adapter's sportId field, so the rows use the new value without
                        // rebuilding the adapter.
                        long objective = i;
                        training.setObjective(objective);
                        segmentAdapter.sportId = objective;
                        objectiveInput.setText(items[i]);
                        dialogInterface.dismiss();
                    }
                };
                dialog.setSingleChoiceItems(items, checkedItem, onClickListener).show();
            }
        });
        // Only 0 and 1 have labels; any other objective leaves the field text as it was.
        if (training.getObjective() == 0) {
            objectiveInput.setText(getString(R.string.g_distance));
        } else if (training.getObjective() == 1) {
            objectiveInput.setText(getString(R.string.g_time));
        }

        typeInput.setShowSoftInputOnFocus(false);
        typeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        typeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(TrainingActivity.this);
                dialog.setTitle(getString(R.string.g_type));
                final String[] items = {getString(R.string.g_none),
                        getString(R.string.g_type_endurance),
                        getString(R.string.g_type_interval),
                        getString(R.string.g_type_speed),
                        getString(R.string.g_type_recuperation)};
                // Type values 0 to 4 index the five items in the order listed above.
                final int checkedItem = (int) training.getType();
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        training.setType(i);
                        typeInput.setText(items[i]);
                        dialogInterface.dismiss();
                    }
                };
                dialog.setSingleChoiceItems(items, checkedItem, onClickListener).show();
            }
        });
        // Same mapping as the picker items, so the field shows the stored type when the screen
        // opens.
        if (training.getType() == 0) {
            typeInput.setText(getString(R.string.g_none));
        } else if (training.getType() == 1) {
            typeInput.setText(getString(R.string.g_type_endurance));
        } else if (training.getType() == 2) {
            typeInput.setText(getString(R.string.g_type_interval));
        } else if (training.getType() == 3) {
            typeInput.setText(getString(R.string.g_type_speed));
        } else if (training.getType() == 4) {
            typeInput.setText(getString(R.string.g_type_recuperation));
        }

        // Once any serie holds a segment the objective is locked, since segments were made for
        // that objective; removing the drop-down icon shows the field is no longer a picker.
        // onActivityResult repeats this check after each segment change.
        boolean isAnySerieHasSegment = false;
        for (Comment serie : training.getSeries()) {
            if (!serie.getSegments().isEmpty()) {
                isAnySerieHasSegment = true;
                break;
            }
        }
        if (isAnySerieHasSegment) {
            objectiveInput.setEnabled(false);
            objectiveInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            objectiveInput.setEnabled(true);
            objectiveInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_drop_down, 0);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable name = nameInput.getText();
                if (name != null) {
                    boolean isValid = true;
                    // Name rules: not empty and no longer than the layout's counter maximum; a
                    // valid name clears an earlier error.
                    if (android.text.TextUtils.isEmpty(nameInput.getText())) {
                        nameLayout.setError(getString(R.string.validation_cant_be_empty));
                        isValid = false;
                    } else if (nameInput.getText()
                            .length() > nameLayout.getCounterMaxLength()) {
                        nameLayout
                                .setError(getString(R.string.validation_text_is_too_long));
                        isValid = false;
                    } else {
                        nameLayout.setError(null);
                    }

                    // The plan needs at least one serie, and the loop below also requires each
                    // serie to hold at least one segment. All checks run, so the name error and
                    // the segment message can appear together.
                    if (training.getSeries().isEmpty()) {
                        isValid = false;
                        Snackbar.make(saveButton,
                                saveButton.getResources().getText(
                                        R.string.validation_training_should_have_at_least_1_segment),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                    for (Comment serie : training.getSeries()) {
                        if (serie.getSegments().isEmpty()) {
                            isValid = false;
                            Snackbar.make(saveButton,
                                    saveButton.getResources().getText(
                                            R.string.validation_training_should_have_at_least_1_segment),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }

                    // Only now is the typed name written to the plan, then the whole plan goes
                    // back to the caller as JSON under TRAINING_EXTRA.
                    if (isValid) {
                        training.setTagline(name.toString());
                        Intent data = new Intent();
                        data.putExtra(TRAINING_EXTRA,
                                AppUtils.createRealmExcludeFilter().toJson(training));
                        TrainingActivity.this.setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });

        View.OnClickListener editSegmentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view carries its SummaryRecord as tag; for segment rows the label is
                // the segment uuid.
                SummaryRecord record = (SummaryRecord) v.getTag();
                for (Comment serie : training.getSeries()) {
                    for (GeoPoint2 segment : serie.getSegments()) {
                        if (record.label.equals(segment.getUuid())) {
                            // The segment travels as JSON together with the objective; the reply
                            // arrives in onActivityResult under request code 2. The break only
                            // leaves the inner loop, so later series are still scanned.
                            Intent editSegment = new Intent(TrainingActivity.this,
                                    TrainingSegmentActivity.class);
                            editSegment.putExtra(TrainingSegmentActivity.EXTRA_SEGMENT,
                                    AppUtils.createRealmExcludeFilter().toJson(segment));
                            editSegment.putExtra(TrainingSegmentActivity.EXTRA_TRAINING_OBJECTIVE,
                                    training.getObjective());
                            TrainingActivity.this.startActivityForResult(editSegment, 2);
                            break;
                        }
                    }
                }
            }
        };

        TrainingPlanAdapter.SegmentListener segmentListener = new TrainingPlanAdapter.SegmentListener() {
            @Override
            public void deleteItem(String uuid) {
                // The uuid is a serie's or a segment's; the first match is removed and the rows
                // are rebuilt.
                Comment removedSerie = null;
                // A serie match is only remembered here and removed after the loop, so the series
                // list is not changed while it is being iterated.
                for (Comment serie : training.getSeries()) {
                    if (uuid.equals(serie.getUuid())) {
                        removedSerie = serie;
                        break;
                    }
                    GeoPoint2 removedSegment = null;
                    for (GeoPoint2 segment : serie.getSegments()) {
                        if (uuid.equals(segment.getUuid())) {
                            removedSegment = segment;
                            break;
                        }
                    }
                    // A segment is removed right away and the outer loop ends at once, so
                    // iteration never continues over the changed segment list.
                    if (removedSegment != null) {
                        serie.getSegments().remove(removedSegment);
                        break;
                    }
                }
                if (removedSerie != null) {
                    training.getSeries().remove(removedSerie);
                }
                // Rows are rebuilt from the plan rather than patched, which keeps row kinds and
                // serie numbering consistent.
                segmentAdapter.items = buildSegmentItems();
                segmentAdapter.notifyDataSetChanged();
            }
        };

        TrainingPlanAdapter.NewSegmentListener newSegmentListener = new TrainingPlanAdapter.NewSegmentListener() {
            @Override
            public void onPositionChanged(String parentSerieId, int newPosition) {
                // Stores the new position on the serie whose uuid matches; an unknown id changes
                // nothing.
                for (Comment serie : training.getSeries()) {
                    if (serie.getUuid().equals(parentSerieId)) {
                        serie.setPosition(newPosition);
                        break;
                    }
                }
            }
        };

        View.OnClickListener newSegment = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag here is a serie end row (count 3), whose label is the parent serie uuid;
                // it is sent along so the reply can be attached to that serie.
                SummaryRecord record = (SummaryRecord) v.getTag();
                Intent addSegment = new Intent(TrainingActivity.this,
                        TrainingSegmentActivity.class);
                addSegment.putExtra(TrainingSegmentActivity.EXTRA_SERIE_UUID, record.label);
                addSegment.putExtra(TrainingSegmentActivity.EXTRA_TRAINING_OBJECTIVE,
                        training.getObjective());
                // Request code 1 marks an added segment in onActivityResult.
                TrainingActivity.this.startActivityForResult(addSegment, 1);
            }
        };

        // Anonymous listener that overrides nothing.
        TrainingPlanAdapter.SerieListener serieListener = new TrainingPlanAdapter.SerieListener() {
        };

        View.OnClickListener addSerie = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh serie is appended at the end, and its rows appear right after the
                // rebuild below.
                Comment newSerie = new Comment();
                training.getSeries().add(newSerie);
                List<SummaryRecord> newItems = buildSegmentItems();
                segmentAdapter.items = newItems;
                segmentAdapter.notifyDataSetChanged();
            }
        };

        // The adapter gets the user's units, the current objective, the initial rows, this
        // activity for drags, and each listener built above.
        segmentAdapter = new TrainingPlanAdapter(user.getSettings().getUnits(),
                training.getObjective(), buildSegmentItems(), this,
                newSegment, segmentListener, addSerie, editSegmentClick,
                newSegmentListener, serieListener);
        // The touch callback wraps the adapter, so drag gestures are handled against the same rows
        // the adapter shows.
        TrainingItemTouchCallback callback = new TrainingItemTouchCallback(segmentAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(segmentRecycler);

        segmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        segmentRecycler.setAdapter(segmentAdapter);
        segmentRecycler.setHasFixedSize(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Delete is offered only for a training that was loaded by uuid; a new one has nothing
        // stored to delete.
        if (trainingUuid != null) {
            inflater.inflate(R.menu.menu_delete, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(TrainingActivity.this);
            dialog.setTitle(getString(R.string.g_delete) + " "
                    + getString(R.string.g_training));
            dialog.setIcon(R.drawable.ic_warning);
            dialog.setMessage(getString(R.string.g_msg_confirmation_delete,
                    getString(R.string.g_training)));
            // The cancel listener does nothing, so the dialog just closes and the training stays.
            dialog.setNegativeButton(getString(R.string.g_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent data = new Intent();
                    data.putExtra(TRAINING_UUID_EXTRA, trainingUuid);
                    // Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
                    // caller can tell a delete apart from a save.
                    TrainingActivity.this.setResult(
                            1, data);
                    finish();
                }
            };
            dialog.setPositiveButton(getString(R.string.g_delete), onClickListener).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }

        List<Comment> series = training.getSeries();
        // onResume runs after onActivityResult, so this visibility reflects segments just added or
        // removed.
        // The list stays shown without series, because it holds the row that adds one.
        segmentRecycler.setVisibility(View.VISIBLE);
        // The null check keeps a null series list from throwing here.
        emptyView.setVisibility(series != null && series.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is a new segment: its JSON is parsed and appended to the first serie whose
        // uuid equals the returned serie id. If no serie matches, the segment is not added
        // anywhere.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String parentSerieId = data.getStringExtra(TrainingSegmentActivity.EXTRA_SERIE_UUID);
                String innerSegment = data.getStringExtra(
                        TrainingSegmentActivity.EXTRA_SEGMENT);
                if (innerSegment != null) {
                    Gson segmentMapper = new Gson();
                    GeoPoint2 newSegment = segmentMapper.fromJson(innerSegment, GeoPoint2.class);

                    for (Comment serie : training.getSeries()) {
                        if (serie.getUuid().equals(parentSerieId)) {
                            serie.getSegments().add(newSegment);
                            break;
                        }
                    }

                    // Guards the case where onCreate returned before the adapter was built.
                    if (segmentAdapter != null) {
                        final List<SummaryRecord> newItems = buildSegmentItems();
                        segmentAdapter.items = newItems;
                        segmentAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Request 2 is an edited segment: the returned values are copied into the matching
            // existing segment, so that instance keeps its place in its serie.
            if (resultCode == RESULT_OK) {
                String innerSegment = data.getStringExtra(
                        TrainingSegmentActivity.EXTRA_SEGMENT);
                if (innerSegment != null) {
                    Gson segmentMapper = new Gson();
                    GeoPoint2 newSegment = segmentMapper.fromJson(innerSegment, GeoPoint2.class);

                    for (Comment serie : training.getSeries()) {
                        for (GeoPoint2 segment : serie.getSegments()) {
                            // The break leaves only the inner loop after the first match; later
                            // series are still scanned.
                            if (segment.getUuid().equals(newSegment.getUuid())) {
                                segment.setVariance(newSegment.getVariance());
                                segment.setQuantity(newSegment.getQuantity());
                                segment.setLastSeen(newSegment.getLastSeen());
                                break;
                            }
                        }
                    }

                    if (segmentAdapter != null) {
                        final List<SummaryRecord> newItems = buildSegmentItems();
                        segmentAdapter.items = newItems;
                        segmentAdapter.notifyDataSetChanged();
                    }
                }
            } else if (resultCode == 1) {
                // Result code 1 from the segment editor means delete; the segment uuid comes back
                // under EXTRA_SEGMENT_UUID.
                String id = null;
                id = data.getStringExtra(TrainingSegmentActivity.EXTRA_SEGMENT_UUID);
                if (id != null) {
                    for (Comment serie : training.getSeries()) {
                        for (GeoPoint2 segment : serie.getSegments()) {
                            if (segment.getUuid().equals(id)) {
                                // Breaking right after the removal keeps the loop from stepping
                                // further through the segment list it just changed.
                                serie.getSegments().remove(segment);
                                break;
                            }
                        }
                    }
                    if (segmentAdapter != null) {
                        final List<SummaryRecord> newItems = buildSegmentItems();
                        segmentAdapter.items = newItems;
                        segmentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Runs after every result, even a cancelled one, so the objective lock always matches the
        // current segments.
        boolean isAnySerieHasSegment = false;
        for (Comment serie : training.getSeries()) {
            if (!serie.getSegments().isEmpty()) {
                isAnySerieHasSegment = true;
                break;
            }
        }
        if (isAnySerieHasSegment) {
            objectiveInput.setEnabled(false);
            objectiveInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            objectiveInput.setEnabled(true);
            objectiveInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_drop_down, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The typed name is written into the plan first, so a renamed training counts as changed
        // in the comparison below.
        training.setTagline(nameInput.getText().toString());
        // Leaves at once when the user turned the warning off or nothing differs from the
        // snapshot; otherwise it asks before discarding.
        if (user.getSettings().isUnsavedChangesDialogDisabled() || Objects.equals(originalTraining, training)) {
            super.onBackPressed();
        } else {
            DoNotShowAgainDialogFragment dialogFragment = DoNotShowAgainDialogFragment
                    .newInstance(
                            getString(R.string.dialog_title_unsaved_changes),
                            getString(R.string.dialog_msg_unsaved_changes),
                            getString(
                                    R.string.dialog_text_do_not_show_again_details_unsaved_changes),
                            getString(R.string.g_discard),
                            new DoNotShowAgainDialogFragment.ConfirmListener() {
                                @Override
                                public void onConfirm(boolean dontAskAgain) {
                                    // Ticking the checkbox stores the disabled flag on the user's
                                    // settings between realm.a() and realm.i(), so later back
                                    // presses skip this dialog.
                                    if (dontAskAgain) {
                                        realm.a();
                                        user.getSettings()
                                                .setUnsavedChangesDialogDisabled(true);
                                        realm.i();
                                    }
                                    // The qualified super call is needed inside the anonymous
                                    // listener. Calling onBackPressed here would run the change
                                    // check again and reopen the dialog.
                                    TrainingActivity.super.onBackPressed();
                                }
                            });
            dialogFragment.show(getSupportFragmentManager(),
                    "TAG_DO_NOT_SHOW_AGAIN_DIALOG_FRAGMENT");
        }
    }

    /**
     * Flattens the plan into adapter rows, with count used as row kind: 1 for serie start, 2 for
     * segment, 3 for serie end, and 4 for one trailing add-serie row. For example, two series
     * where the first has two segments and the second none give kinds 1,2,2,3,1,3,4, or seven
     * rows.
     */
    public final List<SummaryRecord> buildSegmentItems() {
        List<SummaryRecord> newItems = new ArrayList<>();
        int index = 0;
        for (Comment serie : training.getSeries()) {
            SummaryRecord newRecord = new SummaryRecord();
            newRecord.count = 1; /* serie start item */
            newRecord.label = serie.getUuid();
            // Series are numbered from 1 in list order, so numbers shift after a delete or
            // rebuild.
            newRecord.name = "Serie " + (++index);
            newRecord.firstSeen = serie.getFirstSeen();
            newItems.add(newRecord);

            for (GeoPoint2 segment : serie.getSegments()) {
                newRecord = new SummaryRecord();
                newRecord.count = 2; /* segment item */
                newRecord.label = segment.getUuid();
                newRecord.mean = segment.getQuantity();
                newRecord.lastSeen = segment.getLastSeen();
                newRecord.variance = segment.getVariance();
                newItems.add(newRecord);
            }

            // The end row carries the serie uuid too, which is what the new-segment click sends to
            // the editor.
            newRecord = new SummaryRecord();
            newRecord.count = 3; /* serie end / new segment item */
            newRecord.label = serie.getUuid();
            newItems.add(newRecord);
        }

        /*
         * Add anytime last new serie item
         */

        SummaryRecord record = new SummaryRecord();
        // This row is always added, so the list is never empty, even with no series.
        record.count = 4; /* anytime last new serie item */
        newItems.add(record);

        return newItems;
    }

    /** Starts dragging the touched row of the series and segments list. */
    @Override
    public void startDrag(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        // itemTouchHelper is only set in onCreate, so drags can start only once setup has
        // finished.
        itemTouchHelper.startDrag(holder);
    }

    // Names under which callers in other files call the same members.
    public static final String EXTRA_TRAINING_UUID = TRAINING_UUID_EXTRA;

    /**
     * Holds the same string as TRAINING_EXTRA, so reading or writing under either name reaches the
     * same extra.
     */
    public static final String EXTRA_TRAINING = TRAINING_EXTRA;
}
