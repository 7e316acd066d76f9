/*
 * Runs one two-way sync pass between the signed-in user's local Realm data and Firestore plus
 * Firebase Storage, on an AsyncTask background thread. doInBackground throttles runs, opens both
 * Realms and reads the users and usersPublic documents. On a full sync with loaded settings it
 * downloads first; otherwise it pushes pending local changes and downloads only when the remote
 * masterSyncId has moved. Each push puts its Task in pendingTasks and, on success, queues an
 * Attachment carrying the new syncId; syncPending waits for them all and publishes those syncIds
 * in sync/master, which later downloads compare against local copies to skip unchanged documents.
 */
package app.sync;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.ResourcePath;

import com.nortalia.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import app.listeners.ErrorCodeStrings;
import app.listeners.FunctionCalls;

import app.listeners.RealmQueryFactory;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import app.data.model.Album;
import app.data.model.Attachment;
import app.data.model.Comment;
import app.data.model.Folder;
import app.data.model.GeoPoint;
import app.data.model.GeoPoint2;
import app.data.model.LivestreamSettings;
import app.data.model.Checkpoint;
import app.data.model.Post;
import app.data.model.Profile;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.data.model.UserSettings;

import app.util2.ActivityHelper;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.FirestoreDataUtils;
import app.util2.RouteMapUtils;

import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.storage.UploadTask;

import com.google.firebase.firestore.QuerySnapshot;

import com.google.firebase.firestore.core.Query;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCallOptions;

/**
 * One instance serves one execution: doInBackground fills the Realms, document references,
 * snapshots and flags below, and the sync methods it calls read them, so those methods assume
 * doInBackground has already set them.
 */
public abstract class SyncTask extends AsyncTask<Void, Void, Boolean> {

  public static final String TAG = SyncTask.class.getSimpleName();

  /**
   * Counters carried from one run to the next: onCancelled adds a cancelled run's per-instance
   * counts here, and updateSyncStats adds these to its own counts before zeroing both sets.
   */
  public static long totalReadCount = 0L;
  public static long totalWriteCount = 0L;
  public static long totalSizeCount = 0L;

  /**
   * Shared by every instance, so the one-minute throttle in doInBackground spans separate SyncTask
   * objects; it holds SystemClock.elapsedRealtime values, not wall-clock time.
   */
  public static long lastSyncTime = 0L;

  public Context context;

  /**
   * realm is the current user's Realm and cacheRealm the admin Realm; doInBackground opens both
   * and closes them on each of its exits, and they stay on that background thread, which is why
   * every executor callback opens its own Realm instead.
   */
  public Realm realm;
  public Realm cacheRealm;
  public FirebaseFirestore firestore;
  public FirebaseUser firebaseUser;
  public UserProfile user;
  public LivestreamSettings appSettings;

  /**
   * References to users/<id> and usersPublic/<id>, built in doInBackground; a snapshot stays null
   * when its server read fails, and syncUserProfile then does nothing.
   */
  public DocumentReference userDocument;
  public DocumentSnapshot userSnapshot;
  /**
   * Read from the users document at start; the whenAll listener in syncPending overwrites it with
   * the fresh id it publishes, and downloadChanges stores whatever value the field holds at that
   * moment on the local user.
   */
  public String masterSyncId;
  public DocumentReference publicUserDocument;
  public DocumentSnapshot publicUserSnapshot;

  /**
   * fullSyncRequired and ignoreThrottle are only read by this class and start false;
   * settingsLoaded turns true once the users document was read and c() held for it, and only then
   * can the download-first branch in doInBackground run.
   */
  public boolean fullSyncRequired = false;
  public boolean settingsLoaded = false;

  /**
   * Both set while reading the users document: masterSyncChanged makes the normal branch download,
   * and deviceTokenChanged makes syncPending push the profile again.
   */
  public boolean masterSyncChanged = false;
  public boolean deviceTokenChanged = false;

  public boolean ignoreThrottle = false;

  /**
   * Per-run Firestore usage estimates: reads grow by one per fetched document or by the size of a
   * fetched collection, while writes and bytes grow only in success callbacks on executor.
   */
  public long readCount = 0L;
  public long writeCount = 0L;
  public long sizeCount = 0L;

  /**
   * Every listener given this executor runs on the same single background thread, one after
   * another, so the counter updates and Realm work inside those callbacks never overlap each
   * other.
   */
  public Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Every push adds its Task here; syncPending waits on all of them through Tasks.whenAll before
   * it publishes the sync/master document.
   */
  public List<Task<?>> pendingTasks = new ArrayList<>();

  public SyncTask(Context context) {
    super();
    this.context = context;
  }

  /**
   * Returns true also when sync is switched off, nobody is signed in or no local profile exists;
   * false means the task was cancelled at a check point or an exception escaped the main sequence.
   */
  @Override
  public Boolean doInBackground(Void... params) {
    Application application = AppLogger.application;
    // The remote-config flag sync_enabled gates the whole pass: when false nothing is opened and
    // the result is true.
    if (!com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("sync_enabled")) {
      return true;
    }
    // Throttle example: with lastSyncTime taken 20,000 ms earlier the thread sleeps 40,000 ms; at
    // 60,000 ms or more no sleep happens. An interrupt ends the sleep early and the cancel check
    // then decides whether the pass goes on.
    long currentTimeMillis = SystemClock.elapsedRealtime();
    if (!ignoreThrottle) {
      long sinceLast = currentTimeMillis - lastSyncTime;
      if (sinceLast < DateUtils.MINUTE_IN_MILLIS) {
        try {
          // To throttle
          Thread.sleep(DateUtils.MINUTE_IN_MILLIS - sinceLast);
        } catch (InterruptedException ignore) {
          Application application2 = AppLogger.application;
        }
        if (isCancelled()) {
          return false;
        }
      }
    }
    // Stores the time read before any sleep, so the next run measures its minute from when this
    // run started waiting, not from when it woke.
    lastSyncTime = currentTimeMillis;

    // Both Realms are opened before the sign-in and profile checks, so each early return below
    // closes them itself instead of relying on the later finally block.
    realm = AppUtils.getCurrentUserRealm();
    cacheRealm = AppUtils.getAdminRealm();
    firestore = FirebaseFirestore.e();
    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    if (firebaseUser == null) {
      if (realm != null) {
        realm.close();
      }
      cacheRealm.close();
      return true;
    }

    // Without a local profile for the signed-in user there is nothing to sync against, and the
    // pass ends as a success.
    user = AppUtils.findUserProfile(firebaseUser, realm);
    if (user == null) {
      if (realm != null) {
        realm.close();
      }
      cacheRealm.close();
      return true;
    }

    // appSettings comes from the admin Realm through h() on a LivestreamSettings query; it
    // supplies the device id and token that are compared in this method and pushed by
    // pushUserProfile.
    Realm adminRealm = cacheRealm;
    adminRealm.d();
    appSettings = (LivestreamSettings) new RealmQuery<>(adminRealm, LivestreamSettings.class).h();

    // Builds users/<value of f()> by hand: the collection path must pass the odd check on q() and
    // the appended document path the even one, otherwise IllegalArgumentException is thrown with
    // the messages below, before the try block is reached.
    FirebaseFirestore db = firestore;
    db.d();
    ResourcePath usersPath = ResourcePath.fromString("users");
    Query usersQuery = Query.atPath(usersPath);
    Objects.requireNonNull(usersQuery);
    Objects.requireNonNull(db);
    if (usersPath.q() % 2 != 1) {
      throw new IllegalArgumentException(
          "Invalid collection reference. Collection references must have an odd number of segments, but "
              + usersPath.e() + " has " + usersPath.q());
    }
    String uid = firebaseUser.f();
    java.util.Objects.requireNonNull(uid, "Provided document path must not be null.");
    ResourcePath userPath = (ResourcePath) usersQuery.getPath().append(ResourcePath.fromString(uid));
    if (userPath.q() % 2 != 0) {
      throw new IllegalArgumentException(
          "Invalid document reference. Document references must have an even number of segments, but "
              + userPath.e() + " has " + userPath.q());
    }
    userDocument = new DocumentReference(new DocumentKey(userPath), db);

    // Same construction for usersPublic/<same id>; the two references are later written together
    // in the same batches.
    FirebaseFirestore db2 = firestore;
    db2.d();
    ResourcePath publicUsersPath = ResourcePath.fromString("usersPublic");
    Query publicUsersQuery = Query.atPath(publicUsersPath);
    Objects.requireNonNull(publicUsersQuery);
    Objects.requireNonNull(db2);
    if (publicUsersPath.q() % 2 != 1) {
      throw new IllegalArgumentException(
          "Invalid collection reference. Collection references must have an odd number of segments, but "
              + publicUsersPath.e() + " has " + publicUsersPath.q());
    }
    String publicUid = firebaseUser.f();
    java.util.Objects.requireNonNull(publicUid, "Provided document path must not be null.");
    ResourcePath publicUserPath = (ResourcePath) publicUsersQuery.getPath().append(ResourcePath.fromString(publicUid));
    if (publicUserPath.q() % 2 != 0) {
      throw new IllegalArgumentException(
          "Invalid document reference. Document references must have an even number of segments, but "
              + publicUserPath.e() + " has " + publicUserPath.q());
    }
    publicUserDocument = new DocumentReference(new DocumentKey(publicUserPath), db2);

    // From here on, the finally block closes both Realms on every return, cancellations and the
    // early T() return included.
    try {

      // When T() is true the pass makes no network calls: it only records a required full sync as
      // done and returns true.
      if (firebaseUser.T()) {
        if (fullSyncRequired) {
          realm.a();
          user.setFullSyncDone(true);
          realm.i();
        }
        return true;
      }

      // Source.SERVER bypasses the local cache, so a failed read yields no snapshot rather than
      // cached data; Tasks.await blocks, which is allowed here because doInBackground runs off the
      // main thread.
      Task task = userDocument.get(Source.SERVER);
      try {
        Tasks.await(task);
      } catch (ExecutionException executionException) {
        // Only causes other than Firestore's UNAVAILABLE code are logged; in every case the
        // outcome is judged below through isSuccessful, not through the exception.
        if (executionException.getCause() instanceof FirebaseFirestoreException) {
          FirebaseFirestoreException firebaseFirestoreException =
              (FirebaseFirestoreException) executionException.getCause();
          if (firebaseFirestoreException.getCode() != FirebaseFirestoreException.Code.UNAVAILABLE) {
            AppLogger.logException(executionException);
          }
        } else {
          AppLogger.logException(executionException);
        }
      } catch (InterruptedException ignore) {
        ignore.printStackTrace();
      }
      if (isCancelled()) {
        return false;
      }
      // A successful read counts as one read even when the document turns out not to exist.
      if (task.isSuccessful()) {
        this.readCount += 1L;
        userSnapshot = (DocumentSnapshot) task.getResult();
        // syncFeedList, syncLogSetting and syncSubscriptions run only when c() holds for the
        // snapshot, each making its own realm.a() and realm.i() calls.
        if (userSnapshot != null && userSnapshot.c()) {
          syncFeedList(userSnapshot, realm, user);
          syncLogSetting(userSnapshot, realm, user);
          syncSubscriptions(userSnapshot, realm, user);

          settingsLoaded = true;
          masterSyncId = userSnapshot.n("masterSyncId", String.class);

          // A differing id, null on either side included, marks the remote data as moved and makes
          // the normal branch below download; Objects.equals keeps a null from throwing.
          if (!Objects.equals(user.getMasterSyncId(), masterSyncId)) {
            masterSyncChanged = true;
          }

          // Device token check on devicesMap.<deviceId>: a missing entry, or one without fcmToken,
          // sets the flag; a local token "abc" against a stored "xyz" sets it too; with no local
          // token a stored one never sets it. A failure here is only logged.
          try {
            String field = "devicesMap." + appSettings.getDeviceId();
            if (userSnapshot.b(field)) {
              Map data = (Map) userSnapshot.d(field);
              if (data != null && data.containsKey("fcmToken")) {
                String fcmToken = (String) data.get("fcmToken");
                if (appSettings.getFcmToken() != null && !appSettings.getFcmToken().equals(fcmToken)) {
                  deviceTokenChanged = true;
                }
              } else {
                deviceTokenChanged = true;
              }
            } else {
              deviceTokenChanged = true;
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
        } else {
          // This branch leaves settingsLoaded false, so a full sync cannot take the download-first
          // branch on this run.
          userDocument.e();
          Application application2 = AppLogger.application;
        }
      } else {
        FirestoreDataUtils.logDocumentFailure(task, userDocument, TAG);
      }

      // The public document is read the same way; syncUserProfile needs this snapshot together
      // with the users snapshot and does nothing if either is null.
      Task taskPublic = publicUserDocument.get(Source.SERVER);
      try {
        Tasks.await(taskPublic);
      } catch (ExecutionException executionException) {
        if (executionException.getCause() instanceof FirebaseFirestoreException) {
          FirebaseFirestoreException firebaseFirestoreException =
              (FirebaseFirestoreException) executionException.getCause();
          if (firebaseFirestoreException.getCode() != FirebaseFirestoreException.Code.UNAVAILABLE) {
            AppLogger.logException(executionException);
          }
        } else {
          AppLogger.logException(executionException);
        }
      } catch (InterruptedException ignore) {
        ignore.printStackTrace();
      }
      if (isCancelled()) {
        return false;
      }
      if (taskPublic.isSuccessful()) {
        this.readCount += 1L;
        publicUserSnapshot = (DocumentSnapshot) taskPublic.getResult();
      } else {
        FirestoreDataUtils.logDocumentFailure(taskPublic, publicUserDocument, TAG);
      }

      // Download-first branch: a full sync with settings loaded pulls everything through
      // whole-collection reads before pushing, and skips the stats update.
      if (fullSyncRequired && settingsLoaded) {
        downloadChanges(false);
        syncPending();
      } else {
        // Normal branch: local changes go up first, then a download runs only when the remote
        // masterSyncId differed or a full sync was asked for, using the per-document syncIds in
        // sync/master to fetch only changed documents.
        if (isCancelled()) {
          return false;
        }
        syncPending();
        if (isCancelled()) {
          return false;
        }
        if ((masterSyncChanged) || fullSyncRequired) {
          downloadChanges(true);
          if (isCancelled()) {
            return false;
          }
        }
        // Stats are written only on this branch and only when none of the cancel checks above
        // ended the pass.
        updateSyncStats();
      }
    } catch (Exception e) {
      // Any exception escaping the steps above ends the pass with false; most sync methods catch
      // their own exceptions, so a failure usually stays inside one step.
      AppLogger.logException(e);
      return false;
    } finally {
      realm.close();
      cacheRealm.close();
    }
    return true;
  }

  /**
   * A cancelled run never reaches updateSyncStats, so its counts are added to the static totals
   * and included by the next run that does send stats.
   */
  @Override
  public void onCancelled() {
    totalReadCount = totalReadCount + readCount;
    totalWriteCount = totalWriteCount + writeCount;
    totalSizeCount = totalSizeCount + sizeCount;
    super.onCancelled();
  }

  /**
   * With isIncremental true it reads sync/master and lets each collection step fetch only
   * documents whose syncId changed; with false, or when the master read fails, masterSyncSnapshot
   * stays null and every step reads its whole collection.
   */
  public final void downloadChanges(boolean isIncremental) {
    try {
      DocumentSnapshot masterSyncSnapshot = null;

      if (isIncremental) {
        Task masterSyncTask = userDocument.collection("sync").document("master").get(Source.SERVER);
        try {
          Tasks.await(masterSyncTask);
        } catch (ExecutionException executionException) {
          AppLogger.logException(executionException);
        } catch (InterruptedException ignore) {
          ignore.printStackTrace();
        }
        if (isCancelled()) {
          return;
        }
        if (masterSyncTask.isSuccessful()) {
          this.readCount += 1L;
          masterSyncSnapshot = (DocumentSnapshot) masterSyncTask.getResult();
        }
      }

      // Each step sits between its own realm.a() and realm.i() calls, and every cancel check falls
      // after an i(), between steps.
      realm.a();
      syncUserProfile();
      realm.i();
      if (isCancelled()) {
        return;
      }

      realm.a();
      syncTrainings(masterSyncSnapshot);
      realm.i();
      if (isCancelled()) {
        return;
      }

      realm.a();
      syncActivities(masterSyncSnapshot);
      realm.i();
      if (isCancelled()) {
        return;
      }

      realm.a();
      syncRoutes(masterSyncSnapshot);
      realm.i();
      if (isCancelled()) {
        return;
      }

      // masterSyncId is stored only after all four steps ran uncancelled and without a thrown
      // exception; otherwise the local id still differs from the remote one and the next normal
      // run downloads again.
      realm.a();
      user.setMasterSyncId(masterSyncId);
      realm.i();

      if (fullSyncRequired) {
        realm.a();
        user.setFullSyncDone(true);
        realm.i();
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Needs both snapshots; the local profile is changed only when the remote syncId exists and
   * differs from the stored one, so a profile already taken at that syncId is not parsed again.
   */
  public final void syncUserProfile() {
    DocumentSnapshot snapshot = this.userSnapshot;
    if (snapshot != null && publicUserSnapshot != null) {
      String syncId;
      // A failed read of syncId counts as a missing one, which skips the whole update.
      try {
        syncId = snapshot.b("syncId") ? this.userSnapshot.n("syncId", String.class) : null;
      } catch (Exception e) {
        AppLogger.logException(e);
        syncId = null;
      }
      if (syncId != null && !Objects.equals(user.getSyncId(), syncId)) {
        // Preferences are applied first; every field after that sits in its own try, so a wrong
        // type in one field is logged and the remaining fields still apply.
        applySettings(this.userSnapshot, user.getPreference());
        try {
          try {
            if (publicUserSnapshot.b("displayName")) {
              user.setDisplayName(publicUserSnapshot.n("displayName", String.class));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (publicUserSnapshot.b("profilePictureURL")) {
              String profilePictureUrl = publicUserSnapshot.n("profilePictureURL", String.class);
              // A changed picture URL also resets localPath to null; an unchanged URL keeps the
              // existing local path.
              if (profilePictureUrl != null
                  && !profilePictureUrl.equals(user.getProfilePicture().getUrl())) {
                user.getProfilePicture().setLocalPath(null);
                user.getProfilePicture().setUrl(profilePictureUrl);
              }
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            // roleList is cleared whenever the field is present, even if its value is null, which
            // leaves an empty list.
            if (publicUserSnapshot.b("roleList")) {
              List roles = (List) publicUserSnapshot.d("roleList");
              AbstractList roleList = new RealmList<>();
              user.getRoleList().clear();
              if (roles != null) {
                roleList.addAll(roles);
                user.getRoleList().addAll(roleList);
              }
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("email")) {
              user.setEmail(this.userSnapshot.n("email", String.class));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("countryCode")) {
              user.setCountryCode(this.userSnapshot.n("countryCode", String.class));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            // shoesList is rebuilt from the remote maps and then replaces the local list; uuid and
            // isDeleted are copied for each entry, the other keys only when present. These are the
            // same keys pushUserProfile writes for each shoe.
            if (this.userSnapshot.b("shoesList")) {
              List shoesList = (List) this.userSnapshot.d("shoesList");
              RealmList shoes = new RealmList<>();
              if (shoesList != null) {
                for (int i = 0; i < shoesList.size(); i++) {
                  Map map = (Map) shoesList.get(i);
                  Profile shoe = new Profile();
                  shoe.setUuid((String) map.get("uuid"));
                  shoe.setDeleted((Boolean) map.get("isDeleted"));
                  if (map.containsKey("name")) {
                    shoe.setName((String) map.get("name"));
                  }
                  if (map.containsKey("userCreatedTimestamp")) {
                    shoe.setUserCreatedTimestamp((Long) map.get("userCreatedTimestamp"));
                  }
                  if (map.containsKey("createdTimestamp")) {
                    shoe.setCreatedTimestamp((Long) map.get("createdTimestamp"));
                  }
                  if (map.containsKey("editedTimestamp")) {
                    shoe.setEditedTimestamp((Long) map.get("editedTimestamp"));
                  }
                  if (map.containsKey("deletedTimestamp")) {
                    shoe.setDeletedTimestamp((Long) map.get("deletedTimestamp"));
                  }
                  if (map.containsKey("distanceLifespan")) {
                    shoe.setDistanceLifespan((Double) map.get("distanceLifespan"));
                  }
                  if (map.containsKey("initialDistance")) {
                    shoe.setInitialDistance((Double) map.get("initialDistance"));
                  }
                  shoes.add(shoe);
                }
              }
              user.getShoesList().clear();
              user.getShoesList().addAll(shoes);
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            // Each massList entry supplies mass and ts, and ts is written straight into the
            // entry's timestamp field.
            if (this.userSnapshot.b("massList")) {
              List massList = (List) this.userSnapshot.d("massList");
              RealmList masses = new RealmList<>();
              if (massList != null) {
                for (int i = 0; i < massList.size(); i++) {
                  Map map = (Map) massList.get(i);
                  Checkpoint massEntry = new Checkpoint();
                  massEntry.setMass((Double) map.get("mass"));
                  massEntry.timestamp = (Long) map.get("ts");
                  masses.add(massEntry);
                }
              }
              user.getMassList().clear();
              user.getMassList().addAll(masses);
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            // approxLocation is read as a Firestore GeoPoint, once for latitude and once for
            // longitude.
            if (this.userSnapshot.b("approxLocation")) {
              DocumentSnapshot latitudeSnapshot = this.userSnapshot;
              Objects.requireNonNull(latitudeSnapshot);
              user.setLatitude(latitudeSnapshot.get("approxLocation", com.google.firebase.firestore.GeoPoint.class).getLatitude());
              DocumentSnapshot longitudeSnapshot = this.userSnapshot;
              Objects.requireNonNull(longitudeSnapshot);
              user.setLongitude(longitudeSnapshot.get("approxLocation", com.google.firebase.firestore.GeoPoint.class).getLongitude());
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("height")) {
              user.setHeight(this.userSnapshot.h("height"));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("gender")) {
              user.setGender(this.userSnapshot.k("gender"));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("birthdate")) {
              user.setBirthdate(this.userSnapshot.k("birthdate"));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("facebookId")) {
              user.setFacebookId(this.userSnapshot.n("facebookId", String.class));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          try {
            if (this.userSnapshot.b("estimatedDocSize")) {
              user.setEstimatedDocSize(this.userSnapshot.k("estimatedDocSize"));
            }
          } catch (Exception e) {
            AppLogger.logException(e);
          }
          // Marking the profile synced under the remote syncId keeps syncPending from pushing it
          // straight back and keeps this method from applying the same data again.
          user.setSync(true);
          user.setSyncId(syncId);
        } catch (Exception e) {
          AppLogger.logException(e);
        }
      }
    }
  }

  /**
   * Static and synchronized on SyncTask.class, like the two helpers below, so callers from
   * different instances run them one at a time; a missing isLogEnabled leaves the local value as
   * it was.
   */
  public static synchronized void syncLogSetting(DocumentSnapshot snapshot, Realm realm, UserProfile user) {
    try {
      realm.a();
      try {
        if (snapshot.b("isLogEnabled")) {
          user.setLogEnabled(snapshot.n("isLogEnabled", Boolean.class));
        }
      } catch (Exception e1) {
        AppLogger.logException(e1);
      }
      realm.i();
    } catch (Exception e) {
      realm.b();
      AppLogger.logException(e);
    }
  }

  /**
   * Replaces the whole subscription list: with no subscriptionList field, or a null one, the local
   * list ends up empty. Each map supplies purchaseToken, productId, entitlement, auto-renew,
   * expiry, grace-period and account-hold values.
   */
  public static synchronized void syncSubscriptions(DocumentSnapshot snapshot, Realm realm, UserProfile user) {
    try {
      realm.a();
      RealmList subs = new RealmList<>();
      if (snapshot.b("subscriptionList")) {
        List list = (List) snapshot.d("subscriptionList");
        if (list != null) {
          for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            Folder s = new Folder();
            s.setPurchaseToken((String) map.get("purchaseToken"));
            s.setProductId((String) map.get("productId"));
            s.setEntitlementActive((Boolean) map.get("isEntitlementActive"));
            s.setAutoRenewing((Boolean) map.get("autoRenewing"));
            s.setExpiryTimeMillis((Long) map.get("expiryTimeMillis"));
            s.setGracePeriod((Boolean) map.get("isGracePeriod"));
            s.setAccountHold((Boolean) map.get("isAccountHold"));
            subs.add(s);
          }
        }
      }
      user.getSubscriptionList().clear();
      user.getSubscriptionList().addAll(subs);
      realm.i();
    } catch (Exception e) {
      realm.b();
      AppLogger.logException(e);
    }
  }

  /**
   * fl maps user ids to small maps, each turned into a UserAccount; the local list is cleared
   * first, so a missing fl empties it. Example: {"u1": {"displayName": "A", "state": 2}} yields
   * one account u1 named A with state 2 and no picture URL.
   */
  public static synchronized void syncFeedList(DocumentSnapshot snapshot, Realm realm, UserProfile user) {
    try {
      realm.a();
      RealmList feedList = new RealmList<>();
      if (snapshot.b("fl")) {
        Object flObj = snapshot.d("fl");
        Map<String, Object> map = (Map<String, Object>) flObj;

        for (Map.Entry<String, Object> entry : map.entrySet()) {
          Map<String, Object> value = (Map<String, Object>) entry.getValue();
          UserAccount followedUser = buildUserFromMap(entry.getKey(), value);
          feedList.add(followedUser);
        }
      }
      user.getFeedList().clear();
      user.getFeedList().addAll(feedList);
      realm.i();
    } catch (Exception e) {
      realm.b();
      AppLogger.logException(e);
    }
  }

  /**
   * The key becomes the user id; displayName, profilePictureURL and state are copied only when the
   * map contains them, and a state that is not a Long makes the cast throw.
   */
  public static UserAccount buildUserFromMap(String key, Map<String, Object> value) {
    UserAccount u = new UserAccount();
    u.setUserId(key);
    if (value.containsKey("displayName")) {
      u.setDisplayName((String) value.get("displayName"));
    }
    if (value.containsKey("profilePictureURL")) {
      u.setProfilePictureUrl((String) value.get("profilePictureURL"));
    }
    if (value.containsKey("state")) {
      u.setState((Long) value.get("state"));
    }
    return u;
  }

  /**
   * With an rsm map in sync/master, routes are fetched one by one and only where the local syncId
   * differs from the map value; otherwise the whole routes collection is read and each document
   * compared with its local copy.
   */
  public final void syncRoutes(DocumentSnapshot masterSyncSnapshot) {
    try {
      CollectionReference routesCollection = userDocument.collection("routes");
      if ((masterSyncSnapshot != null && masterSyncSnapshot.c())
          && masterSyncSnapshot.b("rsm")) {
        Object obj = masterSyncSnapshot.d("rsm");
        Map<String, String> rsm = (Map<String, String>) obj;

        // Example: rsm {"r1": "s9", "r2": "s4"} with a local r1 at s9 and no local r2 fetches only
        // r2 and adds it as a new route.
        for (Map.Entry<String, String> entry : rsm.entrySet()) {
          RealmQuery routeQuery = user.getRoutes().q();
          routeQuery.f("uuid", entry.getKey());
          Album route = (Album) routeQuery.h();
          if ((route != null) && (route.getSyncId().equals(entry.getValue()))) {
            continue;
          }

          // get route document snapshot from cloud firestore
          String firestoreDocumentId = entry.getKey();
          Task routeDocumentTask = routesCollection.document(firestoreDocumentId).get(Source.SERVER);
          try {
            Tasks.await(routeDocumentTask);
          } catch (ExecutionException executionException) {
            AppLogger.logException(executionException);
          } catch (InterruptedException ignore) {
            ignore.printStackTrace();
          }
          if (isCancelled()) {
            return;
          }
          // A failed single fetch ends the whole route pass; routes later in the map wait for a
          // later run.
          if (!routeDocumentTask.isSuccessful()) {
            return;
          }
          this.readCount += 1L;

          // convert from cloud snapshot to realm serialized object
          DocumentSnapshot remoteRouteDocument = (DocumentSnapshot) routeDocumentTask.getResult();
          // Unknown uuid: the parsed route is added to the user's list. Known uuid with a
          // different syncId: the parsed route goes to realm.w0. Documents without syncId parse to
          // null and change nothing.
          if (route == null) {
            Album newRoute = routeFromSnapshot(remoteRouteDocument);
            if (newRoute != null) {
              user.getRoutes().add(newRoute);
            }
          } else {
            if (!route.getSyncId().equals(remoteRouteDocument.d("syncId"))) {
              Album newRoute = routeFromSnapshot(remoteRouteDocument);
              if (newRoute != null) {
                realm.w0(newRoute);
              }
            }
          }
        }
      } else {
        // master sync snapshot does not exist or no rsm field
        Task routesTask = routesCollection.get(Source.SERVER);
        try {
          Tasks.await(routesTask);
        } catch (ExecutionException executionException) {
          AppLogger.logException(executionException);
        } catch (InterruptedException ignore) {
          ignore.printStackTrace();
        }
        if (isCancelled()) {
          return;
        }
        // A failed collection read is logged and execution goes on to getResult, which throws for
        // a failed Task; the outer catch logs that and ends the pass.
        if (!routesTask.isSuccessful()) {
          FirestoreDataUtils.logCollectionFailure(routesTask, routesCollection, TAG);
        }
        QuerySnapshot snapshot = (QuerySnapshot) routesTask.getResult();
        // Every document in the returned collection counts as one read, whether or not it changes
        // anything locally.
        if (snapshot != null) {
          // convert from cloud snapshot to realm serialized object
          this.readCount += (long) snapshot.g().size();

          for (DocumentSnapshot routeDocument : snapshot.getDocuments()) {
            RealmQuery routeQuery = user.getRoutes().q();
            routeQuery.f("uuid", routeDocument.i());
            Album route = (Album) routeQuery.h();
            if (route == null) {
              Album newRoute = routeFromSnapshot(routeDocument);
              if (newRoute != null) {
                user.getRoutes().add(newRoute);
              }
            } else {
              if (!route.getSyncId().equals(routeDocument.d("syncId"))) {
                Album newRoute = routeFromSnapshot(routeDocument);
                if (newRoute != null) {
                  realm.w0(newRoute);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Returns null when the document has no syncId, so such a document never reaches Realm; every
   * other field is optional and one bad field only logs. The field set matches what pushRoute
   * writes.
   */
  public static Album routeFromSnapshot(DocumentSnapshot snapshot) {
    try {
      Album route = new Album();
      route.setUuid(snapshot.getId());
      if (snapshot.b("syncId")) {
        route.setSyncId(snapshot.get("syncId", String.class));
        route.setSync(true);
      } else {
        // cancel if no syncId
        return null;
      }
      try {
        if (snapshot.b("isDeleted")) {
          route.setDeleted(snapshot.get("isDeleted", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("name")) {
          route.setName(snapshot.get("name", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdTimestamp")) {
          route.setCreatedTimestamp(snapshot.getLong("createdTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("editedTimestamp")) {
          route.setEditedTimestamp(snapshot.getLong("editedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("deletedTimestamp")) {
          route.setDeletedTimestamp(snapshot.getLong("deletedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("distance")) {
          route.setDistance(snapshot.getDouble("distance"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("privacy")) {
          route.setPrivacy(snapshot.getLong("privacy"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("version")) {
          route.setVersion(snapshot.getLong("version"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("isArchived")) {
          route.setArchived(snapshot.get("isArchived", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("parentUUID")) {
          route.setParentUuid(snapshot.get("parentUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("roundTripCount")) {
          route.setRoundTripCount(snapshot.getLong("roundTripCount"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        // ll is a list of maps with latitude and longitude; a point missing one of those keys
        // leaves that coordinate unset on its GeoPoint.
        if (snapshot.b("ll")) {
          List<Map<String, Object>> llList = (List<Map<String, Object>>) snapshot.d("ll");
          RealmList<GeoPoint> realmList = new RealmList<>();
          if (llList != null) {
            for (int i = 0; i < llList.size(); i++) {
              Map<String, Object> m = llList.get(i);
              GeoPoint location = new GeoPoint();
              if (m.containsKey("latitude")) {
                location.latitude = (Double) m.get("latitude");
              }
              if (m.containsKey("longitude")) {
                location.longitude = (Double) m.get("longitude");
              }
              realmList.add(location);
            }
          }
          route.setLocations(realmList);
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("estimatedDocSize")) {
          route.setEstimatedDocSize(snapshot.getLong("estimatedDocSize"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      return route;
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return null;
  }

  /**
   * Writes the route under routes/<uuid> with a fresh random syncId; the local route changes only
   * when the write succeeds, so a failed write leaves isSync false and syncPending picks the route
   * up again on a later run.
   */
  public final void pushRoute(final Album route) {

    try {
      final String syncId = UUID.randomUUID().toString();
      final String selectedUUID = route.getUuid();
      DocumentReference routeDocument =
          userDocument.b("routes").o(route.getUuid());

      HashMap<String, Object> map = new HashMap<>();
      map.put("syncId", syncId);
      FirestoreDataUtils.putBoolean(map, "isDeleted", route.isDeleted(), false);
      map.put("name", route.getName());
      FirestoreDataUtils.putLong(map, "createdTimestamp", route.getCreatedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "editedTimestamp", route.getEditedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "deletedTimestamp", route.getDeletedTimestamp(), false);
      FirestoreDataUtils.putDouble(map, "distance", route.getDistance(), false);
      FirestoreDataUtils.putLong(map, "privacy", route.getPrivacy(), false);
      FirestoreDataUtils.putLong(map, "version", route.getVersion(), false);
      FirestoreDataUtils.putBoolean(map, "isArchived", route.isArchived(), false);
      map.put("parentUUID", route.getParentUuid());
      FirestoreDataUtils.putLong(map, "roundTripCount", route.getRoundTripCount(), false);

      // Locations are flattened into latitude/longitude maps under ll, the shape routeFromSnapshot
      // reads back.
      ArrayList<Map<String, Object>> locationArray = new ArrayList<>();

      for (int j = 0; j < route.getLocations().size(); j++) {
        GeoPoint land = (GeoPoint) route.getLocations().get(j);
        HashMap<String, Object> landMap = new HashMap<>();
        FirestoreDataUtils.putDouble(landMap, "latitude", land.getLatitude(), false);
        FirestoreDataUtils.putDouble(landMap, "longitude", land.getLongitude(), false);
        locationArray.add(landMap);
      }
      FirestoreDataUtils.putList(map, "ll", locationArray, false);

      // The estimate is taken before estimatedDocSize is put into the map, so that field is not
      // counted; the same value feeds sizeCount and the local record.
      final long size = FirestoreDataUtils.estimateDocumentSize(routeDocument, map);
      FirestoreDataUtils.putLong(map, "estimatedDocSize", size, false);

      Task<Void> routeUpload =
          routeDocument
              .g(map, wf.t_2.d)
              .addOnSuccessListener(executor, new OnSuccessListener() {
                // Runs on executor, not on the thread that owns this task's realm, so it opens and
                // closes its own Realm and finds the route again by uuid. The type-3 Attachment
                // carries uuid and syncId into the rsm map that syncPending publishes.
                @Override
                public void onSuccess(Object result) {
                  writeCount += 1L;
                  sizeCount += size;
                  Realm realm = AppUtils.getCurrentUserRealm();
                  UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
                  RealmQuery query =
                      RealmQueryFactory.createQuery(
                          realm,
                          realm,
                          Album.class);
                  query.f("uuid", selectedUUID);
                  Album route1 = (Album) query.h();
                  try {
                    realm.a();
                    route1.setSync(true);
                    route1.setSyncId(syncId);
                    route1.setEstimatedDocSize(size);
                    Attachment attachment = new Attachment();
                    attachment.setType(3L);
                    attachment.setUuid(route1.getUuid());
                    attachment.setSyncId(syncId);
                    user.getPendingSyncList().add(attachment);
                    realm.i();
                  } catch (Exception e) {
                    AppLogger.logException(e);
                  } finally {
                    realm.close();
                  }
                }
              });
      pendingTasks.add(routeUpload);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Same selection as syncRoutes but with the asm map; parsing goes through parseActivityTask,
   * whose Task is awaited because split activities need extra partition reads, and partitionLoad
   * true sends those reads to the server.
   */
  public final void syncActivities(DocumentSnapshot masterSyncSnapshot) {
    try {
      CollectionReference activitiesCollection = userDocument.collection("activities");
      if ((masterSyncSnapshot != null && masterSyncSnapshot.c())
          && masterSyncSnapshot.b("asm")) {

        Object obj = masterSyncSnapshot.d("asm");
        Map<String, String> asm = (Map<String, String>) obj;
        for (Map.Entry<String, String> entry : asm.entrySet()) {
          RealmQuery activityQuery = user.getActivities().q();
          activityQuery.f("uuid", entry.getKey());
          SyncRecord record = (SyncRecord) activityQuery.h();
          if ((record != null) && (record.getSyncId().equals(entry.getValue()))) {
            continue;
          }

          // get activity document snapshot from cloud firestore
          String firestoreDocumentId = entry.getKey();
          Task activityDocumentTask = activitiesCollection.document(firestoreDocumentId).get(Source.SERVER);
          try {
            Tasks.await(activityDocumentTask);
          } catch (ExecutionException executionException) {
            AppLogger.logException(executionException);
          } catch (InterruptedException ignore) {
            ignore.printStackTrace();
          }
          if (isCancelled()) {
            return;
          }
          // A failed document fetch ends the activity pass, while a failed parse below only skips
          // that activity with continue.
          if (!activityDocumentTask.isSuccessful()) {
            return;
          }

          // convert from cloud snapshot to realm serialized object
          DocumentSnapshot remoteActivityDocument = (DocumentSnapshot) activityDocumentTask.getResult();
          // The fetched document counts as a read before parsing, whether or not the parse later
          // succeeds.
          this.readCount += 1L;
          if (record == null) {
            Task<SyncRecord> parseActivityTask =
                parseActivityTask(remoteActivityDocument, true);
            try {
              Tasks.await(parseActivityTask);
            } catch (ExecutionException executionException) {
              AppLogger.logException(executionException);
            } catch (InterruptedException ignore) {
              ignore.printStackTrace();
            }
            if (isCancelled()) {
              return;
            }
            // A failed parse, such as a partitions query returning the wrong number of documents,
            // skips only this activity.
            if (!parseActivityTask.isSuccessful()) {
              FirestoreDataUtils.logTaskFailure(
                  parseActivityTask, "get activity not successful", TAG);
              continue;
            }
            SyncRecord newActivity = parseActivityTask.getResult();
            if (newActivity != null) {
              user.getActivities().add(newActivity);
            }
          } else {
            // An existing record is replaced only when its syncId differs from the value
            // d("syncId") gives for the fetched document.
            if (!record.getSyncId().equals(remoteActivityDocument.d("syncId"))) {
              Task<SyncRecord> parseActivityTask =
                  parseActivityTask(remoteActivityDocument, true);
              try {
                Tasks.await(parseActivityTask);
              } catch (ExecutionException executionException) {
                AppLogger.logException(executionException);
              } catch (InterruptedException ignore) {
                ignore.printStackTrace();
              }
              if (isCancelled()) {
                return;
              }
              if (!parseActivityTask.isSuccessful()) {
                FirestoreDataUtils.logTaskFailure(
                    parseActivityTask, "get activity not successful", TAG);
                continue;
              }
              SyncRecord newActivity = parseActivityTask.getResult();
              if (newActivity != null) {
                realm.w0(newActivity);
              }
            }
          }
        }
      } else {
        // master sync snapshot does not exist or no asm field
        Task activitiesTask = activitiesCollection.get(Source.SERVER);
        try {
          Tasks.await(activitiesTask);
        } catch (ExecutionException executionException) {
          AppLogger.logException(executionException);
        } catch (InterruptedException ignore) {
          ignore.printStackTrace();
        }
        if (isCancelled()) {
          return;
        }
        // As in syncRoutes, a failed collection read is logged, and the following getResult throws
        // into the outer catch.
        if (!activitiesTask.isSuccessful()) {
          FirestoreDataUtils.logCollectionFailure(activitiesTask, activitiesCollection, TAG);
        }
        QuerySnapshot snapshot = (QuerySnapshot) activitiesTask.getResult();
        if (snapshot != null) {
          // convert from cloud snapshot to realm serialized object
          this.readCount += (long) snapshot.g().size();

          for (DocumentSnapshot activityDocument : snapshot.getDocuments()) {
            RealmQuery activityQuery = user.getActivities().q();
            activityQuery.f("uuid", activityDocument.i());
            SyncRecord record = (SyncRecord) activityQuery.h();
            if (record == null) {
              Task<SyncRecord> parseActivityTask =
                  parseActivityTask(activityDocument, true);
              try {
                Tasks.await(parseActivityTask);
              } catch (ExecutionException executionException) {
                AppLogger.logException(executionException);
              } catch (InterruptedException ignore) {
                ignore.printStackTrace();
              }
              if (isCancelled()) {
                return;
              }
              if (!parseActivityTask.isSuccessful()) {
                FirestoreDataUtils.logTaskFailure(
                    parseActivityTask, "get activity not successful", TAG);
                continue;
              }
              SyncRecord newActivity = parseActivityTask.getResult();
              if (newActivity != null) {
                user.getActivities().add(newActivity);
              }
            } else {
              if (!record.getSyncId().equals(activityDocument.d("syncId"))) {
                Task<SyncRecord> parseActivityTask =
                    parseActivityTask(activityDocument, true);
                try {
                  Tasks.await(parseActivityTask);
                } catch (ExecutionException executionException) {
                  AppLogger.logException(executionException);
                } catch (InterruptedException ignore) {
                  ignore.printStackTrace();
                }
                if (isCancelled()) {
                  return;
                }
                if (!parseActivityTask.isSuccessful()) {
                  FirestoreDataUtils.logTaskFailure(
                      parseActivityTask, "get activity not successful", TAG);
                  continue;
                }
                SyncRecord newActivity = parseActivityTask.getResult();
                if (newActivity != null) {
                  realm.w0(newActivity);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Entry point for callers outside the sync pass: the same parsing, but partitions are read with
   * Source.DEFAULT, which Firestore may answer from its cache.
   */
  public static Task<SyncRecord> parseActivity(DocumentSnapshot snapshot) {
    return parseActivityTask(snapshot, false);
  }

  /**
   * Returns null when the document has no syncId or building the record throws; otherwise a Task
   * that is already complete for single-document activities and completes after the partitions
   * query for split ones. Every plain field is read in its own try, so a wrong type drops only
   * that field.
   */
  public static Task<SyncRecord> parseActivityTask(
      final DocumentSnapshot snapshot, final boolean partitionLoad) {
    try {
      final TaskCompletionSource sourceTask = new TaskCompletionSource<SyncRecord>();

      final SyncRecord record = new SyncRecord();
      record.setIdentifier(snapshot.i());
      // syncId is stored through setToken and also sets setEnabled and setVisible; without it the
      // method returns null before any other field is read.
      if (snapshot.b("syncId")) {
        record.setToken(snapshot.m("syncId"));
        record.setEnabled(true);
        record.setVisible(true);
      } else {
        // cancel if no syncId
        return null;
      }
      try {
        if (snapshot.b("isDeleted")) {
          record.setArchived(snapshot.f("isDeleted"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdTimestamp")) {
          record.setCreatedAt(snapshot.k("createdTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdAppVersionCode")) {
          record.setCreatedAppVersionCode(snapshot.getLong("createdAppVersionCode"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdDeviceBrand")) {
          record.setPath(snapshot.m("createdDeviceBrand"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdDeviceModel")) {
          record.setCreatedDeviceModel(snapshot.getString("createdDeviceModel"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("editedTimestamp")) {
          record.setModifiedAt(snapshot.k("editedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("deletedTimestamp")) {
          record.setExpiresAt(snapshot.k("deletedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        // Several remote fields are kept through setters with different names: startTimestamp goes
        // to setSequence, endTimestamp to setRank, time to setDuration, pauseTime to setSize and
        // distance to setWeight, so a rename on either side must follow the pairs used in this
        // method.
        if (snapshot.b("startTimestamp")) {
          record.setSequence(snapshot.k("startTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("endTimestamp")) {
          record.setRank(snapshot.k("endTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("time")) {
          record.setDuration(snapshot.k("time"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("pauseTime")) {
          record.setSize(snapshot.k("pauseTime"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("distance")) {
          record.setWeight(snapshot.h("distance"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("avgSpeed")) {
          record.setRatio(snapshot.h("avgSpeed"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("avgHR")) {
          Long avgHR = snapshot.k("avgHR");
          // An avgHR of 0 is stored as null; any other value, null included, is stored as read.
          if ((avgHR != null) && (avgHR == 0)) {
            record.setParentRef(null);
          } else {
            record.setParentRef(avgHR);
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("stepsCount")) {
          record.setGroupId(snapshot.k("stepsCount"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("cumulativeElevationGain")) {
          record.setMinValue(snapshot.h("cumulativeElevationGain"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("cumulativeElevationLoss")) {
          record.setMaxValue(snapshot.h("cumulativeElevationLoss"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("netElevationGain")) {
          record.setAverage(snapshot.h("netElevationGain"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("avgElevation")) {
          record.setTotal(snapshot.h("avgElevation"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("kCalories")) {
          record.setOffset(snapshot.k("kCalories"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("kCaloriesInputType")) {
          record.setLimit(snapshot.k("kCaloriesInputType"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("isIndoor")) {
          record.setPinned(snapshot.f("isIndoor"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("isManual")) {
          record.setManual(snapshot.getBoolean("isManual"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("privacy")) {
          record.setVersion(snapshot.k("privacy"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("privacyMap")) {
          record.setOrder(snapshot.k("privacyMap"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("importId")) {
          record.setTitle(snapshot.m("importId"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }

      // Without partitionCount both blobs are complete in this document and are parsed here, and a
      // present but null blob becomes an empty list. Split activities skip this and rebuild the
      // blobs from all parts further down.
      if (!snapshot.b("partitionCount")) {
        try {
          if (snapshot.b("fbData")) {
            Blob blob = snapshot.getBlob("fbData");
            if (blob != null) {
              record.setChildren(com.facebook.imageutils.c_2.n(blob.b()));
            } else {
              record.setChildren(new RealmList<>());
            }
          }
        } catch (Exception e) {
          AppLogger.logException(e);
        }

        try {
          if (snapshot.b("fbDataBackup")) {
            Blob blob = snapshot.getBlob("fbDataBackup");
            if (blob != null) {
              record.setSections(com.facebook.imageutils.c_2.n(blob.b()));
            } else {
              record.setSections(new RealmList<>());
            }
          }
        } catch (Exception e) {
          AppLogger.logException(e);
        }
      }

      try {
        if (snapshot.b("importFromActivityUUID")) {
          record.setLocation(snapshot.m("importFromActivityUUID"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("importFromUserId")) {
          record.setSummary(snapshot.m("importFromUserId"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("runWithUserIdList")) {
          List<String> uuids = (List<String>) snapshot.d("runWithUserIdList");
          RealmList<String> list = new RealmList<>();
          if (uuids != null) {
            list.addAll(uuids);
          }
          record.setTags(list);
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("name")) {
          record.setOwnerKey(snapshot.m("name"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("activityType")) {
          record.setActivityType(snapshot.getLong("activityType"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }

      try {
        if (snapshot.b("sentiment")) {
          record.setRevision(snapshot.k("sentiment"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("subSentiment")) {
          record.setBaseCount(snapshot.k("subSentiment"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("temperatureC")) {
          Double value = snapshot.h("temperatureC");
          // A stored -999 becomes null here and in feelsLikeTemperatureC below; other values are
          // kept.
          if ((value != null) && (value == -999)) {
            record.setLat(null);
          } else {
            record.setLat(value);
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("feelsLikeTemperatureC")) {
          Double value = snapshot.h("feelsLikeTemperatureC");
          if ((value != null) && (value == -999)) {
            record.setLng(null);
          } else {
            record.setLng(value);
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("humidity")) {
          record.setParentId(snapshot.k("humidity"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("weather")) {
          Long value = snapshot.k("weather");
          if ((value != null) && (value == 0)) {
            record.setRetryCount(0L);
          } else {
            record.setRetryCount(value);
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("windSpeed")) {
          record.setScore(snapshot.h("windSpeed"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("windBearing")) {
          record.setLastSyncId(snapshot.k("windBearing"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("importType")) {
          record.setImportType(snapshot.getLong("importType"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("ghostActivityUUID")) {
          record.setDescription(snapshot.m("ghostActivityUUID"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("trainingUUID")) {
          record.setTrainingUuid(snapshot.getString("trainingUUID"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("routeUUID")) {
          record.setCategory(snapshot.m("routeUUID"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("shoesUUID")) {
          record.setStatus(snapshot.m("shoesUUID"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("isMapEdited")) {
          record.setLocked(snapshot.f("isMapEdited"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("elevationAPIType")) {
          record.setCount(snapshot.k("elevationAPIType"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("notes")) {
          record.setComment(snapshot.m("notes"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      // picturesMap maps a photo uuid to its data; each entry becomes a RunActivity marked synced,
      // copying isDeleted, cloudPath, activityUUID, ts, latitude and longitude when present. The
      // resulting list replaces the record's items.
      try {
        if (snapshot.b("picturesMap")) {
          Map<String, Map<String, Object>> picturesMap =
              (Map<String, Map<String, Object>>) snapshot.d("picturesMap");
          RealmList<RunActivity> list = new RealmList<>();
          if (picturesMap != null) {
            Set<Map.Entry<String, Map<String, Object>>> entries = picturesMap.entrySet();
            for (Map.Entry<String, Map<String, Object>> entry : entries) {
              Map<String, Object> value = entry.getValue();
              RunActivity media = new RunActivity();
              media.setSync(true);
              media.setUuid(entry.getKey());
              if (value.containsKey("isDeleted")) {
                media.setDeleted((Boolean) value.get("isDeleted"));
              }
              if (value.containsKey("cloudPath")) {
                media.setCloudPath((String) value.get("cloudPath"));
              }
              if (value.containsKey("activityUUID")) {
                media.setActivityUuid((String) value.get("activityUUID"));
              }
              if (value.containsKey("ts")) {
                media.setTimestamp((Long) value.get("ts"));
              }
              if (value.containsKey("latitude")) {
                media.setLatitude((Double) value.get("latitude"));
              }
              if (value.containsKey("longitude")) {
                media.setLongitude((Double) value.get("longitude"));
              }
              list.add(media);
            }
          }
          record.setItems(list);
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }

      try {
        if (snapshot.b("routeName")) {
          record.setRemark(snapshot.m("routeName"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("trainingName")) {
          snapshot.m("trainingName");
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("shoesName")) {
          record.setExtra(snapshot.m("shoesName"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("estimatedDocSize")) {
          record.setLastAccess(snapshot.k("estimatedDocSize"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      // Single-document activity: the record is complete, so the Task finishes at once and the
      // caller's await returns immediately.
      if (!snapshot.b("partitionCount")) {
        sourceTask.setResult(record);
      } else {
        // When k("partitionCount") yields null the returned Task fails with an exception instead
        // of the method returning null.
        final Long partitionCount = snapshot.k("partitionCount");
        if (partitionCount == null) {
          sourceTask.setException(new Exception("partitionCount is not a long"));
          return sourceTask.getTask();
        }
        // Server reads for the sync pass, the default source for parseActivity callers.
        Source source = partitionLoad ? Source.SERVER : Source.DEFAULT;
        Application application = AppLogger.application;

        // Queries the partitions subcollection of this document, the chain receiving
        // partitionCount, the document's syncId and "id"; the listener is added without an
        // executor, so by the Tasks default it runs on the main thread.
        snapshot
            .l()
            .b("partitions")
            .n("id", partitionCount)
            .m("syncId", snapshot.m("syncId"))
            .d("id")
            .b(source)
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
              @Override
              public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                  QuerySnapshot partitions = task.getResult();
                  int s = partitions.g().size();

                  // The main document holds part 0, so a split into N parts must return N−1
                  // partition documents: partitionCount 3 expects 2, and any other count fails the
                  // Task.
                  if (s != partitionCount.longValue() - 1L) {
                    sourceTask.setException(new Exception("partition count is bad"));
                    return;
                  }
                  // Each blob is rebuilt by joining the main document's slice with the partition
                  // slices and then parsed with c_2.n; a parse error fails the Task, and the
                  // record is not returned.
                  if (snapshot.b("fbData") && snapshot.d("fbData") != null) {
                    byte[] fbData = SyncTask.joinPartitionBytes(snapshot, partitions, "fbData");
                    try {
                      RealmList fbList = com.facebook.imageutils.c_2.n(fbData);
                      record.setFbData(fbList);
                    } catch (Exception e) {
                      sourceTask.setException(e);
                      e.printStackTrace();
                      return;
                    }
                  }
                  if (snapshot.b("fbDataBackup")
                      && snapshot.d("fbDataBackup") != null) {
                    byte[] fbDataBackup =
                        SyncTask.joinPartitionBytes(snapshot, partitions, "fbDataBackup");
                    try {
                      RealmList backupList = com.facebook.imageutils.c_2.n(fbDataBackup);
                      record.setFbDataBackup(backupList);
                    } catch (Exception e) {
                      sourceTask.setException(e);
                      e.printStackTrace();
                      return;
                    }
                  }
                  // Reached only when every present blob parsed; a blob field that is absent or
                  // null leaves that list untouched.
                  sourceTask.setResult(record);
                } else {
                  sourceTask.setException(task.getException());
                }
              }
            });
      }
      return sourceTask.getTask();
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return null;
  }

  /**
   * Concatenates fieldName's bytes from the main document first, then from each partition in the
   * order the query returned them, which must match the part numbers writeActivityDocument used.
   * Example: slices of 5, 5 and 3 bytes give a 13-byte array with copies at offsets 0, 5 and 10.
   */
  public static byte[] joinPartitionBytes(
      DocumentSnapshot snapshot, QuerySnapshot remoteSnapshot, String fieldName) {
    byte[] childBytes = snapshot.e(fieldName).b();
    int count = remoteSnapshot.g().size() + 1;
    byte[][] allBytes = new byte[count][];
    int l = 0;
    allBytes[l] = childBytes;
    for (DocumentSnapshot s : remoteSnapshot.getDocuments()) {
      s.i();
      Application application = AppLogger.application;
      byte[] stringBytes = s.e(fieldName).b();
      l++;
      allBytes[l] = stringBytes;
    }
    byte[] result;
    // count is at least 1 because the main document's slice is always included.
    if (count != 0) {
      int b = 0;
      for (int i1 = 0; i1 < count; i1++) {
        b += allBytes[i1].length;
      }
      // copyOf sizes the result to the total and already holds the first slice; the loop appends
      // the rest, advancing b2 by each slice length.
      result = Arrays.copyOf(allBytes[0], b);
      int b2 = allBytes[0].length;
      for (int i2 = 1; i2 < count; i2++) {
        byte[] iter = allBytes[i2];
        int e = iter.length;
        System.arraycopy(iter, 0, result, b2, e);
        b2 += e;
      }
    } else {
      result = new byte[0];
    }
    return result;
  }

  /**
   * Uploads the bytes c_2.m produces from the record and syncId to Storage under users, the value
   * of f(), activities and the record uuid, with syncId as custom metadata. On success the record
   * is marked cloudStorageSync with that syncId and a type-1 Attachment is queued, the same type
   * the document write uses.
   */
  public final void uploadActivityBlob(SyncRecord mActivity, final String syncId) {
    try {
      // Elevation and user stats are recomputed first when the record's elevation API type is 0
      // and ActivityHelper reports an update is needed; the bytes for the upload are produced
      // afterwards.
      if ((mActivity.getElevationApiType() == 0) && (ActivityHelper.needsElevationUpdate(mActivity))) {
        RouteMapUtils.updateElevation(context, realm, mActivity);
        RouteMapUtils.updateUserStats(realm, user, mActivity);
      }

      final String realmActivityRecordId = mActivity.getUuid();
      StorageMetadata.Builder builder = new StorageMetadata.Builder();
      builder.setCustomMetadata("syncId", syncId);
      StorageMetadata metadata = builder.build();

      StorageReference activityStorageReference =
          FirebaseStorage.getInstance()
              .e()
              .b("users")
              .b(firebaseUser.f())
              .b("activities")
              .b(realmActivityRecordId);
      byte[] bytes = com.facebook.imageutils.c_2.m(mActivity, syncId);
      UploadTask mActivityBlobUploadTask =
          activityStorageReference.putBytes(bytes, metadata);

      Executor callbackExecutor = executor;
      OnSuccessListener successListener = new OnSuccessListener() {
        @Override
        public void onSuccess(Object taskSnapshot) {
          String tag = TAG;
          String tag2 = TAG;
          Application application = AppLogger.application;
          // Fresh Realm and a lookup by uuid, for the same thread reason as in pushRoute.
          Realm realm = AppUtils.getCurrentUserRealm();
          UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
          RealmQuery query =
              RealmQueryFactory.createQuery(
                  realm,
                  realm,
                  SyncRecord.class);
          query.f("uuid", realmActivityRecordId);
          SyncRecord realmActivityRecord = (SyncRecord) query.h();
          try {
            realm.a();
            realmActivityRecord.setCloudStorageSync(true);
            realmActivityRecord.setSyncId(syncId);
            Attachment attachment = new Attachment();
            attachment.setType(1L);
            attachment.setUuid(realmActivityRecord.getUuid());
            attachment.setSyncId(syncId);
            user.getPendingSyncList().add(attachment);
            realm.i();
          } catch (Exception e) {
            AppLogger.logException(e);
          } finally {
            realm.close();
          }
        }
      };
      Objects.requireNonNull(callbackExecutor, "null reference");
      mActivityBlobUploadTask.addOnSuccessListener(callbackExecutor, successListener);
      pendingTasks.add(mActivityBlobUploadTask);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Writes the activity under activities/<uuid> with the given syncId, either as one document or,
   * above the size limit, as a main document plus a partitions subcollection in one batch. Either
   * way success marks the record synced with that syncId and its estimated size and queues a
   * type-1 Attachment.
   */
  public final void writeActivityDocument(SyncRecord mActivity, final String syncId) {
    try {
      SyncRecord realmActivityRecord = realm.I(mActivity);
      if ((mActivity.getElevationApiType() == 0) && (ActivityHelper.needsElevationUpdate(mActivity))) {
        RouteMapUtils.updateElevation(context, realm, mActivity);
        RouteMapUtils.updateUserStats(realm, user, mActivity);
      }
      final String realmActivityRecordId = mActivity.getUuid();
      final DocumentReference activityDocument =
          userDocument.b("activities").o(mActivity.getUuid());

      HashMap<String, Object> map = new HashMap<>();
      map.put("syncId", syncId);
      FirestoreDataUtils.putBoolean(map, "isDeleted", mActivity.isDeleted(), false);
      FirestoreDataUtils.putLong(map, "activityType", mActivity.getActivityType(), false);
      map.put("name", mActivity.getName());
      FirestoreDataUtils.putLong(map, "createdTimestamp", mActivity.getCreatedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "createdAppVersionCode", mActivity.getCreatedAppVersionCode(), false);
      map.put("createdDeviceBrand", mActivity.getCreatedDeviceBrand());
      map.put("createdDeviceModel", mActivity.getCreatedDeviceModel());
      FirestoreDataUtils.putLong(map, "editedTimestamp", mActivity.getEditedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "deletedTimestamp", mActivity.getDeletedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "startTimestamp", mActivity.getStartTimestamp(), false);
      FirestoreDataUtils.putLong(map, "endTimestamp", mActivity.getEndTimestamp(), false);
      FirestoreDataUtils.putLong(map, "time", mActivity.getTime(), false);
      FirestoreDataUtils.putLong(map, "pauseTime", mActivity.getPauseTime(), false);
      FirestoreDataUtils.putDouble(map, "distance", mActivity.getDistance(), false);
      FirestoreDataUtils.putDouble(map, "avgSpeed", mActivity.getAvgSpeed(), false);
      map.put("avgHR", mActivity.getAvgHR());
      map.put("stepsCount", mActivity.getStepsCount());
      map.put("cumulativeElevationGain", mActivity.getCumulativeElevationGain());
      map.put("cumulativeElevationLoss", mActivity.getCumulativeElevationLoss());
      map.put("netElevationGain", mActivity.getNetElevationGain());
      map.put("avgElevation", mActivity.getAvgElevation());
      FirestoreDataUtils.putLong(map, "kCalories", mActivity.getKCalories(), false);
      FirestoreDataUtils.putLong(map, "kCaloriesInputType", mActivity.getKCaloriesInputType(), false);
      FirestoreDataUtils.putBoolean(map, "isIndoor", mActivity.isIndoor(), false);
      FirestoreDataUtils.putBoolean(map, "isManual", mActivity.isManual(), false);
      FirestoreDataUtils.putLong(map, "privacy", mActivity.getPrivacy(), false);
      FirestoreDataUtils.putLong(map, "privacyMap", mActivity.getPrivacyMap(), false);
      map.put("importId", mActivity.getImportId());

      map.put("importFromActivityUUID", mActivity.getImportFromActivityUuid());
      map.put("importFromUserId", mActivity.getImportFromUserId());
      FirestoreDataUtils.putList(map, "runWithUserIdList", mActivity.getRunWithUserIdList(), false);
      FirestoreDataUtils.putLong(map, "sentiment", mActivity.getSentiment(), false);
      FirestoreDataUtils.putLong(map, "subSentiment", mActivity.getSubSentiment(), false);
      map.put("temperatureC", mActivity.getTemperatureC());
      map.put("feelsLikeTemperatureC", mActivity.getFeelsLikeTemperatureC());
      map.put("humidity", mActivity.getHumidity());
      FirestoreDataUtils.putLong(map, "weather", mActivity.getWeather(), false);
      map.put("windSpeed", mActivity.getWindSpeed());
      map.put("windBearing", mActivity.getWindBearing());
      FirestoreDataUtils.putLong(map, "importType", mActivity.getImportType(), false);
      map.put("ghostActivityUUID", mActivity.getGhostActivityUuid());
      map.put("trainingUUID", mActivity.getTrainingUuid());
      map.put("routeUUID", mActivity.getRouteUuid());
      map.put("shoesUUID", mActivity.getShoesUuid());
      FirestoreDataUtils.putBoolean(map, "isMapEdited", mActivity.isMapEdited(), false);
      FirestoreDataUtils.putLong(map, "elevationAPIType", mActivity.getElevationApiType(), false);
      map.put("notes", mActivity.getNotes());

      // routeName, shoesName and trainingName copy the names of the linked Album, Profile and Post
      // found by uuid; a null uuid writes an explicit null, while a uuid with no local match
      // leaves the key out of the map.
      if (mActivity.getRouteUuid() == null) {
        map.put("routeName", null);
      } else {
        realm.d();
        RealmQuery routeQuery = new RealmQuery<>(realm, Album.class);
        routeQuery.f("uuid", mActivity.getRouteUuid());
        Album r = (Album) routeQuery.h();
        if (r != null) {
          String routeName = r.getName();
          map.put("routeName", routeName);
        }
      }

      if (mActivity.getShoesUuid() == null) {
        map.put("shoesName", null);
      } else {
        realm.d();
        RealmQuery equipmentQuery = new RealmQuery<>(realm, Profile.class);
        equipmentQuery.f("uuid", mActivity.getShoesUuid());
        Profile equipment = (Profile) equipmentQuery.h();
        if (equipment != null) {
          String equipmentName = equipment.getName();
          map.put("shoesName", equipmentName);
        }
      }

      if (mActivity.getTrainingUuid() == null) {
        map.put("trainingName", null);
      } else {
        realm.d();
        RealmQuery trainingQuery = new RealmQuery<>(realm, Post.class);
        trainingQuery.f("uuid", mActivity.getTrainingUuid());
        Post h = (Post) trainingQuery.h();
        if (h != null) {
          String trainingName = h.getName();
          map.put("trainingName", trainingName);
        }
      }

      // A null or empty list writes null; otherwise the bytes from c_2.l go into the map and are
      // kept for a possible split below.
      RealmList children = mActivity.getFbData();
      byte[] childrenBytes = null;
      if ((children != null) && (!children.isEmpty())) {
        childrenBytes = com.facebook.imageutils.c_2.l(children);
        FirestoreDataUtils.putBytes(map, "fbData", childrenBytes);
      } else {
        map.put("fbData", null);
      }

      RealmList sections = mActivity.getFbDataBackup();
      byte[] sectionsBytes = null;
      if ((sections != null) && (!sections.isEmpty())) {
        sectionsBytes = com.facebook.imageutils.c_2.l(sections);
        FirestoreDataUtils.putBytes(map, "fbDataBackup", sectionsBytes);
      } else {
        map.put("fbDataBackup", null);
      }

      // The estimate includes the full blob bytes, so it is what decides whether a split is
      // needed.
      final long size = FirestoreDataUtils.estimateDocumentSize(activityDocument, map);
      FirestoreDataUtils.putLong(map, "estimatedDocSize", size, false);
      mActivity.getUuid();

      long maxFirestoreDocumentSize = 996147;

      Application application = AppLogger.application;
      // Up to 996147 bytes the document goes out in one call, with partitionCount set to wf.j_2.a.
      if (size <= maxFirestoreDocumentSize) {
        map.put("partitionCount", wf.j_2.a);
        Task<Void> activityUpload =
            activityDocument
                .g(map, wf.t_2.d)
                .addOnSuccessListener(executor, new OnSuccessListener() {
                  @Override
                  public void onSuccess(Object result) {
                    writeCount += 1L;
                    sizeCount += size;
                    Realm realm = AppUtils.getCurrentUserRealm();
                    UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
                    RealmQuery query =
                        RealmQueryFactory.createQuery(
                            realm,
                            realm,
                            SyncRecord.class);
                    query.f("uuid", realmActivityRecordId);
                    SyncRecord realmActivityRecord = (SyncRecord) query.h();
                    try {
                      realm.a();
                      realmActivityRecord.setSync(true);
                      realmActivityRecord.setSyncId(syncId);
                      realmActivityRecord.setEstimatedDocSize(size);
                      Attachment attachment = new Attachment();
                      attachment.setType(1L);
                      attachment.setUuid(realmActivityRecord.getUuid());
                      attachment.setSyncId(syncId);
                      user.getPendingSyncList().add(attachment);
                      realm.i();
                    } catch (Exception e) {
                      AppLogger.logException(e);
                    } finally {
                      realm.close();
                    }
                  }
                });
        pendingTasks.add(activityUpload);
      } else {
        // Document too large: split the blobs into a main document plus "partitions" documents
        Task<Void> commit;
        WriteBatch batch = firestore.batch();
        String str = Arrays.toString(childrenBytes);
        int end = childrenBytes == null ? 0 : childrenBytes.length;
        int start = Math.max(0, end - 3000);
        str.substring(start, end);
        // Worked split: size 2,500,000 gives 2,500,000 / 996147 = 2, so partitions = 3, and a
        // 2,400,000-byte fbData gives chunkSize 800,001. Part 0 takes [0, 800001) into the main
        // document, part 1 takes [800001, 1600002), and the last part takes [1600002, 2400000) up
        // to the array end. fbDataBackup is cut the same way with its own chunk size.
        final int partitions = ((int) (size / maxFirestoreDocumentSize)) + 1;
        int chunkSize = childrenBytes == null ? 0 : (childrenBytes.length / partitions) + 1;
        int sectionChunkSize = 0;
        if (sectionsBytes != null) {
          sectionChunkSize = (sectionsBytes.length / partitions) + 1;
        }

        for (int part = 0; part < partitions; part++) {
          int from;
          int to;
          Application application2 = AppLogger.application;
          // Part 0 replaces the full blobs already in map with their first slices and sets
          // partitionCount, so the main document carries only one slice of each blob.
          if (part == 0) {
            from = 0 * chunkSize;
            to = (0 + 1) * chunkSize;
            if (childrenBytes != null) {
              FirestoreDataUtils.putBytes(
                  map, "fbData", Arrays.copyOfRange(childrenBytes, from, to));
            }
            if (sectionsBytes != null) {
              from = 0 * sectionChunkSize;
              to = (0 + 1) * sectionChunkSize;
              FirestoreDataUtils.putBytes(
                  map, "fbDataBackup", Arrays.copyOfRange(sectionsBytes, from, to));
            }
            map.put("partitionCount", partitions);
            batch.b(activityDocument, map, wf.t_2.d);
          } else {
            // Parts 1 to N−1 become documents named by their index under partitions, each holding
            // its slices plus id and syncId; parseActivityTask queries them with that syncId and
            // joins them after the main document's slice.
            HashMap<String, Object> partitionMap = new HashMap<>();
            int i3 = (part + 1);
            // Middle parts use fixed-width ranges; the last part runs to the array's end so
            // integer division never drops trailing bytes.
            if (i3 < partitions) {
              from = part * chunkSize;
              to = (part + 1) * chunkSize;
              if (childrenBytes != null) {
                FirestoreDataUtils.putBytes(
                    partitionMap,
                    "fbData",
                    Arrays.copyOfRange(childrenBytes, from, to));
              }
              if (sectionsBytes != null) {
                from = part * sectionChunkSize;
                to = (part + 1) * sectionChunkSize;
                FirestoreDataUtils.putBytes(
                    partitionMap,
                    "fbDataBackup",
                    Arrays.copyOfRange(sectionsBytes, from, to));
              }

            } else {

              from = part * chunkSize;
              if (childrenBytes != null) {
                FirestoreDataUtils.putBytes(
                    partitionMap,
                    "fbData",
                    Arrays.copyOfRange(childrenBytes, from, childrenBytes.length));
              }
              if (sectionsBytes != null) {
                from = part * sectionChunkSize;
                FirestoreDataUtils.putBytes(
                    partitionMap,
                    "fbDataBackup",
                    Arrays.copyOfRange(
                        sectionsBytes, from, sectionsBytes.length));
              }
            }
            String partitionIndex = String.valueOf(part);
            partitionMap.put("id", part);
            partitionMap.put("syncId", syncId);
            batch.b(
                activityDocument.b("partitions").o(partitionIndex),
                partitionMap);
          }
        }
        application = AppLogger.application;
        commit = batch.a();

        // Registered on executor like the single-write listener and added to pendingTasks, so
        // syncPending's whenAll also covers this batch.
        commit.addOnSuccessListener(executor, new OnSuccessListener() {
          @Override
          public void onSuccess(Object result) {

            Application application = AppLogger.application;
            // A split write counts as one write per part.
            writeCount = writeCount + (long) partitions;
            sizeCount = sizeCount + size;
            Realm realm = AppUtils.getCurrentUserRealm();
            UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
            RealmQuery query =
                RealmQueryFactory.createQuery(
                    realm,
                    realm,
                    SyncRecord.class);
            query.f("uuid", realmActivityRecordId);
            SyncRecord realmActivityRecord = (SyncRecord) query.h();
            try {
              realm.a();
              realmActivityRecord.setSync(true);
              realmActivityRecord.setSyncId(syncId);
              realmActivityRecord.setEstimatedDocSize(size);
              Attachment attachment = new Attachment();
              attachment.setType(1L);
              attachment.setUuid(realmActivityRecord.getUuid());
              attachment.setSyncId(syncId);
              user.getPendingSyncList().add(attachment);
              realm.i();
            } catch (Exception e) {
              AppLogger.logException(e);
            } finally {
              realm.close();
            }
          }
        });
        pendingTasks.add(commit);
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Same selection as syncRoutes with the tsm map and parseTraining; here a failed
   * whole-collection read returns before getResult is reached.
   */
  public final void syncTrainings(DocumentSnapshot masterSyncSnapshot) {
    try {
      CollectionReference trainingsCollection = userDocument.collection("trainings");
      if ((masterSyncSnapshot != null && masterSyncSnapshot.c())
          && masterSyncSnapshot.b("tsm")) {
        Object obj = masterSyncSnapshot.d("tsm");
        Map<String, String> tsm = (Map<String, String>) obj;
        for (Map.Entry<String, String> entry : tsm.entrySet()) {
          RealmQuery trainingQuery = user.getTrainings().q();
          trainingQuery.f("uuid", entry.getKey());
          Post training = (Post) trainingQuery.h();
          if ((training != null) && (training.getSyncId().equals(entry.getValue()))) {
            continue;
          }

          // get training document snapshot from cloud firestore
          String firestoreDocumentId = entry.getKey();
          Task trainingDocumentTask = trainingsCollection.document(firestoreDocumentId).get(Source.SERVER);
          try {
            Tasks.await(trainingDocumentTask);
          } catch (ExecutionException executionException) {
            AppLogger.logException(executionException);
          } catch (InterruptedException ignore) {
            ignore.printStackTrace();
          }
          if (isCancelled()) {
            return;
          }
          if (!trainingDocumentTask.isSuccessful()) {
            return;
          }

          // convert from cloud snapshot to realm serialized object
          DocumentSnapshot remoteTrainingDocument = (DocumentSnapshot) trainingDocumentTask.getResult();
          this.readCount += 1L;
          if (training == null) {
            Post newTraining = parseTraining(remoteTrainingDocument);
            if (newTraining != null) {
              user.getTrainings().add(newTraining);
            }
          } else {
            if (!training.getSyncId().equals(remoteTrainingDocument.d("syncId"))) {
              Post newTraining = parseTraining(remoteTrainingDocument);
              if (newTraining != null) {
                realm.w0(newTraining);
              }
            }
          }
        }
      } else {
        // master sync snapshot does not exist or no tsm field
        Task trainingsTask = trainingsCollection.get(Source.SERVER);
        try {
          Tasks.await(trainingsTask);
        } catch (ExecutionException executionException) {
          AppLogger.logException(executionException);
        } catch (InterruptedException ignore) {
          ignore.printStackTrace();
        }
        if (isCancelled()) {
          return;
        }
        if (!trainingsTask.isSuccessful()) {
          FirestoreDataUtils.logCollectionFailure(trainingsTask, trainingsCollection, TAG);
          return;
        }
        QuerySnapshot snapshot = (QuerySnapshot) trainingsTask.getResult();
        if (snapshot != null) {
          // convert from cloud snapshot to realm serialized object
          this.readCount += (long) snapshot.g().size();
          for (DocumentSnapshot trainingDocument : snapshot.getDocuments()) {
            RealmQuery trainingQuery = user.getTrainings().q();
            trainingQuery.f("uuid", trainingDocument.i());
            Post training = (Post) trainingQuery.h();
            if (training == null) {
              Post newTraining = parseTraining(trainingDocument);
              if (newTraining != null) {
                user.getTrainings().add(newTraining);
              }
            } else {
              if (!training.getSyncId().equals(trainingDocument.d("syncId"))) {
                Post newTraining = parseTraining(trainingDocument);
                if (newTraining != null) {
                  realm.w0(newTraining);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Writes the training under trainings/<uuid> with a fresh syncId; serieList is flattened into
   * maps with nested segmentList maps, the shape parseTraining reads. Success marks the local
   * training synced with its size and queues a type-2 Attachment.
   */
  public final void pushTraining(final Post training) {
    try {
      final String syncId = UUID.randomUUID().toString();
      final String selectedUUID = training.getUuid();
      DocumentReference trainingDocument =
          userDocument.b("trainings").o(training.getUuid());

      HashMap<String, Object> map = new HashMap<>();
      map.put("syncId", syncId);
      FirestoreDataUtils.putBoolean(map, "isDeleted", training.isDeleted(), false);
      map.put("name", training.getName());
      FirestoreDataUtils.putLong(map, "createdTimestamp", training.getCreatedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "editedTimestamp", training.getEditedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "deletedTimestamp", training.getDeletedTimestamp(), false);
      FirestoreDataUtils.putLong(map, "objective", training.getObjective(), false);
      FirestoreDataUtils.putLong(map, "type", training.getType(), false);
      FirestoreDataUtils.putLong(map, "privacy", training.getPrivacy(), false);
      FirestoreDataUtils.putLong(map, "version", training.getVersion(), false);
      FirestoreDataUtils.putBoolean(map, "isArchived", training.isArchived(), false);
      map.put("parentUUID", training.getParentUuid());

      ArrayList<Map<String, Object>> serieArray = new ArrayList<>();

      for (int j = 0; j < training.getSerieList().size(); j++) {
        Comment serie = (Comment) training.getSerieList().get(j);

        ArrayList<Map<String, Object>> segmentArray = new ArrayList<>();

        for (int i = 0; i < serie.getSegmentList().size(); i++) {
          GeoPoint2 segment = (GeoPoint2) serie.getSegmentList().get(i);
          HashMap<String, Object> segmentMap = new HashMap<>();
          segmentMap.put("uuid", segment.getUuid());
          FirestoreDataUtils.putDouble(segmentMap, "duration", segment.getDuration(), false);
          FirestoreDataUtils.putLong(segmentMap, "targetUnit", segment.getTargetUnit(), false);
          FirestoreDataUtils.putDouble(segmentMap, "targetValue", segment.getTargetValue(), false);
          segmentArray.add(segmentMap);
        }

        HashMap<String, Object> serieMap = new HashMap<>();
        serieMap.put("uuid", serie.getUuid());
        FirestoreDataUtils.putLong(serieMap, "repeat", serie.getRepeat(), false);
        FirestoreDataUtils.putList(serieMap, "segmentList", segmentArray, false);
        serieArray.add(serieMap);
      }
      FirestoreDataUtils.putList(map, "serieList", serieArray, false);

      final long size = FirestoreDataUtils.estimateDocumentSize(trainingDocument, map);
      FirestoreDataUtils.putLong(map, "estimatedDocSize", size, false);

      Task<Void> trainingUpload =
          trainingDocument
              .g(map, wf.t_2.d)
              .addOnSuccessListener(executor, new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                  writeCount += 1L;
                  sizeCount += size;
                  Realm realm = AppUtils.getCurrentUserRealm();
                  UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
                  RealmQuery query =
                      RealmQueryFactory.createQuery(
                          realm,
                          realm,
                          Post.class);
                  query.f("uuid", selectedUUID);
                  Post training1 = (Post) query.h();
                  try {
                    realm.a();
                    training1.setSync(true);
                    training1.setSyncId(syncId);
                    training1.setEstimatedDocSize(size);
                    Attachment attachment = new Attachment();
                    attachment.setType(2L);
                    attachment.setUuid(training1.getUuid());
                    attachment.setSyncId(syncId);
                    user.getPendingSyncList().add(attachment);
                    realm.i();
                  } catch (Exception e) {
                    AppLogger.logException(e);
                  } finally {
                    realm.close();
                  }
                }
              });
      pendingTasks.add(trainingUpload);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Returns null for a document without syncId or when an exception escapes; every field is
   * optional and read in its own try. serieList entries become Comment objects whose segmentList
   * entries become GeoPoint2 objects, copying only keys that are present.
   */
  public final Post parseTraining(DocumentSnapshot snapshot) {
    try {
      final Post training = new Post();
      training.setUuid(snapshot.getId());
      if (snapshot.b("syncId")) {
        training.setSyncId(snapshot.get("syncId", String.class));
        training.setSync(true);
      } else {
        // cancel if no syncId
        return null;
      }
      try {
        if (snapshot.b("isDeleted")) {
          training.setDeleted(snapshot.get("isDeleted", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("name")) {
          training.setName(snapshot.get("name", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("createdTimestamp")) {
          training.setCreatedTimestamp(snapshot.getLong("createdTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("editedTimestamp")) {
          training.setEditedTimestamp(snapshot.getLong("editedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("deletedTimestamp")) {
          training.setDeletedTimestamp(snapshot.getLong("deletedTimestamp"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("objective")) {
          training.setObjective(snapshot.getLong("objective"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("type")) {
          training.setType(snapshot.getLong("type"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("privacy")) {
          training.setPrivacy(snapshot.getLong("privacy"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("version")) {
          training.setVersion(snapshot.getLong("version"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("isArchived")) {
          training.setArchived(snapshot.get("isArchived", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("parentUUID")) {
          training.setParentUuid(snapshot.get("parentUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("serieList")) {
          List<Map<String, Object>> serieList =
              (List<Map<String, Object>>) snapshot.d("serieList");
          training.getSerieList().clear();
          if (serieList != null) {
            for (int j = 0; j < serieList.size(); j++) {
              Map<String, Object> v = serieList.get(j);
              Comment serie = new Comment();
              if (v.containsKey("uuid")) {
                serie.setUuid((String) v.get("uuid"));
              }
              if (v.containsKey("repeat")) {
                serie.setRepeat((Long) v.get("repeat"));
              }
              if (v.containsKey("segmentList")) {
                List<Map<String, Object>> segmentList =
                    (List<Map<String, Object>>) v.get("segmentList");
                if (segmentList != null) {
                  for (int i = 0; i < segmentList.size(); i++) {
                    Map<String, Object> m = segmentList.get(i);
                    GeoPoint2 segment = new GeoPoint2();
                    if (m.containsKey("uuid")) {
                      segment.setUuid((String) m.get("uuid"));
                    }
                    if (m.containsKey("duration")) {
                      segment.setDuration((Double) m.get("duration"));
                    }
                    if (m.containsKey("targetUnit")) {
                      segment.setTargetUnit((Long) m.get("targetUnit"));
                    }
                    if (m.containsKey("targetValue")) {
                      segment.setTargetValue((Double) m.get("targetValue"));
                    }
                    serie.getSegmentList().add(segment);
                  }
                }
              }
              training.getSerieList().add(serie);
            }
          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (snapshot.b("estimatedDocSize")) {
          training.setEstimatedDocSize(snapshot.getLong("estimatedDocSize"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      return training;
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return null;
  }

  /**
   * Starts a file upload to reference; its completion goes to UploadCallback on executor, together
   * with the photo, reference and the shared iterator of remaining photos.
   */
  public final void uploadPhotoFile(
      final RunActivity photo,
      StorageReference reference,
      Uri imageUri,
      final Iterator<RunActivity> iterator) {

    photo.getUuid();
    Application application = AppLogger.application;

    UploadTask uploadTask = reference.putFile(imageUri);
    Executor callbackExecutor = executor;
    UploadCallback callback = new UploadCallback(this, photo, reference, iterator);
    Objects.requireNonNull(callbackExecutor, "null reference");
    uploadTask.addOnCompleteListener(callbackExecutor, callback);
  }

  /**
   * Pushes every local change not yet synced, waits for all push Tasks, publishes their syncIds,
   * then starts the photo upload chain from the current Realm contents.
   */
  public final void syncPending() {
    try {
      // The profile goes up when it is marked unsynced or when the device token stored remotely no
      // longer matches.
      if (!user.isSync() || deviceTokenChanged) {
        pushUserProfile();
        if (isCancelled()) {
          return;
        }
      }

      // Selects records still missing the document write or the storage upload, through the isSync
      // and isCloudStorageSync conditions joined by p(); a record whose document is already
      // written reuses its syncId, so its blob is tagged with the same id.
      RealmQuery activityQuery = user.getActivities().q();
      activityQuery.c("isSync", Boolean.FALSE);
      activityQuery.p();
      activityQuery.c("isCloudStorageSync", Boolean.FALSE);
      RealmResults<SyncRecord> activities = activityQuery.findAll();

      for (SyncRecord mActivity : activities) {
        String syncId;
        if (mActivity.isSync()) {
          syncId = mActivity.getSyncId();
        } else {
          // A new random syncId is shared by the document write and the blob upload of the same
          // record in this pass.
          syncId = UUID.randomUUID().toString();
          writeActivityDocument(mActivity, syncId);
        }
        if (!mActivity.isCloudStorageSync()) {
          uploadActivityBlob(mActivity, syncId);
        }
        if (isCancelled()) {
          return;
        }
      }

      RealmQuery trainingQuery;
      trainingQuery = user.getTrainings().q();
      trainingQuery.c("isSync", Boolean.FALSE);
      RealmResults<Post> trainings = trainingQuery.findAll();

      for (Post training : trainings) {
        pushTraining(training);
        if (isCancelled()) {
          return;
        }
      }
      RealmQuery routeQuery;
      routeQuery = user.getRoutes().q();
      routeQuery.c("isSync", Boolean.FALSE);
      RealmResults<Album> routes = routeQuery.findAll();

      for (Album route : routes) {
        pushRoute(route);
        if (isCancelled()) {
          return;
        }
      }
      // whenAll completes once every pending Task has finished, failed ones included, and the
      // listener is an onComplete one, so the publish runs even if some pushes failed; only
      // successful pushes have queued Attachments.
      if (!pendingTasks.isEmpty()) {
        SystemClock.elapsedRealtime();
        Application application = AppLogger.application;
        Task<Void> task = Tasks.whenAll(pendingTasks);
        task.addOnCompleteListener(executor, new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> completedTask) {
            Realm realm = AppUtils.getCurrentUserRealm();
            UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
            // An empty pending list means no push has been recorded since the last publish, so
            // sync/master and masterSyncId are left as they are.
            if (user.getPendingSyncList().isEmpty()) {
              realm.close();
              return;
            }
            DocumentReference masterSync =
                userDocument.b("sync").o("master");
            HashMap<String, Object> masterSyncMap = new HashMap<>();
            HashMap<String, String> asm = new HashMap<>();
            HashMap<String, String> tsm = new HashMap<>();
            HashMap<String, String> rsm = new HashMap<>();
            HashMap<String, Object> sync = new HashMap<>();

            // Attachment types map to targets: 1 into asm, 2 into tsm, 3 into rsm, 4 the profile
            // syncId on the users document. Example: [(1,a1,s1),(2,t1,s2),(4,u,s3)] writes
            // {asm:{a1:s1}, tsm:{t1:s2}} to sync/master and {syncId:s3, masterSyncId:<new>} to
            // users; a later entry with the same uuid and type overwrites an earlier one.
            for (Attachment pendingSync : (RealmList<Attachment>) user.getPendingSyncList()) {
              if (pendingSync.getType() == 1) {
                asm.put(pendingSync.getUuid(), pendingSync.getSyncId());
              } else if (pendingSync.getType() == 2) {
                tsm.put(pendingSync.getUuid(), pendingSync.getSyncId());
              } else if (pendingSync.getType() == 3) {
                rsm.put(pendingSync.getUuid(), pendingSync.getSyncId());
              } else if (pendingSync.getType() == 4) {
                sync.put("syncId", pendingSync.getSyncId());
              }
            }
            realm.close();
            if (!asm.isEmpty()) {
              masterSyncMap.put("asm", asm);
            }
            if (!tsm.isEmpty()) {
              masterSyncMap.put("tsm", tsm);
            }
            if (!rsm.isEmpty()) {
              masterSyncMap.put("rsm", rsm);
            }
            // The new masterSyncId is what doInBackground on later runs compares with the stored
            // one; it is also kept in this task's field, which downloadChanges stores locally.
            masterSyncId = UUID.randomUUID().toString();

            WriteBatch batch = firestore.batch();
            sync.put("masterSyncId", masterSyncId);
            batch.b(userDocument, sync, wf.t_2.d);
            batch.b(masterSync, masterSyncMap, wf.t_2.d);

            // The commit result goes to ClearLocalCallback on executor.
            batch
                .a()
                .addOnCompleteListener(executor, new ClearLocalCallback(SyncTask.this));
          }
        });

        // The background thread blocks until every push has finished; the master publish started
        // by the listener is not awaited here.
        try {
          Tasks.await(task);
        } catch (ExecutionException executionException) {
          AppLogger.logException(executionException);
        } catch (InterruptedException ignore) {
          ignore.printStackTrace();
        }
        if (isCancelled()) {
          return;
        }
        SystemClock.elapsedRealtime();
        task.isSuccessful();
        application = AppLogger.application;
      }

      // Photo queue: unsynced RunActivity rows sorted by type, so type 1 (the profile picture
      // path) comes before type 2 (activity pictures). A photo tied to an activity joins only when
      // that activity exists locally; a photo with no activity uuid always joins.
      realm.d();
      RealmQuery ph = new RealmQuery<>(realm, RunActivity.class);
      ph.c("isSync", Boolean.FALSE);
      ph.sort("type", io.realm.Sort.ASCENDING);
      RealmResults<RunActivity> queueMedia = ph.findAll();

      ArrayList<RunActivity> queue = new ArrayList<>();

      for (RunActivity mm : queueMedia) {
        if (mm.getActivityUuid() != null) {
          realm.d();
          RealmQuery checkExist = new RealmQuery<>(realm, SyncRecord.class);
          checkExist.f("uuid", mm.getActivityUuid());
          SyncRecord realmActivityRecord = (SyncRecord) checkExist.h();
          if (realmActivityRecord != null) {
            queue.add((RunActivity) realm.I(mm));
          }
        } else {
          queue.add((RunActivity) realm.I(mm));
        }
      }
      // Uploads run one at a time: only the first photo is started here, and the same iterator
      // travels on through the callbacks.
      Iterator<RunActivity> iterator = queue.iterator();
      if (iterator.hasNext()) {
        uploadNextPhoto(iterator, iterator.next());
      }
    } catch (Exception e) {
      e.printStackTrace();
      AppLogger.logException(e);
    }
  }

  /**
   * Handles one photo and always returns true. Deleted type-2 photos are removed from Storage;
   * live photos are uploaded when their local file exists; a skipped photo recurses straight to
   * the next one, so a run of k skipped photos nests k calls.
   */
  public final boolean uploadNextPhoto(Iterator<RunActivity> iterator, RunActivity photo) {

    if (!photo.isDeleted()) {

      // Without a local path or file, nothing is started for this photo and the next one in the
      // iterator is started instead.
      if (photo.getLocalPath() == null) {
        if (iterator.hasNext()) {
          uploadNextPhoto(iterator, iterator.next());
        }
        return true;
      }

      // A photo whose file no longer exists is skipped the same way and keeps isSync false, so it
      // is queued again on the next pass.
      File imageFile = new File(photo.getLocalPath());
      if (!imageFile.exists()) {
        photo.getLocalPath();
        Application application = AppLogger.application;
        if (iterator.hasNext()) {
          uploadNextPhoto(iterator, iterator.next());
        }
        return true;
      }

      StorageReference storageReference =
          FirebaseStorage.getInstance()
              .e();
      // Type 1 goes to the fixed public profile_picture.jpg path under users/<f()>, replacing
      // whatever was stored there, with no authorization call; live photos of any type other than
      // 1 or 2 start nothing.
      if (photo.getType() == 1) {
        StorageReference profilePictureReference =
            storageReference
                .b("users")
                .b(firebaseUser.f())
                .b("public")
                .b("profile")
                .b("profile_picture.jpg");
        Uri imageUri = Uri.fromFile(imageFile);
        uploadPhotoFile(photo, profilePictureReference, imageUri, iterator);
      } else if (photo.getType() == 2) {
        // Type 2 goes to private/activities/<uuid>.jpg, but first the callable function
        // getUploadAuthorization, in the region from cf_main_region, receives the file name, byte
        // size and push flag; UploadAuthCallback on executor receives the result along with
        // everything needed to start the upload.
        String fileName = photo.getUuid() + ".jpg";
        StorageReference activityPictureReference =
            storageReference
                .b("users")
                .b(firebaseUser.f())
                .b("private")
                .b("activities")
                .b(fileName);
        final Uri imageUri = Uri.fromFile(imageFile);

        File file = new File(photo.getLocalPath());
        final String getUploadPermitFunction = "getUploadAuthorization";
        final String uploadPath = photo.getUuid() + ".jpg";
        final long fileSize = file.length();

        FirebaseFunctions cloudFunction =
            FirebaseFunctions.getInstance(context.getString(R.string.cf_main_region));
        HashMap data = new HashMap();
        data.put("fileName", uploadPath);
        data.put("fileSize", fileSize);
        data.put("push", Boolean.TRUE);
        Application application = AppLogger.application;

        FunctionCalls.call(cloudFunction,
            getUploadPermitFunction,
            data,
            new HttpsCallableOptions.Builder().build(),
            FunctionCallOptions.create(
                cloudFunction,
                5,
                Tasks.forResult(null)))

            .addOnCompleteListener(
                executor,
                new UploadAuthCallback(
                    this, uploadPath, photo, activityPictureReference, imageUri, iterator));
      }

    } else {
      // Deleted type-2 photos have their Storage object removed; the delete result is passed
      // through a TaskCompletionSource to DeleteImageCallback, which is added without an executor
      // and so runs on the main thread. Deleted photos of other types start nothing.
      if (photo.getType() == 2) {
        StorageReference storageReference =
            FirebaseStorage.getInstance()
                .e();
        String fileName = photo.getUuid() + ".jpg";
        StorageReference activityPictureReference =
            storageReference
                .b("users")
                .b(firebaseUser.f())
                .b("private")
                .b("activities")
                .b(fileName);
        TaskCompletionSource completionSource = new TaskCompletionSource<>();
        activityPictureReference.delete().addOnCompleteListener(deleted -> {
          if (deleted.isSuccessful()) {
            completionSource.setResult(null);
          } else {
            completionSource.setException(deleted.getException());
          }
        });


        completionSource.getTask().addOnCompleteListener(new DeleteImageCallback(this, photo, iterator));
      }
    }
    return true;
  }

  /**
   * Writes the profile in one batch to users and usersPublic with a fresh syncId, both with
   * SetOptions.merge so remote fields absent from the maps stay. The users map holds what
   * syncUserProfile and applySettings read back; the public map holds only the display name, its
   * lowercase copy and the picture URL.
   */
  public final void pushUserProfile() {
    try {
      final String syncId = UUID.randomUUID().toString();
      UserSettings settings = user.getPreference();
      HashMap<String, Object> publicMap = new HashMap<>();
      publicMap.put("displayName", user.getDisplayName());
      // displayNameLC uses toLowerCase with the default locale; a null name writes null for both
      // keys.
      if (user.getDisplayName() != null) {
        publicMap.put("displayNameLC", user.getDisplayName().toLowerCase());
      } else {
        publicMap.put("displayNameLC", null);
      }
      String profilePictureUrl = user.getProfilePicture().getUrl();
      // With no local picture URL the value of firebaseUser.O() is used when it exists; both
      // documents receive the same URL.
      if (profilePictureUrl == null && firebaseUser.O() != null) {
        profilePictureUrl = firebaseUser.O().toString();
      }
      publicMap.put("profilePictureURL", profilePictureUrl);

      HashMap<String, Object> userMap = new HashMap<>();
      userMap.put("displayName", user.getDisplayName());
      if (user.getDisplayName() != null) {
        userMap.put("displayNameLC", user.getDisplayName().toLowerCase());
      } else {
        userMap.put("displayNameLC", null);
      }
      userMap.put("profilePictureURL", profilePictureUrl);
      userMap.put("syncId", syncId);

      ArrayList<Map<String, Object>> shoesArray = new ArrayList<>();
      for (int i = 0; i < user.getShoesList().size(); i++) {
        Profile shoe = (Profile) user.getShoesList().get(i);
        HashMap<String, Object> shoeMap = new HashMap<>();
        shoeMap.put("uuid", shoe.getUuid());
        FirestoreDataUtils.putBoolean(shoeMap, "isDeleted", shoe.isDeleted(), false);
        shoeMap.put("name", shoe.getName());
        FirestoreDataUtils.putLong(shoeMap, "userCreatedTimestamp", shoe.getUserCreatedTimestamp(), false);
        FirestoreDataUtils.putLong(shoeMap, "createdTimestamp", shoe.getCreatedTimestamp(), false);
        FirestoreDataUtils.putLong(shoeMap, "editedTimestamp", shoe.getEditedTimestamp(), false);
        FirestoreDataUtils.putLong(shoeMap, "deletedTimestamp", shoe.getDeletedTimestamp(), false);
        FirestoreDataUtils.putDouble(shoeMap, "distanceLifespan", shoe.getDistanceLifespan(), false);
        FirestoreDataUtils.putDouble(shoeMap, "initialDistance", shoe.getInitialDistance(), false);
        shoesArray.add(shoeMap);
      }
      FirestoreDataUtils.putList(userMap, "shoesList", shoesArray, false);

      ArrayList<Map<String, Object>> massArray = new ArrayList<>();
      for (int i = 0; i < user.getMassList().size(); i++) {
        Checkpoint massEntry = (Checkpoint) user.getMassList().get(i);
        HashMap<String, Object> massMap = new HashMap<>();
        FirestoreDataUtils.putDouble(massMap, "mass", massEntry.getMass(), false);
        FirestoreDataUtils.putLong(massMap, "ts", massEntry.getTimestamp(), false);
        massArray.add(massMap);
      }
      FirestoreDataUtils.putList(userMap, "massList", massArray, false);

      userMap.put("countryCode", user.getCountryCode());
      FirestoreDataUtils.putDouble(userMap, "height", user.getHeight(), false);
      FirestoreDataUtils.putLong(userMap, "gender", user.getGender(), false);
      FirestoreDataUtils.putLong(userMap, "birthdate", user.getBirthdate(), false);
      userMap.put("facebookId", user.getFacebookId());
      userMap.put("approxLocation", new com.google.firebase.firestore.GeoPoint(user.getLatitude(), user.getLongitude()));

      // Device details go into devicesMap keyed by deviceId only when a device id exists; merge
      // keeps other devices' entries. The fcmToken written here is what doInBackground compares on
      // later runs.
      if (appSettings.getDeviceId() != null) {
        HashMap<String, Object> devicesMap = new HashMap<>();
        HashMap<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("fcmToken", appSettings.getFcmToken());
        deviceMap.put("versionName", "0.0.59");
        deviceMap.put("versionCode", 59);
        deviceMap.put("osType", "android");
        deviceMap.put("osVersion", Build.VERSION.RELEASE);
        deviceMap.put("manufacturer", Build.MANUFACTURER);
        deviceMap.put("brand", Build.BRAND);
        deviceMap.put("model", Build.MODEL);
        deviceMap.put("locale", Locale.getDefault().toString());
        deviceMap.put("lastSyncTimestamp", wf.j_2.b);
        devicesMap.put(appSettings.getDeviceId(), deviceMap);
        userMap.put("devicesMap", devicesMap);
      }

      // Preference keys match the preference.* paths applySettings reads; audioCues is always
      // written as a list.
      HashMap<String, Object> preferenceMap = new HashMap<>();
      preferenceMap.put("heartRateDeviceAddress", settings.getHeartRateDeviceAddress());
      FirestoreDataUtils.putLong(preferenceMap, "hrThreshold", settings.getHrThreshold(), false);
      FirestoreDataUtils.putDouble(preferenceMap, "speedThreshold", settings.getSpeedThreshold(), false);
      FirestoreDataUtils.putLong(preferenceMap, "unitDistance", settings.getUnitDistance(), false);
      FirestoreDataUtils.putLong(preferenceMap, "unitMass", settings.getUnitMass(), false);
      FirestoreDataUtils.putLong(preferenceMap, "unitSpeed", settings.getUnitSpeed(), false);
      FirestoreDataUtils.putLong(preferenceMap, "unitHeight", settings.getUnitHeight(), false);
      FirestoreDataUtils.putLong(preferenceMap, "unitTemperature", settings.getUnitTemperature(), false);
      FirestoreDataUtils.putList(preferenceMap, "audioCues", settings.getAudioCues(), false);
      FirestoreDataUtils.putDouble(preferenceMap, "distanceTrigger", settings.getDistanceTrigger(), false);
      FirestoreDataUtils.putLong(preferenceMap, "timeTrigger", settings.getTimeTrigger(), false);
      FirestoreDataUtils.putLong(preferenceMap, "activityType", settings.getActivityType(), false);
      FirestoreDataUtils.putBoolean(preferenceMap, "isStopwatch", settings.isStopwatch(), false);
      preferenceMap.put("routeUUID", settings.getRouteUuid());
      preferenceMap.put("shoesUUID", settings.getShoesUuid());
      preferenceMap.put("ghostActivityUUID", settings.getGhostActivityUuid());
      FirestoreDataUtils.putLong(preferenceMap, "ghostModeLOD", settings.getGhostModeLod(), false);
      FirestoreDataUtils.putDouble(
          preferenceMap, "ghostModeDistanceThreshold", settings.getGhostModeDistanceThreshold(), false);
      FirestoreDataUtils.putLong(preferenceMap, "trainingModeLOD", settings.getTrainingModeLod(), false);
      preferenceMap.put("trainingUUID", settings.getTrainingUuid());
      FirestoreDataUtils.putList(preferenceMap, "pnList", settings.getPnList(), false);
      FirestoreDataUtils.putLong(preferenceMap, "pActivities", settings.getPActivities(), false);
      FirestoreDataUtils.putLong(preferenceMap, "pActivitiesMap", settings.getPActivitiesMap(), false);
      FirestoreDataUtils.putLong(preferenceMap, "pTrainings", settings.getPTrainings(), false);
      FirestoreDataUtils.putLong(preferenceMap, "pRoutes", settings.getPRoutes(), false);
      FirestoreDataUtils.putBoolean(preferenceMap, "isDataSaverEnabled", settings.isDataSaverEnabled(), false);
      FirestoreDataUtils.putBoolean(
          preferenceMap, "isTrainingAutoStopActivity", settings.isTrainingAutoStopActivity(), false);
      FirestoreDataUtils.putBoolean(
          preferenceMap, "isRouteAutoStopActivity", settings.isRouteAutoStopActivity(), false);
      FirestoreDataUtils.putBoolean(preferenceMap, "isAutoPause", settings.isAutoPause(), false);
      FirestoreDataUtils.putLong(preferenceMap, "countdownTimer", settings.getCountdownTimer(), false);
      FirestoreDataUtils.putLong(preferenceMap, "warmupTimer", settings.getWarmupTimer(), false);
      FirestoreDataUtils.putLong(preferenceMap, "cooldownTimer", settings.getCooldownTimer(), false);
      userMap.put("preference", preferenceMap);

      // The size counts both documents but is stored only on the users document, and it is
      // computed before estimatedDocSize is added.
      final long size =
          FirestoreDataUtils.estimateDocumentSize(userDocument, userMap)
              + FirestoreDataUtils.estimateDocumentSize(publicUserDocument, publicMap);
      FirestoreDataUtils.putLong(userMap, "estimatedDocSize", size, false);
      WriteBatch batch = firestore.batch();
      SetOptions mergeOption = SetOptions.merge();
      batch.b(userDocument, userMap, mergeOption);
      batch.b(publicUserDocument, publicMap, mergeOption);
      Task<Void> profileUpload = batch.commit();
      profileUpload.addOnSuccessListener(executor, new OnSuccessListener() {
        // Counts two writes. Unlike the other callbacks it opens the Realm with
        // getUserRealm(firebaseUser), then marks the profile synced and queues a type-4 Attachment
        // keyed by the user id.
        @Override
        public void onSuccess(Object result) {
          writeCount += 2L;
          sizeCount += size;
          Realm realm = AppUtils.getUserRealm(SyncTask.this.firebaseUser);
          UserProfile user = AppUtils.findUserProfile(SyncTask.this.firebaseUser, realm);
          try {
            realm.a();
            user.setSync(true);
            user.setSyncId(syncId);
            user.setEstimatedDocSize(size);
            Attachment attachment = new Attachment();
            attachment.setType(4L);
            attachment.setUuid(user.getUserId());
            attachment.setSyncId(syncId);
            user.getPendingSyncList().add(attachment);
            realm.i();
          } catch (Exception e) {
            AppLogger.logException(e);
          } finally {
            realm.close();
          }
        }
      });
      pendingTasks.add(profileUpload);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Writes usage estimates to the users document and a summary to usersPublic in one batch, then
   * zeroes the feed read count. All six counters are zeroed before the commit is awaited, so its
   * result does not bring them back.
   */
  public final void updateSyncStats() {
    try {
      HashMap<String, Object> summaryMap = new HashMap<>();
      HashMap<String, Object> statsMap = new HashMap<>();

      // trainingCount counts trainings that are not deleted, not plan trainings and not archived.
      RealmQuery trainings = user.getTrainings().q();
      trainings.c("isDeleted", Boolean.FALSE);
      trainings.and();
      trainings.c("isPlanTraining", Boolean.FALSE);
      trainings.and();
      trainings.c("isArchived", Boolean.FALSE);

      summaryMap.put("trainingCount", trainings.g().size());

      // activityResults holds non-deleted, non-temporary activities sorted by startTimestamp
      // ascending, so last() further down is the latest start; activitiesDistance comes from
      // h("finalDistance") on these results.
      RealmQuery activities = user.getActivities().q();
      activities.c("isDeleted", Boolean.FALSE);
      activities.c("isTemporarySave", Boolean.FALSE);
      activities.and();
      activities.sort("startTimestamp", io.realm.Sort.ASCENDING);

      RealmResults activityResults = activities.findAll();
      summaryMap.put("activityCount", activityResults.size());
      summaryMap.put("activitiesDistance", activityResults.h("finalDistance").doubleValue());

      long startOfWeek = AppUtils.startOfWeekMillis(0);
      long endOfWeek = AppUtils.endOfWeekMillis(0);

      // The weekly query narrows activityResults with a(...) on startTimestamp and the current
      // week's bounds from AppUtils.
      RealmQuery weeklyQuery = activityResults.r();
      weeklyQuery.a("startTimestamp", startOfWeek, endOfWeek);

      RealmResults<SyncRecord> weeklyActivities = weeklyQuery.findAll();

      HashMap<String, Double> weeklyDistanceMap = new HashMap<>();

      // Weekly distances are summed per activity type key: type 1 activities of 5.0 and 3.5 plus a
      // type 2 of 10.0 give {"1": 8.5, "2": 10.0}.
      for (SyncRecord a : weeklyActivities) {
        if (!weeklyDistanceMap.containsKey(String.valueOf(a.getActivityType()))) {
          weeklyDistanceMap.put(String.valueOf(a.getActivityType()), a.getDistance());
        } else {
          double d = weeklyDistanceMap.get(String.valueOf(a.getActivityType()));
          weeklyDistanceMap.put(String.valueOf(a.getActivityType()), d + a.getDistance());
        }
      }
      summaryMap.put("weeklyDistanceMap", weeklyDistanceMap);

      summaryMap.put("weeklyDistanceTimestamp", startOfWeek);

      if (!activityResults.isEmpty()) {
        SyncRecord latestActivity = (SyncRecord) activityResults.last();
        summaryMap.put(
            "lastActivityTimestamp",
            latestActivity.getStartTimestamp());
      }

      // This stats batch counts as one write before the totals are built.
      long writes = writeCount += 1L;

      // Totals join this run with counts left by cancelled runs: 12 reads now plus 30 carried
      // gives 42.
      long estimatedSyncReadCount = readCount + totalReadCount;
      long estimatedSyncWriteCount = writes + totalWriteCount;
      long estimatedSyncNetworkSizeUsage = sizeCount + totalSizeCount;

      // The database size sums the profile's own estimate and the o("estimatedDocSize") values of
      // activities, trainings and routes.
      long estimatedSyncDBSize =
          (user.getEstimatedDocSize())
              + user.getActivities().o("estimatedDocSize").longValue()
              + user.getTrainings().o("estimatedDocSize").longValue()
              + user.getRoutes().o("estimatedDocSize").longValue();

      statsMap.put(
          "estimatedSyncReadCount", wf.j_2.b(estimatedSyncReadCount));
      statsMap.put(
          "estimatedSyncWriteCount", wf.j_2.b(estimatedSyncWriteCount));
      statsMap.put("estimatedSyncDBSize", estimatedSyncDBSize);

      statsMap.put(
          "estimatedSyncNetworkSizeUsage",
          wf.j_2.b(estimatedSyncNetworkSizeUsage));
      statsMap.put(
          "estimatedFeedReadCount", wf.j_2.b(user.getFeedReadCount()));
      readCount = 0L;
      writeCount = 0L;
      sizeCount = 0L;
      totalReadCount = 0L;
      totalWriteCount = 0L;
      totalSizeCount = 0L;

      WriteBatch batch = firestore.batch();
      batch.b(userDocument, statsMap, wf.t_2.d);
      batch.b(publicUserDocument, summaryMap, wf.t_2.d);
      Task<Void> commitBatch = batch.commit();

      try {
        Tasks.await(commitBatch);
      } catch (ExecutionException executionException) {
        AppLogger.logException(executionException);
      } catch (InterruptedException ignore) {
        ignore.printStackTrace();
      }
      if (isCancelled()) {
        return;
      }

      if (!commitBatch.isSuccessful()) {
        FirestoreDataUtils.logTaskFailure(commitBatch, "updateAfterSync failed", TAG);
      }
      // The feed read count is zeroed after the commit whatever its result; only a cancel during
      // the await skips it.
      realm.a();
      user.setFeedReadCount(0L);
      realm.i();
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Copies preference.* values from the users snapshot into settings, each in its own try so a
   * wrong type skips only that setting, and missing keys keep their local values. It is reached
   * from syncUserProfile, between the realm.a() and realm.i() calls in downloadChanges.
   */
  public final void applySettings(DocumentSnapshot documentSnapshot, UserSettings settings) {
    try {
      try {
        if (documentSnapshot.b("preference.heartRateDeviceAddress")) {
          settings.setHeartRateDeviceAddress(
              documentSnapshot.n("preference.heartRateDeviceAddress", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }

      try {
        if (documentSnapshot.b("preference.speedThreshold")) {
          settings.setSpeedThreshold(documentSnapshot.h("preference.speedThreshold"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.hrThreshold")) {
          settings.setHrThreshold(documentSnapshot.k("preference.hrThreshold"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.unitDistance")) {
          settings.setUnitDistance(documentSnapshot.k("preference.unitDistance"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.unitMass")) {
          settings.setUnitMass(documentSnapshot.k("preference.unitMass"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.unitSpeed")) {
          settings.setUnitSpeed(documentSnapshot.k("preference.unitSpeed"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.unitHeight")) {
          settings.setUnitHeight(documentSnapshot.k("preference.unitHeight"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.unitTemperature")) {
          settings.setUnitTemperature(documentSnapshot.k("preference.unitTemperature"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        // audioCues accepts two stored forms: a list of Longs copied as is, or one Long expanded
        // by FirestoreDataUtils.bitmaskToIds; any other type leaves the setting unchanged.
        if (documentSnapshot.b("preference.audioCues")) {
          Object obj = documentSnapshot.d("preference.audioCues");
          if ((obj instanceof List)) {
            List<Long> keysList = (List<Long>) documentSnapshot.d("preference.audioCues");
            RealmList<Long> audioCueList = new RealmList<>();
            if (keysList != null) {
              for (Long l : keysList) {
                audioCueList.add(l);
              }
            }
            settings.setAudioCues(audioCueList);
          } else if ((documentSnapshot.d("preference.audioCues") instanceof Long)) {
            settings.setAudioCues(
                FirestoreDataUtils.bitmaskToIds(
                    documentSnapshot.k("preference.audioCues")));

          }
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.distanceTrigger")) {
          settings.setDistanceTrigger(
              documentSnapshot.h("preference.distanceTrigger"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.timeTrigger")) {
          settings.setTimeTrigger(documentSnapshot.k("preference.timeTrigger"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.activityType")) {
          settings.setActivityType(documentSnapshot.k("preference.activityType"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.isStopwatch")) {
          settings.setStopwatch(documentSnapshot.n("preference.isStopwatch", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.routeUUID")) {
          settings.setRouteUuid(
              documentSnapshot.n("preference.routeUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.shoesUUID")) {
          settings.setShoesUuid(
              documentSnapshot.n("preference.shoesUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.ghostActivityUUID")) {
          settings.setGhostActivityUuid(
              documentSnapshot.n("preference.ghostActivityUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.ghostModeLOD")) {
          settings.setGhostModeLod(documentSnapshot.k("preference.ghostModeLOD"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.ghostModeDistanceThreshold")) {
          settings.setGhostModeDistanceThreshold(
              documentSnapshot
                  .h("preference.ghostModeDistanceThreshold"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.trainingModeLOD")) {
          settings.setTrainingModeLod(documentSnapshot.k("preference.trainingModeLOD"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.trainingUUID")) {
          settings.setTrainingUuid(
              documentSnapshot.n("preference.trainingUUID", String.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        // A null pnList value becomes an empty list, while a missing key leaves the local list
        // untouched.
        if (documentSnapshot.b("preference.pnList")) {
          List<Long> pnList = (List<Long>) documentSnapshot.d("preference.pnList");
          RealmList<Long> pnLongList = new RealmList<>();
          if (pnList != null) {
            for (Long l : pnList) {
              pnLongList.add(l);
            }
          }
          settings.setPnList(pnLongList);
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.pActivities")) {
          settings.setPActivities(documentSnapshot.k("preference.pActivities"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.pActivitiesMap")) {
          settings.setPActivitiesMap(
              documentSnapshot.k("preference.pActivitiesMap"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.pTrainings")) {
          settings.setPTrainings(documentSnapshot.k("preference.pTrainings"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.pRoutes")) {
          settings.setPRoutes(documentSnapshot.k("preference.pRoutes"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.isDataSaverEnabled")) {
          settings.setDataSaverEnabled(
              documentSnapshot
                  .n("preference.isDataSaverEnabled", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.isTrainingAutoStopActivity")) {
          settings.setTrainingAutoStopActivity(
              documentSnapshot
                  .n("preference.isTrainingAutoStopActivity", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.isRouteAutoStopActivity")) {
          settings.setRouteAutoStopActivity(
              documentSnapshot
                  .n("preference.isRouteAutoStopActivity", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.isAutoPause")) {
          settings.setAutoPause(
              documentSnapshot.n("preference.isAutoPause", Boolean.class));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.countdownTimer")) {
          settings.setCountdownTimer(documentSnapshot.k("preference.countdownTimer"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.warmupTimer")) {
          settings.setWarmupTimer(documentSnapshot.k("preference.warmupTimer"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      try {
        if (documentSnapshot.b("preference.cooldownTimer")) {
          settings.setCooldownTimer(documentSnapshot.k("preference.cooldownTimer"));
        }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

}
