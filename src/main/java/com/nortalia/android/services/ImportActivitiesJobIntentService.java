/*
 * Imports workout history from a zip archive, given by a content Uri, into the current user's
 * Realm profile. The archive layout is chosen by an int type: 1 and 2 read a CSV index, and 3
 * reads per-session JSON files. onHandleWork reads the Uri and type extras, lists the archive's
 * entry names, and goes on only if the entries required for that type are present. For types 1 and
 * 2 it then parses the CSV and reopens the archive for each new activity to parse its GPX track
 * into a SyncRecord with one WorkoutSession of Viewport points. Stores happen inside one Realm
 * write transaction committed at the end, followed by a final broadcast carrying the stored count
 * and a sync scheduling call. Progress broadcasts share broadcaster, lastReportedPercent and
 * importedCount, which onHandleWork resets before any parsing.
 */
package com.nortalia.android.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import com.nortalia.android.activities.FitnessActivityEditActivity;
import com.opencsv.exceptions.CsvValidationException;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.stream.JsonReader;

import s5.RunkeeperActivity;
import s5.RuntasticsSession;
import s5.StravaActivity;

import app.data.model.SyncRecord;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.data.model.UserProfile;

import vk.GpxParser;

import app.model3.Lap;
import app.model3.RateMeasurement;
import app.model3.Segment;

import androidx.core.app.JobIntentService;

import com.opencsv.CSVReader;

import app.util2.SyncJobScheduler;
import app.util2.AppLogger;
import app.util2.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Runs one import per enqueued work item on the JobIntentService worker thread, and keeps
 * per-import state in public fields that onHandleWork overwrites for each item.
 */
public class ImportActivitiesJobIntentService extends JobIntentService {

    /**
     * Assigned at the start of onHandleWork; both broadcast helpers check it for null, so calling
     * them before any work item has been handled sends nothing.
     */
    public LocalBroadcastManager broadcaster;
    /**
     * Reset to 0 when each import starts and only ever rises during it, so each percentage is
     * broadcast at most once per import.
     */
    public int lastReportedPercent;
    /**
     * Raw string form of the archive Uri taken from EXTRA_IMPORT_URI; a null value makes
     * onHandleWork return before touching the archive.
     */
    public String importUri;
    /**
     * Archive layout selector from EXTRA_IMPORT_TYPE: 1 and 2 use a CSV index, 3 uses per-session
     * JSON, and 0 (also the default when the extra is absent) stops the import.
     */
    public int importType;
    /**
     * Counts activities actually stored in this run and is sent as EXTRA_IMPORT_FINAL_COUNT. It is
     * reset to 0 when each import starts.
     */
    public int importedCount;

    /**
     * Action shared by both progress and final broadcasts; a receiver can tell the final one by
     * EXTRA_IMPORT_FINAL_COUNT, which only sendFinishedBroadcast adds. All names are prefixed with
     * the fully qualified class name so they cannot clash with other senders' extras.
     */
    public static final String ACTION_IMPORT_PROGRESS = ImportActivitiesJobIntentService.class.getName() + ".ACTION_IMPORT_PROGRESS";
    /**
     * Read with getStringExtra, so the sender must put the Uri as a String, not as a Uri object.
     */
    public static final String EXTRA_IMPORT_URI = ImportActivitiesJobIntentService.class.getName() + ".EXTRA_IMPORT_URI";
    /**
     * Read with getIntExtra and a default of 0, which counts as missing.
     */
    public static final String EXTRA_IMPORT_TYPE = ImportActivitiesJobIntentService.class.getName() + ".EXTRA_IMPORT_TYPE";
    /**
     * Holds an int percentage: 1 to 99 from computeAndPublishProgress, and 100 from
     * sendFinishedBroadcast.
     */
    public static final String EXTRA_IMPORT_PROGRESS = ImportActivitiesJobIntentService.class.getName() + ".EXTRA_IMPORT_PROGRESS";
    public static final String EXTRA_IMPORT_FINAL_COUNT = ImportActivitiesJobIntentService.class.getName() + ".EXTRA_IMPORT_FINAL_COUNT";

    /**
     * Sets neutral defaults only; the real values come from each intent in onHandleWork.
     */
    public ImportActivitiesJobIntentService() {
        importUri = null;
        importType = 0;
        importedCount = 0;
    }

    /**
     * Validates the extras, checks the archive's entries, then dispatches by type: type 1 is
     * handled inline, type 2 goes to importStravaActivities, and type 3 is handled inline. Every
     * failure is printed or logged rather than rethrown, so the work item always completes
     * normally.
     */
    @Override
    public void onHandleWork(Intent intent) {

        // Counters are instance fields and may hold values from an earlier work item, so they are
        // reset here before any progress can be published.
        broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        importedCount = 0;
        lastReportedPercent = 0;

        importUri = intent.getStringExtra(EXTRA_IMPORT_URI);
        importType = intent.getIntExtra(EXTRA_IMPORT_TYPE, 0);

        // Both checks are needed: a missing Uri and a missing or zero type each end the work item
        // silently, with no broadcast.
        if(importUri == null || importType == 0) {
            return;
        }

        Uri fileUri = Uri.parse(importUri);

        // Names that must appear exactly among the archive's entries for the chosen type. A type
        // other than 1 to 3 leaves this list empty, so the containsAll check below passes, but no
        // branch matches and nothing is imported.
        List<String> zipEntryList = new ArrayList<>();

        if(importType == 1) {
            zipEntryList.add("cardioActivities.csv");
        }
        else if(importType == 2) {
            zipEntryList.add("activities.csv");
        }
        else if(importType == 3) {
            // This is a directory entry, so a type 3 archive passes only if it stores explicit
            // directory entries rather than just file paths under that folder.
            zipEntryList.add("Sport-sessions/GPS-data/");
        }

        List<String> detectedZipEntryList = new ArrayList<>();

        try {
            // First pass lists every entry name; the archive is reopened later because
            // ZipInputStream can only move forward.
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(getApplicationContext().getContentResolver().openInputStream(fileUri)));

            try (zipIn) {
                for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                    detectedZipEntryList.add(entry.getName());
                    Application application = AppLogger.application;
                    // Skips the rest of the current entry's bytes so getNextEntry moves straight
                    // to the next header.
                    zipIn.closeEntry();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // Matching is by exact entry name, so an index file stored inside a subfolder of the
        // archive does not satisfy this check.
        if(detectedZipEntryList.containsAll(zipEntryList)) {
            if(importType == 1) {
                Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName()  + " runkeeper import started");

                try {
                    List<RunkeeperActivity> activityList = new ArrayList<>();

                    Context context = getApplicationContext();

                    if(context == null) {
                        Log.e("ImportActivitiesJobIntentService", "Context is null");
                        Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " task ended successfully");
                        return;
                    }

                    // Second pass over the archive; only the index CSV is read here, and the GPX
                    // files are read later, one reopened stream per activity.
                    ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)));

                    try (zipIn) {
                        for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {

                            if(entry.getName().equals("cardioActivities.csv")) {

                                Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " cardioActivities.csv found!");

                                // While positioned on an entry, reading from zipIn yields only
                                // that entry's bytes, so the CSV reader sees just this file.
                                CSVReader csvReader = new CSVReader(new InputStreamReader(zipIn));

                                // The first row is read and discarded as the header; the loop
                                // below starts from the second row.
                                String[] row = csvReader.readNext();

                                // Rows with fewer than 14 columns are skipped. Column 13 names the GPX
                                // entry used later, and the columns held in locals are read but
                                // not stored.
                                while((row = csvReader.readNext()) != null) {
                                    if(row.length < 14) {
                                        continue;
                                    }
                                    RunkeeperActivity activity = new RunkeeperActivity();
                                    activity.id = row[0];
                                    activity.date = row[1];
                                    activity.type = row[2];
                                    String routeName = row[3];
                                    activity.distance = row[4];
                                    activity.duration = row[5];
                                    String averagePace = row[6];
                                    String averageSpeed = row[7];
                                    String kcal = row[8];
                                    String climb = row[9];
                                    String heartrate = row[10];
                                    String friendsTagged = row[11];
                                    String notes = row[12];
                                    activity.gpxFile = row[13];

                                    activityList.add(activity);
                                }
                            }

                            zipIn.closeEntry();
                        }
                    }

                    // Reached both when the CSV is absent and when every row was skipped. No
                    // finish broadcast is sent in this case, so a listener waiting for progress
                    // 100 gets nothing.
                    if(activityList.isEmpty()) {
                        Log.e("ImportActivitiesJobIntentService", "ImportActivitiesJobIntentService cardioActivities.csv not found or activityList is empty.");
                        return;
                    }

                    Realm realm = AppUtils.getCurrentUserRealm();
                    UserProfile currentUserProfile = AppUtils.getCurrentUserProfile(realm);

                    // The Realm is closed before returning because no transaction has been opened
                    // yet.
                    if(currentUserProfile == null) {
                        Log.e("ImportActivitiesJobIntentService", "roUser is null");
                        realm.close();
                        Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " task ended successfully");
                        return;
                    }

                    // One write transaction covers every activity. Records added in the loop are
                    // stored only by the commit below, so an exception that escapes the loop skips
                    // the commit, the finish broadcast and sync scheduling.
                    realm.beginTransaction();

                    try {
                        double progress = 0;

                        for(RunkeeperActivity activity : activityList) {

                            // Only these two type strings are imported; rows of any other type
                            // still advance the progress counter.
                            if("Running".equals(activity.type) || "Walking".equals(activity.type)) {

                                // Skips rows whose Runkeeper id is already stored as importId on
                                // this profile, so importing the same archive again adds no
                                // duplicates.
                                SyncRecord existingActivity = currentUserProfile.getActivities().where()
                                        .equalTo("importId", activity.id).findFirst();

                                if(existingActivity == null) {

                                    // Reopens the archive from the start to find this activity's
                                    // GPX entry. If no entry name equals the CSV's file column,
                                    // the activity is passed over without a log line.
                                    ZipInputStream zipIn2 = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)));

                                    try(zipIn2) {
                                        for (ZipEntry entry2 = zipIn2.getNextEntry(); entry2 != null; entry2 = zipIn2.getNextEntry()) {

                                            if (entry2.getName().equals(activity.gpxFile)) {
                                                try {
                                                    GpxParser gpxParser = new GpxParser();
                                                    List<Lap> laps = gpxParser.parse(zipIn2).markers;

                                                    // The track must have exactly one lap, at least one
                                                    // segment and at least two points. Any other shape
                                                    // breaks out of the entry scan and skips the
                                                    // activity; only the first segment is used.
                                                    if (laps.size() != 1)
                                                        break;

                                                    List<Segment> lapSegments = laps.get(0).segments;

                                                    if (lapSegments.size() < 1)
                                                        break;

                                                    List<RateMeasurement> measurements = lapSegments.get(0).points;

                                                    if (measurements.size() < 2)
                                                        break;

                                                    WorkoutSession session = new WorkoutSession();

                                                    RealmList<WorkoutSession> sessions = new RealmList<>();
                                                    sessions.add(session);

                                                    RealmList<Viewport> datRecords = new RealmList<>();
                                                    session.setRecords(datRecords);

                                                    long timeStart = 0;

                                                    // Builds one Viewport per point, with the time
                                                    // offset measured from the first point. For example,
                                                    // points at t and t + 5 s get offsets 0 and 5000 ms.
                                                    for(RateMeasurement measurement : measurements) {

                                                        Viewport snapshot = new Viewport();
                                                        snapshot.setLatitude(measurement.minValue);
                                                        snapshot.setLongitude(measurement.maxValue);
                                                        snapshot.setElevation(measurement.averageValue);

                                                        // Zero serves as the not-yet-set marker for the
                                                        // start time, so the first point sets it and gets
                                                        // offset 0.
                                                        if(timeStart == 0) {
                                                            timeStart = measurement.recordedAt.getMillis();
                                                            snapshot.setTimeOffset(0);
                                                        }
                                                        else {
                                                            snapshot.setTimeOffset(measurement.recordedAt.getMillis() - timeStart);
                                                        }

                                                        datRecords.add(snapshot);
                                                    }

                                                    // The CSV duration may be s, m:s or h:m:s. For
                                                    // example, "1:02:03" gives 3600000 + 120000 + 3000 =
                                                    // 3723000 ms and "25:30" gives 1530000 ms. Four or
                                                    // more parts leave all three fields at 0, and a
                                                    // non-numeric part throws NumberFormatException,
                                                    // which the catch below turns into a skipped
                                                    // activity.
                                                    String[] timeSplit = activity.duration.split(":");
                                                    int hours = 0;
                                                    int minutes = 0;
                                                    int seconds = 0;
                                                    if(timeSplit.length == 1) {
                                                        seconds = Integer.parseInt(timeSplit[0]);
                                                    }
                                                    if(timeSplit.length == 2) {
                                                        minutes = Integer.parseInt(timeSplit[0]);
                                                        seconds = Integer.parseInt(timeSplit[1]);
                                                    }
                                                    if(timeSplit.length == 3) {
                                                        hours = Integer.parseInt(timeSplit[0]);
                                                        minutes = Integer.parseInt(timeSplit[1]);
                                                        seconds = Integer.parseInt(timeSplit[2]);
                                                    }

                                                    long duration = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);

                                                    // Parses with Locale.US and the device's default
                                                    // time zone. A date string that does not match
                                                    // "yyyy-MM-dd HH:mm:ss" throws ParseException, which
                                                    // skips this activity.
                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                                    Date d = dateFormat.parse(activity.date);
                                                    long dateLong = d.getTime();

                                                    SyncRecord fitnessActivity = new SyncRecord();
                                                    fitnessActivity.setImportId(activity.id);
                                                    // The CSV distance is scaled by 1000, so "5.2"
                                                    // becomes 5200.0. The average speed below is that
                                                    // stored distance times 1000 divided by the
                                                    // millisecond duration; for example, 5200.0 and
                                                    // 1530000 give about 3.40.
                                                    fitnessActivity.setDistance(Double.parseDouble(activity.distance) * 1000);
                                                    fitnessActivity.setDuration(duration);
                                                    fitnessActivity.setAverageSpeed(fitnessActivity.getDistance() * 1000 / fitnessActivity.getDuration());
                                                    fitnessActivity.setStartTime(dateLong);
                                                    fitnessActivity.setEndTime(dateLong + duration);
                                                    fitnessActivity.setSessions(sessions);
                                                    // Source 2 marks records from this branch; the
                                                    // Strava path stores 3 for its records.
                                                    fitnessActivity.setSource(2L);
                                                    fitnessActivity.setDeleted(false);
                                                    fitnessActivity.setSynced(false);
                                                    // The display name is derived from the record's own
                                                    // times by FitnessActivityEditActivity, so start and
                                                    // end times must be set before this call.
                                                    fitnessActivity.setName(FitnessActivityEditActivity.getActivityTimeLabel(context, fitnessActivity));

                                                    // Creation and modification times are the same
                                                    // instant, taken from the device clock at import
                                                    // time.
                                                    fitnessActivity.setCreatedAt(java.util.Calendar.getInstance().getTimeInMillis());
                                                    fitnessActivity.setAppVersion(59L);
                                                    fitnessActivity.setDeviceBrand(Build.BRAND);
                                                    fitnessActivity.setDeviceModel(Build.MODEL);
                                                    fitnessActivity.setModifiedAt(fitnessActivity.getCreatedAt());

                                                    // Adding to the profile's managed list inside the
                                                    // open transaction is what persists the record,
                                                    // along with its session and points.
                                                    currentUserProfile.getActivities().add(fitnessActivity);

                                                    // Counted only after the add succeeds, so activities
                                                    // skipped for shape or parse reasons are not
                                                    // included in the final count.
                                                    importedCount += 1;

                                                    Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " " + activity.id + " imported!");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Progress is computed before the increment, so the loop publishes 0,
                            // 1/n, …, (n-1)/n of 100. With 4 activities the values are 0, 25, 50
                            // and 75; 0 is not sent because it does not exceed the reset value,
                            // and the final 100 comes from sendFinishedBroadcast.
                            computeAndPublishProgress(progress / activityList.size() * 100);
                            progress++;
                        }

                        // Commit comes first, so the finish broadcast and sync job are only issued
                        // once the records are stored.
                        realm.commitTransaction();
                        sendFinishedBroadcast();

                        SyncJobScheduler.scheduleSync(context, 0, false, false);

                    }catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        realm.close();
                    }

                    Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " task ended successfully");
                }
                catch (IOException | CsvValidationException e) {
                    e.printStackTrace();
                }
            }
            else if(importType == 2) {
                // Passes the application context, the same one the other branches use to open the
                // archive.
                importStravaActivities(getApplicationContext(), fileUri);
            }
            else if(importType == 3) {

                Context context = getApplicationContext();

                Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " runtastics import started");

                try {
                    List<RuntasticsSession> activityList = new ArrayList<>();

                    try {
                        // Collects every per-session JSON file; a read or parse failure ends this
                        // scan but keeps the sessions parsed so far.
                        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(fileUri)));

                        try (zipIn) {
                            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                                String entryName = entry.getName();
                                // Matches whole entry names only, so files must sit directly under
                                // Sport-sessions/ with a hyphenated 8-4-4-4-12 hex name and a json
                                // suffix; files in deeper folders such as GPS-data are not picked
                                // up here.
                                Pattern pattern = Pattern.compile("Sport-sessions/[0-9a-fA-F]{8}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{4}\\-[0-9a-fA-F]{12}.json");
                                Matcher matcher = pattern.matcher(entryName);
                                if (matcher.matches()) {
                                    Application application = AppLogger.application;
                                    // Gson reads the current entry's bytes through the zip stream
                                    // and maps them onto one RuntasticsSession.
                                    JsonReader reader = new JsonReader(new InputStreamReader(zipIn));
                                    Gson mapper = new Gson();
                                    RuntasticsSession session = mapper.fromJson(reader, RuntasticsSession.class);
                                    activityList.add(session);
                                }

                                zipIn.closeEntry();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An archive with no matching session file ends here without a finish
                    // broadcast.
                    if (activityList.isEmpty()) {
                        Log.e("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + "activityList is empty.");
                        return;
                    }

                    Realm realm = AppUtils.getCurrentUserRealm();

                    UserProfile currentUserProfile = AppUtils.getCurrentUserProfile(realm);

                    // Unlike the other branches, a missing profile returns without logging.
                    if (currentUserProfile == null) {
                        realm.close();
                        return;
                    }

                    realm.beginTransaction();

                    try {
                        double progress = 0;

                        // Each parsed session advances the published progress; with 4 sessions the
                        // values are 25, 50 and 75 before the final 100.
                        for (RuntasticsSession session : activityList) {
                            computeAndPublishProgress(progress / activityList.size() * 100);
                            progress++;
                        }

                        realm.commitTransaction();
                        sendFinishedBroadcast();

                        SyncJobScheduler.scheduleSync(context, 0, false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        realm.close();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always reports 100 together with the count stored in this run; the callers above invoke it
     * only right after a successful commit.
     */
    public final void sendFinishedBroadcast() {
        if(broadcaster != null) {
            Intent intent = new Intent(ACTION_IMPORT_PROGRESS);
            intent.putExtra(EXTRA_IMPORT_PROGRESS, 100);
            intent.putExtra(EXTRA_IMPORT_FINAL_COUNT, importedCount);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Truncates toward zero and sends only when the value exceeds the last one sent, so many
     * activities mapping to the same whole percent produce one broadcast. For example, with 300
     * activities the inputs 0.33 and 0.66 both become 0 and are not sent, and the third becomes 1.
     */
    public final void computeAndPublishProgress(double number) {
        if(broadcaster != null) {
            int progress = (int)number;
            if(progress > lastReportedPercent) {
                lastReportedPercent = progress;
                Intent intent = new Intent(ACTION_IMPORT_PROGRESS);
                intent.putExtra(EXTRA_IMPORT_PROGRESS, progress);
                broadcaster.sendBroadcast(intent);
            }
        }
    }

    /**
     * Imports from an archive whose activities.csv lists activities, reopening the archive for
     * each new one to parse the GPX file named in column 10. It follows the same transaction,
     * progress and finish sequence as the Runkeeper branch and catches every failure itself.
     */
    public final void importStravaActivities(Context context, Uri activitiesUri) {

        Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " Strava import started");

        try {
            List<StravaActivity> activityList = new ArrayList<>();

            try {
                ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(activitiesUri)));

                try (zipIn) {
                    for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {

                        if (entry.getName().equals("activities.csv")) {

                            // The application reference is read into a local that is not used
                            // further in this block.
                            Application application = AppLogger.application;

                            CSVReader csvReader = new CSVReader(new InputStreamReader(zipIn));

                            // Discards the header row before reading data rows.
                            String[] row = csvReader.readNext();

                            // Rows are not length-checked here. A row with fewer than 11 columns,
                            // or a non-numeric id, elapsed time or distance, throws and ends CSV
                            // parsing through the outer catch, keeping only the rows read before
                            // it.
                            while ((row = csvReader.readNext()) != null) {
                                StravaActivity activity = new StravaActivity();
                                activity.id = Long.parseLong(row[0]);
                                activity.date = row[1];
                                activity.name = row[2];
                                activity.type = row[3];
                                String description = row[4];
                                activity.elapsedTime = Long.valueOf(row[5]);
                                activity.distance = Double.parseDouble(row[6]);
                                activity.fileName = row[10];
                                activityList.add(activity);
                            }
                        }

                        zipIn.closeEntry();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (activityList.isEmpty()) {
                Log.e("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " activities.csv not found or activityList is empty.");
                return;
            }

            Realm realm = AppUtils.getCurrentUserRealm();
            UserProfile currentUserProfile = AppUtils.getCurrentUserProfile(realm);

            if (currentUserProfile == null) {
                Log.e("ImportActivitiesJobIntentService", "roUser is null");
                realm.close();
                return;
            }

            realm.beginTransaction();

            try {
                double progress = 0;

                for (StravaActivity activity : activityList) {

                    // Only activities typed "Walk" are imported; the rest still count toward
                    // progress.
                    if ("Walk".equals(activity.type)) {

                        // Ids are stored as strings, so the duplicate check compares against the
                        // decimal form of the numeric Strava id.
                        RealmQuery<SyncRecord> query = currentUserProfile.getActivities().where();
                        query.equalTo("importId", String.valueOf(activity.id));

                        if (query.findFirst() == null) {

                            // Reopens the archive from the start to locate this activity's GPX
                            // entry by exact name; a missing entry skips the activity without
                            // logging.
                            ZipInputStream zipIn2 = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(activitiesUri)));

                            try (zipIn2) {
                                for (ZipEntry entry2 = zipIn2.getNextEntry(); entry2 != null; entry2 = zipIn2.getNextEntry()) {
                                    if (entry2.getName().equals(activity.fileName)) {
                                        try {
                                            GpxParser gpxParser = new GpxParser();
                                            List<Lap> laps = gpxParser.parse(zipIn2).markers;

                                            // Same shape checks as the Runkeeper path: exactly one
                                            // lap, at least one segment and at least two points,
                                            // with only the first segment used.
                                            if (laps.size() != 1)
                                                break;

                                            List<Segment> lapSegments = laps.get(0).segments;

                                            if (lapSegments.size() < 1)
                                                break;

                                            List<RateMeasurement> measurements = lapSegments.get(0).points;

                                            if (measurements.size() < 2)
                                                break;

                                            WorkoutSession session = new WorkoutSession();

                                            RealmList<WorkoutSession> sessions = new RealmList<>();
                                            sessions.add(session);

                                            RealmList<Viewport> datRecords = new RealmList<>();
                                            session.setRecords(datRecords);

                                            long timeStart = 0;

                                            for (RateMeasurement measurement : measurements) {

                                                Viewport snapshot = new Viewport();
                                                snapshot.setLatitude(measurement.minValue);
                                                snapshot.setLongitude(measurement.maxValue);
                                                snapshot.setElevation(measurement.averageValue);

                                                if (timeStart == 0) {
                                                    timeStart = measurement.recordedAt.getMillis();
                                                    snapshot.setTimeOffset(0);
                                                } else {
                                                    snapshot.setTimeOffset(measurement.recordedAt.getMillis() - timeStart);
                                                }

                                                datRecords.add(snapshot);
                                            }

                                            // The elapsed time is taken from the CSV as is, with
                                            // no conversion; it is used both as the duration and
                                            // to derive the end time.
                                            long duration = activity.elapsedTime;

                                            // Expects an English month abbreviation such as "Mar"
                                            // followed by day, year and time, which is why
                                            // Locale.US is fixed. A non-matching string throws
                                            // ParseException and skips this activity.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", Locale.US);
                                            Date d = dateFormat.parse(activity.date);
                                            long dateLong = d.getTime();

                                            SyncRecord fitnessActivity = new SyncRecord();
                                            fitnessActivity.setImportId(String.valueOf(activity.id));
                                            // Distance is scaled by 1000 and the average speed
                                            // formula matches the Runkeeper path.
                                            fitnessActivity.setDistance(activity.distance * 1000);
                                            fitnessActivity.setDuration(duration);
                                            fitnessActivity.setAverageSpeed(fitnessActivity.getDistance() * 1000 / fitnessActivity.getDuration());
                                            fitnessActivity.setStartTime(dateLong);
                                            fitnessActivity.setEndTime(dateLong + duration);
                                            fitnessActivity.setSessions(sessions);
                                            fitnessActivity.setSource(3L);
                                            fitnessActivity.setDeleted(false);
                                            fitnessActivity.setSynced(false);
                                            // Unlike the Runkeeper path, the name comes straight
                                            // from the CSV's name column instead of a time label.
                                            fitnessActivity.setName(activity.name);

                                            fitnessActivity.setCreatedAt(java.util.Calendar.getInstance().getTimeInMillis());
                                            fitnessActivity.setAppVersion(59L);
                                            fitnessActivity.setDeviceBrand(Build.BRAND);
                                            fitnessActivity.setDeviceModel(Build.MODEL);
                                            fitnessActivity.setModifiedAt(fitnessActivity.getCreatedAt());

                                            currentUserProfile.getActivities().add(fitnessActivity);

                                            importedCount += 1;

                                            Log.v("ImportActivitiesJobIntentService", ImportActivitiesJobIntentService.class.getSimpleName() + " " + activity.id + " imported!");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Published before the increment, as in the Runkeeper loop, so the last
                    // in-loop value is (n-1)/n of 100.
                    computeAndPublishProgress(progress / activityList.size() * 100);
                    progress++;
                }

                // Commit, finish broadcast and sync scheduling run only if no exception escaped
                // the loop.
                realm.commitTransaction();
                sendFinishedBroadcast();

                SyncJobScheduler.scheduleSync(context, 0, false, false);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                realm.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
