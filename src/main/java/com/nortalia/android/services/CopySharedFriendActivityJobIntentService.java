/*
 * Copies a friend's shared activity into the current user's own data. The handler runs on the job
 * worker thread and blocks on each Firestore task in turn. It fetches the activity document,
 * parses it into a SyncRecord and strips its identity, upload, sharing, stream and social state.
 * The record is then appended to the current user's profile, after which a sync is scheduled and a
 * notification shown. Missing extras or failed tasks end the work without a copy.
 */
package com.nortalia.android.services;


import android.content.Intent;

import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.data.model.SyncRecord;
import app.data.model.WorkoutSession;
import app.data.model.UserProfile;

import androidx.core.app.JobIntentService;

import app.util2.NotificationHelper;
import app.util2.AppUtils;
import app.util2.SyncJobScheduler;

import app.sync.SyncTask;

import com.google.firebase.firestore.DocumentSnapshot;

public class CopySharedFriendActivityJobIntentService extends JobIntentService {

  public final static String EXTRA_USER_UUID = CopySharedFriendActivityJobIntentService.class.getName() + ".EXTRA_USER_UUID";
  public final static String EXTRA_ACTIVITY_UUID = CopySharedFriendActivityJobIntentService.class.getName() + ".EXTRA_ACTIVITY_UUID";

  @Override
  public void onHandleWork(Intent work) {
    final String activityUserUuid = work.getStringExtra(EXTRA_USER_UUID);
    final String activityUuid = work.getStringExtra(EXTRA_ACTIVITY_UUID);
    // Both extras are required; if either is null the job does nothing.
    if (activityUserUuid != null && activityUuid != null) {
      try {
        //Get the activity
        final Task<DocumentSnapshot> documentTask = FirebaseFirestore.getInstance().collection("users").document(activityUserUuid).collection("activities").document(activityUuid).get();
        // Blocking is acceptable here because onHandleWork runs off the main thread; an awaited
        // failure throws ExecutionException, which is caught below.
        Tasks.await(documentTask);
        if (documentTask.isSuccessful()) {
          final DocumentSnapshot document = documentTask.getResult();
          //Copy the activity to the current user
          final Realm realm = AppUtils.getCurrentUserRealm();
          // The finally block closes the Realm even if parsing or saving throws.
          try {
          final UserProfile userProfile = AppUtils.getUserProfile(realm);
          final Task<SyncRecord> syncRecordTask = SyncTask.parseActivity(document);
          Tasks.await(syncRecordTask);
          if (syncRecordTask.isSuccessful()) {
              SyncRecord syncRecord = syncRecordTask.getResult();
              //Reset the copied values
              syncRecord.setUuid(UUID.randomUUID().toString());
              // The copy starts unshared and not uploaded, at version 1, before the sync scheduled
              // below runs.
              syncRecord.setUploaded(false);
              syncRecord.setLive(false);
              syncRecord.setShared(false);
              syncRecord.setVersion(1L);
              syncRecord.setOriginalUserUuid(activityUserUuid);
              syncRecord.setOriginalActivityUuid(activityUuid);

              // Stream fields are cleared so the copy carries none of the friend's livestream
              // details.
              syncRecord.setStreamId(null);
              syncRecord.setStreamUrl(null);
              syncRecord.setStreamKey(null);
              syncRecord.setStreamStatus(null);
              syncRecord.setStreamTitle(null);
              syncRecord.setStreamStartTime(0L);
              syncRecord.setStreamEndTime(0L);
              syncRecord.setViewerCount(0L);

              //Swap the current user's uuid for the friend's
              syncRecord.getUserUuids().remove(userProfile.getUuid());
              syncRecord.getUserUuids().add(activityUserUuid);

              for(WorkoutSession workoutSession : (RealmList<WorkoutSession>) syncRecord.getSessions()){
                // Comments and likes belong to the friend's post, so each session of the copy
                // starts without them.
                workoutSession.getComments().clear();
                workoutSession.getLikes().clear();
              }

              realm.a();
              // Appending to the managed profile list stores the copy under the current user's
              // activities.
              userProfile.getActivities().add(syncRecord);
              realm.i();
              SyncJobScheduler.scheduleSync(this, 0, false, false);
              NotificationHelper.notifyActivityDownloaded();
          }
          } finally {
            realm.close();
          }
        }
      } catch (ExecutionException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
