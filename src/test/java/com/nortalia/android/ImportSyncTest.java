/*
 * Runs the import and sync paths end to end under Robolectric, with work handed to the job
 * scheduler kept in SignInUpTest.WorkKeepingJobScheduler.WORK and run by hand. Import tests build
 * a zip in memory from a CSV and GPX entries, walk the settings screens to the import screen and
 * answer its document picker with a content URI that serves that zip. They then run
 * ImportActivitiesJobIntentService.onHandleWork on its own thread before checking the user's Realm
 * records. Sync tests save an activity, schedule a sync, run SyncJobService through
 * SignInUpTest.runJob and read the Firestore documents and stored files it leaves.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.nortalia.android.broadcastreceiver.NotificationBroadcastReceiver;
import com.nortalia.android.services.CopySharedFriendActivityJobIntentService;
import com.google.firebase.storage.FirebaseStorage;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.ImportActivitiesActivity;
import com.nortalia.android.activities.SettingsPreferenceActivity;
import com.nortalia.android.fragments.settings.ImportPreferenceFragment;
import com.nortalia.android.services.ImportActivitiesJobIntentService;
import com.nortalia.android.services.SyncJobService;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.activitysummary.SummaryMapFragment;
import app.util2.AppUtils;
import app.util2.SyncJobScheduler;
import io.realm.Realm;

/** Import of activities from a zip, and the sync jobs, each run as the system runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInUpTest.WorkKeepingJobScheduler.class)
public class ImportSyncTest {

    /**
     * The application context, used for resources, the content resolver and the job scheduler
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearWork() {
        // Both pickAndImport and the friend-copy test run WORK.get(0), so work left over from an
        // earlier test would be run in place of this test's own.
        SignInUpTest.WorkKeepingJobScheduler.WORK.clear();
    }

    /** The auth stand-in lives as long as the process: later test classes start signed out. */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that work posted from job threads or
        // Firebase callbacks reaches the screens and records before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a GPX track with one point per time string. Point i gets latitude "48.85" followed by
     * the digit i, longitude "2.35" followed by i, and elevation 30 + i. For example, i = 2 gives
     * 48.852, 2.352 at 32. The index is appended as text, so i = 10 would give 48.8510.
     */
    private static String gpx(String... times) {
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            points.append("<trkpt lat=\"48.85").append(i).append("\" lon=\"2.35").append(i).append("\">")
                    .append("<ele>").append(30 + i).append("</ele><time>").append(times[i]).append("</time></trkpt>");
        }
        return "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Run</name><trkseg>"
                + points + "</trkseg></trk></gpx>";
    }

    /** A Runkeeper export: cardioActivities.csv naming one GPX entry per activity. */
    private static byte[] runkeeperZip(String secondGpx) throws IOException {
        // Header columns in order; each data row fills them, with the GPX entry name last. That
        // name must match a zip entry for the row's track to be found.
        String header = "Activity Id,Date,Type,Route Name,Distance (km),Duration,Average Pace,Average Speed (km/h),"
                + "Calories Burned,Climb (m),Average Heart Rate (bpm),Friend's Tagged,Notes,GPX File\n";
        // Two rows: a1 is 5.20 km in 30:00 and a2 is 2.00 km in 1:00:05. The trailing empty line
        // must not become a third activity, since the tests expect a count of 2.
        String csv = header
                + "a1,2024-05-01 07:00:00,Running,,5.20,30:00,5:46,10.4,300,20,,,,2024-05-01-070000.gpx\n"
                + "a2,2024-05-03 18:30:00,Walking,,2.00,1:00:05,30:02,2.0,100,5,,,,2024-05-03-183000.gpx\n"
                + "\n"; // a blank last line, as spreadsheets leave it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before toByteArray, which writes the archive's
        // central directory. Bytes taken inside the block would not form a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("cardioActivities.csv"));
            zip.write(csv.getBytes(StandardCharsets.UTF_8));
            // The first track has three points 5 seconds apart. The second entry's content comes
            // from the caller, so a test can break just that activity.
            zip.putNextEntry(new ZipEntry("2024-05-01-070000.gpx"));
            zip.write(gpx("2024-05-01T07:00:00Z", "2024-05-01T07:00:05Z", "2024-05-01T07:00:10Z")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("2024-05-03-183000.gpx"));
            zip.write(secondGpx.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** From the settings' import screen to the import screen of the first source, Runkeeper. */
    private ImportActivitiesActivity openImportScreen() {
        // Walks the real settings path: first the root preference whose fragment is
        // ImportPreferenceFragment, then the import source preference. That second click must
        // start ImportActivitiesActivity, and its started intent is used to build the screen.
        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        idle();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_settings_preference);
        preferenceNamed(root.getPreferenceScreen(), ImportPreferenceFragment.class.getName()).performClick();
        idle();
        Fragment imports = settings.getSupportFragmentManager().findFragmentById(R.id.fl_settings_preference);
        assertTrue(imports instanceof ImportPreferenceFragment);
        ((PreferenceFragmentCompat) imports).findPreference(context.getString(R.string.preference_key_import_runkeeper)).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImportActivitiesActivity.class.getName(), intent.getComponent().getClassName());
        ImportActivitiesActivity screen = Robolectric.buildActivity(ImportActivitiesActivity.class, intent).setup().get();
        idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    /**
     * Depth-first search of the group and its nested groups for the first preference whose
     * fragment class name equals the argument. It returns null when none matches, in which case
     * the caller's performClick throws a NullPointerException.
     */
    private static Preference preferenceNamed(PreferenceGroup group, String fragment) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (fragment.equals(preference.getFragment())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference inner = preferenceNamed((PreferenceGroup) preference, fragment);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Picks the zip in the document picker that the import button opens, then runs the enqueued job. */
    private void pickAndImport(ImportActivitiesActivity screen, byte[] zip) throws Exception {
        // The import button must open an OPEN_DOCUMENT picker. The returned URI is registered on
        // the content resolver shadow, and the supplier builds a new stream over the zip bytes on
        // each open.
        screen.importButton.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aexport.zip");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(zip));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Returning the URI must disable the button and leave exactly one work item for the
        // import.
        assertFalse(screen.importButton.isEnabled());
        assertEquals(1, SignInUpTest.WorkKeepingJobScheduler.WORK.size());
        // The job's onHandleWork runs on a separate thread that is joined, so the whole import has
        // finished before idle runs what it posted to the main looper.
        ImportActivitiesJobIntentService job = Robolectric.buildService(ImportActivitiesJobIntentService.class).create().get();
        Thread worker = new Thread(() -> job.onHandleWork(SignInUpTest.WorkKeepingJobScheduler.WORK.get(0).getIntent()));
        worker.start();
        worker.join();
        idle();
    }

    private static SyncRecord imported(UserProfile profile, String importId) {
        // Finds the profile's activity whose importId is the CSV's Activity Id, or null when that
        // row was not imported.
        return profile.getActivities().where().equalTo("importId", importId).findFirst();
    }

    @Test
    public void importedZipActivitiesShowInTheUsersActivities() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        ImportActivitiesActivity screen = openImportScreen();
        pickAndImport(screen, runkeeperZip(gpx("2024-05-03T18:30:00Z", "2024-05-03T18:30:07Z")));

        // Progress reaches 100, and the toast reports 2 imported activities, one per CSV row.
        assertEquals(100, screen.progressBar.getProgress());
        assertEquals(context.getResources().getString(R.string.g_activity_imported, 2), ShadowToast.getTextOfLatestToast());
        SyncRecord run = imported(profile, "a1");
        // The CSV's 5.20 km becomes 5200.0 metres, and 30:00 becomes 30 × 60 × 1000 = 1,800,000
        // ms.
        assertEquals(5200.0, run.getDistance(), 0.001);
        assertEquals(30 * 60 * 1000L, run.getDuration());
        // Each GPX point is a point of the activity's track.
        List<Viewport> track = run.getSessions().get(0).getPoints();
        assertEquals(3, track.size());
        assertEquals(48.850, track.get(0).getLatitude(), 1e-9);
        assertEquals(2.352, track.get(2).getLongitude(), 1e-9);
        assertEquals(32.0, track.get(2).getElevation(), 1e-9);
        // Time offsets count from the first point: 07:00:10 minus 07:00:00 is 10 s, which is 10000
        // ms.
        assertEquals(10000L, track.get(2).getTimeOffset());
        SyncRecord walk = imported(profile, "a2");
        // 1:00:05 is read as hours, minutes and seconds: 3605 s = 3,605,000 ms. Imported
        // activities start out unsynced.
        assertEquals(3605000L, walk.getDuration());
        assertFalse(walk.isSynced());
        // The second track's point i = 1 has longitude 2.351.
        assertEquals(2.351, walk.getSessions().get(0).getPoints().get(1).getLongitude(), 1e-9);
        // The summary's map tab draws the track.
        FitnessActivitySummaryActivity summary = ActivitySummaryTest.openSummary(run.getUuid());
        ((BottomNavigationView) summary.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        idle();
        ActivitySummaryTest.layout(summary);
        LatLngBounds bounds = ((SummaryMapFragment) summary.fragments.get(2)).bounds;
        // The bounds span the first and third points, from 48.850, 2.350 in the south-west to
        // 48.852, 2.352 in the north-east.
        assertEquals(new LatLngBounds(new LatLng(48.850, 2.350), new LatLng(48.852, 2.352)), bounds);
        // The import asks for a sync of the new, unsynced activities.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1));
    }

    @Test
    public void aBrokenGpxEntrySkipsOnlyItsActivity() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        ImportActivitiesActivity screen = openImportScreen();
        // The second entry stops partway through a point, so its parse fails. Only a1 is stored,
        // and the toast counts 1.
        pickAndImport(screen, runkeeperZip("<gpx><trk><trkseg><trkpt lat=\"48.8\""));

        assertEquals(context.getResources().getString(R.string.g_activity_imported, 1), ShadowToast.getTextOfLatestToast());
        assertNotNull(imported(profile, "a1"));
        assertNull(imported(profile, "a2"));
    }

    /** A new activity stored as a finished recording stores it, then the sync that the app schedules. */
    private SyncRecord saveAndSync(UserProfile profile, String name, RunActivity... pictures) throws Exception {
        // In one transaction, each picture gets the new activity's uuid and is copied into Realm.
        // The activity, with a 1,800,000 ms (30-minute) duration and 5200 m, is then added to the
        // profile.
        Realm realm = AppUtils.getCurrentUserRealm();
        realm.beginTransaction();
        SyncRecord activity = new SyncRecord();
        for (RunActivity picture : pictures) {
            picture.setActivityUuid(activity.getUuid());
            realm.copyToRealmOrUpdate(picture);
        }
        activity.setName(name);
        activity.setActivityType(1L);
        activity.setStartTime(1714546800000L);
        activity.setEndTime(1714548600000L);
        activity.setDuration(1800000L);
        activity.setDistance(5200.0);
        activity.setCreatedAt(1714548600000L);
        profile.getActivities().add(activity);
        realm.commitTransaction();
        // Adding the record to the profile's list stores a managed copy, so the copy is read back
        // by name. Names must therefore differ between a profile's activities, or findFirst may
        // return another one.
        activity = profile.getActivities().where().equalTo("name", name).findFirst();
        // Schedules a sync and runs the SyncJobService job with id 1 to completion before the
        // caller reads Firestore.
        SyncJobScheduler.scheduleSync(context, 0, false, true);
        SignInUpTest.runJob(SyncJobService.class, 1);
        return activity;
    }

    private static DocumentSnapshot document(String path) {
        // getResult requires the task to be complete already; on a pending task it throws
        // IllegalStateException.
        return FirebaseFirestore.getInstance().document(path).get().getResult();
    }

    @Test
    public void syncUploadsANewActivityAndDownloadsOneFromAnotherDevice() throws Exception {
        UserProfile profile = MainScreenTest.signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A picture taken during the activity, kept on the device until the sync uploads it.
        File image = File.createTempFile("picture", ".jpg");
        // Three bytes are written, so the picture stored after the sync must be exactly 3 bytes
        // long.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        RunActivity picture = new RunActivity();
        picture.setType(2L);
        picture.setLocalPath(image.getPath());
        // A setting changed as the settings screens change one marks the profile unsynced.
        Realm realm = AppUtils.getCurrentUserRealm();
        realm.beginTransaction();
        // The sign-up form's values, which the profile push sends along.
        profile.setHeight(170.0);
        profile.setGender(2L);
        profile.setBirthdate(315532800000L);
        profile.getSettings().setUnitDistance(1L);
        // Marking the profile unsynced makes this sync push it too. That is why unitDistance 1
        // appears in the user document's preference map.
        profile.setSynced(false);
        realm.commitTransaction();
        SyncRecord saved = saveAndSync(profile, "Morning run", picture);

        // The activity document is keyed by uuid under the user's activities. The master
        // document's asm map records the activity's syncId under that same uuid.
        DocumentSnapshot uploaded = document("users/" + uid + "/activities/" + saved.getUuid());
        assertTrue(uploaded.exists());
        assertEquals("Morning run", uploaded.getString("name"));
        assertEquals(5200.0, uploaded.getDouble("distance"), 0.001);
        assertTrue(saved.isSynced());
        Map<String, Object> master = document("users/" + uid + "/sync/master").getData();
        assertEquals(saved.getSyncId(), ((Map<?, ?>) master.get("asm")).get(saved.getUuid()));
        assertNotNull(document("users/" + uid).getString("masterSyncId"));
        assertEquals(1L, ((Map<?, ?>) document("users/" + uid).get("preference")).get("unitDistance"));
        // The activity's blob and then its picture go to Storage, on the sync's own executor.
        File storage = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        assertTrue(new File(storage, "users/" + uid + "/activities/" + saved.getUuid()).length() > 0);
        assertTrue(saved.isCloudStorageSync());
        File stored = new File(storage, "users/" + uid + "/private/activities/" + picture.getUuid() + ".jpg");
        // The picture upload finishes off the test thread. The loop polls for up to 100 × 50 ms =
        // 5 s, running the main looper each time, before checking the stored file's size.
        for (int i = 0; i < 100 && !stored.isFile(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(3, stored.length());
        // Same 5 s poll, this time until the activity document gains picturesMap. That map's entry
        // for the picture's uuid must hold a cloud path ending in the uuid plus ".jpg".
        for (int i = 0; i < 100 && !document("users/" + uid + "/activities/" + saved.getUuid()).contains("picturesMap"); i++) {
            Thread.sleep(50);
            idle();
        }
        Map<?, ?> pictures = (Map<?, ?>) document("users/" + uid + "/activities/" + saved.getUuid()).get("picturesMap");
        assertTrue(((Map<?, ?>) pictures.get(picture.getUuid())).get("cloudPath").toString().endsWith(picture.getUuid() + ".jpg"));

        // Another device of the same account uploads an activity the same way, under its own uuid.
        String otherUuid = UUID.randomUUID().toString();
        String otherSyncId = UUID.randomUUID().toString();
        // Copies the uploaded document with a new syncId and name. It records the pair in the
        // master map with a merge, so the existing entry stays, and gives the user document a new
        // masterSyncId.
        Map<String, Object> other = new HashMap<>(uploaded.getData());
        other.put("syncId", otherSyncId);
        other.put("name", "Evening walk");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.document("users/" + uid + "/activities/" + otherUuid).set(other);
        db.document("users/" + uid + "/sync/master").set(
                Collections.singletonMap("asm", Collections.singletonMap(otherUuid, otherSyncId)), SetOptions.merge());
        db.document("users/" + uid).update("masterSyncId", UUID.randomUUID().toString());
        idle();

        // A second sync downloads the other activity under its uuid and syncId, leaving two
        // activities in the profile.
        SyncJobScheduler.scheduleSync(context, 0, false, true);
        SignInUpTest.runJob(SyncJobService.class, 1);
        SyncRecord downloaded = profile.getActivities().where().equalTo("uuid", otherUuid).findFirst();
        assertEquals("Evening walk", downloaded.getName());
        assertEquals(otherSyncId, downloaded.getSyncId());
        assertEquals(2, profile.getActivities().size());
    }

    @Test
    public void acceptingAFriendsSharedActivityCopiesItIntoTheUsersOwn() throws Exception {
        MainScreenTest.signIn();
        // The first signIn acts as the friend, whose uid and synced activity are what gets shared.
        // The second signIn switches to the receiving user, so the order of these steps matters.
        String friendUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SyncRecord shared = saveAndSync(AppUtils.getCurrentUserProfile(AppUtils.getCurrentUserRealm()), "Run together");

        UserProfile me = MainScreenTest.signIn();
        Intent accept = new Intent(context, NotificationBroadcastReceiver.class)
                .setAction(NotificationBroadcastReceiver.acceptSharedFriendActivityAction)
                .putExtra(NotificationBroadcastReceiver.extraUserUuid, friendUid)
                .putExtra(NotificationBroadcastReceiver.extraActivityUuid, shared.getUuid());
        // onReceive is called directly with the accept action, the friend's uid and the activity
        // uuid. It must enqueue one copy job, which then runs on a joined thread as the import job
        // does.
        new NotificationBroadcastReceiver().onReceive(context, accept);
        assertEquals(1, SignInUpTest.WorkKeepingJobScheduler.WORK.size());
        CopySharedFriendActivityJobIntentService job =
                Robolectric.buildService(CopySharedFriendActivityJobIntentService.class).create().get();
        Thread worker = new Thread(() -> job.onHandleWork(SignInUpTest.WorkKeepingJobScheduler.WORK.get(0).getIntent()));
        worker.start();
        worker.join();
        idle();

        // The copy is found by name in the receiver's activities. It gets its own uuid, records
        // the friend and source activity it came from, and is not marked shared.
        SyncRecord copy = me.getActivities().where().equalTo("name", "Run together").findFirst();
        assertNotNull(copy);
        assertTrue(!shared.getUuid().equals(copy.getUuid()));
        assertEquals(friendUid, copy.getImportFromUserId());
        assertEquals(shared.getUuid(), copy.getImportFromActivityUuid());
        assertFalse(copy.isShared());
    }
}
