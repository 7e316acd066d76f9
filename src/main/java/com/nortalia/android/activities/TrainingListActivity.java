/*
 * Shows the user's active trainings in a list and returns the one the user picks to the caller.
 * Trainings are loaded from Realm as detached copies and handed to a TrainingListAdapter. Tapping
 * an item either finishes with the chosen UUID or opens TrainingActivity for editing, and the add
 * button opens it empty. onActivityResult writes the outcome of those screens into Realm inside a
 * transaction, schedules a sync, then refreshes the list and the adapter's selected UUID. onResume
 * switches between the list and the no-data text based on the current list.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TrainingListAdapter;
import app.listeners.BaseActivity;
import app.listeners.RealmQueryFactory;
import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.Post;
import app.util2.SyncJobScheduler;

import com.google.gson.Gson;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class TrainingListActivity extends BaseActivity {
   public RecyclerView recyclerView;
   /**
    * Detached copies of the listed trainings, shared with the adapter. An add appends to this
    * list; an edit or delete replaces it with a fresh load.
    */
   public List<Post> trainings;
   public TextView noDataView;

   /**
    * Returns null when there is no realm. Otherwise it returns trainings that are not deleted, not
    * plan trainings and not archived, oldest createdTimestamp first; copyFromRealm detaches them
    * so the list can be kept and changed outside a transaction.
    */
   public final List<Post> loadTrainings() {
      return realm == null ? null : realm.copyFromRealm(userProfile.getTrainings().where().equalTo("isDeleted", Boolean.valueOf(false)).and().equalTo("isPlanTraining", Boolean.valueOf(false)).and().equalTo("isArchived", Boolean.valueOf(false)).sort("createdTimestamp", Sort.ASCENDING).findAll());
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 1 comes from the add button and request 2 from the edit listener; -1 is
      // Activity.RESULT_OK.
      if (requestCode == 1) {
         if (resultCode == -1) {
            String trainingJson = data.getStringExtra(TrainingActivity.EXTRA_TRAINING);
            if (trainingJson != null) {
               Post training = (new Gson()).fromJson(trainingJson, Post.class);
               // A new training gets created and updated timestamps equal to now, so appending it
               // at the end keeps the list in ascending createdTimestamp order without a reload.
               training.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
               training.setUpdatedTimestamp(training.getCreatedTimestamp());
               this.realm.beginTransaction();
               // Realm writes must happen between beginTransaction and commitTransaction.
               this.userProfile.getTrainings().add(training);
               this.realm.commitTransaction();
               SyncJobScheduler.scheduleSync(this, 0, false, false);
               this.trainings.add(training);
               this.recyclerView.getAdapter().notifyDataSetChanged();
            }
         }
      } else if (requestCode == 2) {
         if (resultCode == -1) {
            String trainingJson = data.getStringExtra(TrainingActivity.EXTRA_TRAINING);
            if (trainingJson != null) {
               Post training = (new Gson()).fromJson(trainingJson, Post.class);
               this.realm.beginTransaction();
               RealmQuery query = this.userProfile.getActivities().where();
               // Matches activities that are not deleted, are not temporary saves, and point at
               // this training's UUID.
               query.equalTo("isDeleted", Boolean.FALSE).equalTo("isTemporarySave", Boolean.FALSE).equalTo("trainingUUID", training.getUuid());
               // An unused training is overwritten in place and marked for sync.
               if (query.findAll().isEmpty()) {
                  training.setSynced(false);
                  training.setUpdatedTimestamp(Calendar.getInstance().getTimeInMillis());
                  this.realm.insertOrUpdate(training);
               } else {
                  // The training is already used by activities: archive the stored one and save the edit as a new version
                  Realm currentRealm = this.realm;
                  query = RealmQueryFactory.createQuery(currentRealm, currentRealm, Post.class).equalTo("uuid", training.getUuid());
                  Post storedTraining = (Post)query.findFirst();
                  if (storedTraining != null) {
                     storedTraining.setArchived(true);
                     storedTraining.setSynced(false);
                  }

                  // The edit becomes a new training: originalUuid links it to the archived one,
                  // and a fresh UUID keeps the archived row from being overwritten.
                  training.setSynced(false);
                  training.setOriginalUuid(training.getUuid());
                  training.setUuid(UUID.randomUUID().toString());
                  Iterator seriesIterator = training.getSeries().iterator();

                  // Series and segments also get fresh UUIDs, so the new version shares no
                  // identifiers with the archived one's children.
                  while(seriesIterator.hasNext()) {
                     Comment series = (Comment)seriesIterator.next();
                     series.setUuid(UUID.randomUUID().toString());
                     Iterator segmentIterator = series.getSegments().iterator();

                     while(segmentIterator.hasNext()) {
                        GeoPoint2 segment = (GeoPoint2)segmentIterator.next();
                        segment.setUuid(UUID.randomUUID().toString());
                     }
                  }

                  // Example: editing version 3 of a training that activities use archives version
                  // 3 and adds version 4 with new timestamps.
                  training.setVersion(training.getVersion() + 1L);
                  training.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
                  training.setUpdatedTimestamp(training.getCreatedTimestamp());
                  this.userProfile.getTrainings().add(training);
                  // If the old UUID was the selected training, the selection moves to the new
                  // version and the profile is flagged for sync; Objects.equals also copes with a
                  // null selection.
                  if (Objects.equals(this.userProfile.getSettings().getSelectedTrainingUuid(), training.getOriginalUuid())) {
                     this.userProfile.getSettings().setSelectedTrainingUuid(training.getUuid());
                     this.userProfile.setSynced(false);
                  }
               }

               this.realm.commitTransaction();
               SyncJobScheduler.scheduleSync(this, 0, false, false);
               // The list is reloaded rather than patched, because the archived version drops out
               // through the filter and an in-place edit shows its new values.
               this.trainings = this.loadTrainings();
               TrainingListAdapter adapter = (TrainingListAdapter)this.recyclerView.getAdapter();
               adapter.activities = this.trainings;
               // The adapter's selected UUID is read again through its training field, because the
               // edit may have moved the selection to the new UUID.
               adapter.selectedActivityId = adapter.training.getSettings().getSelectedTrainingUuid();
               adapter.notifyDataSetChanged();
            }
         } else if (resultCode == 1) {
            String trainingUuid = data.getStringExtra(TrainingActivity.EXTRA_TRAINING_UUID);
            // The lookup runs on the managed list, so the setters below change Realm directly
            // inside the transaction; nothing happens if the UUID is not found.
            Post training = (Post)this.userProfile.getTrainings().where().equalTo("uuid", trainingUuid).findFirst();
            if (training != null) {
               this.realm.beginTransaction();
               // Soft delete: the row stays, carrying a deleted flag and its deletion time as
               // update time, and loadTrainings no longer returns it.
               training.setDeleted(true);
               training.setDeletedTimestamp(Calendar.getInstance().getTimeInMillis());
               training.setUpdatedTimestamp(training.getDeletedTimestamp());
               training.setSynced(false);
               // A selection pointing at the deleted training is cleared to null.
               if (this.userProfile.getSettings().getSelectedTrainingUuid() != null) {
                  if (this.userProfile.getSettings().getSelectedTrainingUuid().equals(training.getUuid())) {
                     this.userProfile.getSettings().setSelectedTrainingUuid((String)null);
                     this.userProfile.setSynced(false);
                  }
               }

               this.realm.commitTransaction();
               SyncJobScheduler.scheduleSync(this, 0, false, false);
               this.trainings = this.loadTrainings();
               TrainingListAdapter adapter = (TrainingListAdapter)this.recyclerView.getAdapter();
               adapter.activities = this.trainings;
               adapter.selectedActivityId = adapter.training.getSettings().getSelectedTrainingUuid();
               adapter.notifyDataSetChanged();
            }
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // All setup is skipped when the activity is already finishing after super.onCreate.
      if (this.isFinishing()) {
         return;
      }

      this.setContentView(R.layout.activity_training_list);
      this.setToolbarTitle(R.string.g_trainings);
      Button addButton = (MaterialButton)this.findViewById(R.id.mbtn_add);
      this.recyclerView = (RecyclerView)this.findViewById(R.id.rv_run_training_list);
      this.noDataView = (TextView)this.findViewById(R.id.tv_run_training_list_no_data);
      // Without a user profile there is nothing to list, so the else branch shows a long error
      // toast and finishes.
      if (this.userProfile != null) {
         this.trainings = this.loadTrainings();
         addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(TrainingListActivity.this, TrainingActivity.class);
               TrainingListActivity.this.startActivityForResult(intent, 1);
            }
         });
         View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent;
               // A view without a tag stands for the no-training choice and returns the string
               // NONE instead of a UUID; a tagged view carries its Post.
               if (view.getTag() == null) {
                  intent = new Intent();
                  intent.putExtra(TrainingActivity.EXTRA_TRAINING_UUID, "NONE");
                  TrainingListActivity.this.setResult(-1, intent);
                  TrainingListActivity.this.finish();
               } else {
                  Post training = (Post)view.getTag();
                  intent = new Intent();
                  intent.putExtra(TrainingActivity.EXTRA_TRAINING_UUID, training.getUuid());
                  TrainingListActivity.this.setResult(-1, intent);
                  TrainingListActivity.this.finish();
               }

            }
         };
         View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Post training = (Post)view.getTag();
               Intent intent = new Intent(TrainingListActivity.this, TrainingActivity.class);
               intent.putExtra(TrainingActivity.EXTRA_TRAINING_UUID, training.getUuid());
               // Request 2 makes onActivityResult treat the reply as an edit or a delete.
               TrainingListActivity.this.startActivityForResult(intent, 2);
            }
         };
         TrainingListAdapter adapter = new TrainingListAdapter(this.userProfile, this.trainings, selectListener, editListener, this.userProfile.getSettings().getUnitSystem());
         // Vertical orientation, not reversed.
         this.recyclerView.setLayoutManager(new LinearLayoutManager(TrainingListActivity.this, 1, false));
         this.recyclerView.setAdapter(adapter);
         this.recyclerView.setHasFixedSize(true);
      } else {
         Toast.makeText(this, this.getString(R.string.g_msg_unexpected_error), 1).show();
         this.finish();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.isFinishing()) {
         return;
      }

      // Runs after onActivityResult when returning from TrainingActivity, so the visibility
      // reflects adds and deletes made there.
      List<Post> list = this.trainings;
      // An empty list shows the no-data text. A null list (no realm) keeps the list visible.
      if (list != null && list.isEmpty()) {
         this.recyclerView.setVisibility(View.GONE);
         this.noDataView.setVisibility(View.VISIBLE);
      } else {
         this.recyclerView.setVisibility(View.VISIBLE);
         this.noDataView.setVisibility(View.GONE);
      }

   }
}
