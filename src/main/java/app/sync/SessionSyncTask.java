/*
 * Runs in the background through AsyncTask. It opens the current user's Realm and, from that
 * user's activities queried with false for isDeleted and isTemporarySave, takes the one with the
 * latest endTimestamp, which it turns into a Google Fit running Session. Location and heart rate
 * points come only from segments of type 0, timed as the activity start plus each point's offset.
 * A heart rate summary and a single distance point cover the whole activity. All sets go into one
 * SessionInsertRequest, sent through a SessionsClient for the signed-in Google account. Every
 * return gives true, including the early exits.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.fitness.request.SessionInsertRequest;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.TimeRange;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;

import com.google.firebase.auth.FirebaseUser;

import app.util2.AppUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Inserts the latest finished activity into Google Fit as a session.
 *
 */
public class SessionSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used to build the data sources and to look up the Google account and SessionsClient.
     */
    public Context context;
    /**
     * Set at the start of doInBackground to the current user's Realm.
     */
    public Realm realm;

    public SessionSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        realm = AppUtils.getCurrentUserRealm();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in Firebase user nothing is built or sent, and the task ends with true.
        if (firebaseUser == null) {
            return true;
        }
        UserProfile localUser = AppUtils.findUserProfile(firebaseUser, realm);

        //get activity
        RealmQuery<SyncRecord> query = localUser.getActivities().where();
        query.c("isDeleted", false);
        query.c("isTemporarySave", false);
        // Sorting by endTimestamp descending makes first() the activity that ended last; an empty
        // result leads to the early return below.
        io.realm.RealmResults<SyncRecord> results = query.findAll().sort("endTimestamp", io.realm.Sort.DESCENDING);
        SyncRecord activity = results.isEmpty() ? null : results.first();
        if (activity == null) {
            return true;
        }

        Session.Builder builder = new Session.Builder();

        String name = activity.getName();
        // A name longer than 100 characters throws IllegalArgumentException, which ends
        // doInBackground before any request is sent; the checks below fail the same way.
        Preconditions.checkArgument(name.length() <= 100, "Session name cannot exceed %d characters", 100);
        builder.setName(name);

        String description = activity.getUuid();
        // The activity UUID becomes the session identifier and must be non-null with at least one
        // non-whitespace character.
        Preconditions.checkArgument(description != null && TextUtils.getTrimmedLength(description) > 0);
        builder.setIdentifier(description);

        // the session is a run
        builder.setActivity(FitnessActivities.RUNNING);

        long timestamp = activity.getStartTimestamp();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // The start must be above 0, while an end of exactly 0 passes its check; both are taken as
        // milliseconds.
        Preconditions.checkState(timestamp > 0, "Start time should be positive.");
        builder.setStartTime(timestamp, timeUnit);
        timestamp = activity.getEndTimestamp();
        Preconditions.checkState(timestamp >= 0, "End time should be positive.");
        builder.setEndTime(timestamp, timeUnit);
        builder.setActiveTime(activity.getActiveTime(), timeUnit);

        // build() checks that the start is set and the end (0 or later than the start) and,
        // without an identifier, makes one from the name and the start time.
        Session session = builder.build();

        DataSet.Builder locationSetBuilder;
        DataSet.Builder heartRateSetBuilder;
        DataSet.Builder heartRateSummarySetBuilder;
        DataSet.Builder distanceSetBuilder;
        // min starts at Long.MAX_VALUE and max at 0 so the first heart rate replaces both. count
        // totals the heart rate samples across type-0 segments and decides at the end whether
        // heart data is sent.
        long min = Long.MAX_VALUE;
        long max = 0;
        long count = 0;

        //fitness data locations
        {
            DataType dataType = DataType.TYPE_LOCATION_SAMPLE;
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setType(DataSource.TYPE_RAW)
                    .build();
            locationSetBuilder = DataSet.J(dataSource);
            for (WorkoutSession segment : activity.getSegments()) {
                // Only segments whose type is 0 contribute points, here and in the heart rate loop
                // below.
                if (segment.getType() == 0) {
                    for (Viewport viewport : segment.getLocations()) {
                        DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
                        dpBuilder.b(Field.K, (float) viewport.getLatitude());
                        dpBuilder.b(Field.L, (float) viewport.getLongitude());
                        dpBuilder.b(Field.M, 0.0f);
                        // A point's time is the activity start plus the viewport's offset, both in
                        // milliseconds: a start of 1,000,000 and an offset of 4,500 give
                        // 1,004,500.
                        long endTimestamp = activity.getStartTimestamp() + viewport.getTimeOffset();
                        TimeUnit unit = TimeUnit.MILLISECONDS;

                        // The builder refuses changes once built.
                        dpBuilder.setTimestamp(endTimestamp, unit);

                        locationSetBuilder.add(dpBuilder.build());

                    }
                }
            }
        }

        //fitness data heart
        {
            DataType dataType = DataType.TYPE_HEART_RATE_BPM;
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setType(DataSource.TYPE_RAW)
                    .build();
            heartRateSetBuilder = DataSet.J(dataSource);
            for (WorkoutSession segment : activity.getSegments()) {
                if (segment.getType() == 0) {
                    for (TimeRange timeRange : segment.getHeartRates()) {
                        DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
                        dpBuilder.b(Field.I, timeRange.getHeartRate());
                        long endTimestamp = activity.getStartTimestamp() + timeRange.getTimeOffset();
                        TimeUnit unit = TimeUnit.MILLISECONDS;

                        // The builder refuses changes once built.
                        dpBuilder.setTimestamp(endTimestamp, unit);

                        heartRateSetBuilder.a(dpBuilder.a());

                        // For heart rates of 140, 155 and 150 in one type-0 segment, min ends at
                        // 140, max at 155 and count at 3.
                        if (timeRange.getHeartRate() > max)
                            max = timeRange.getHeartRate();
                        if (timeRange.getHeartRate() < min)
                            min = timeRange.getHeartRate();
                    }
                    count += segment.getHeartRates().size();
                }
            }
        }

        //fitness data avg heart
        {
            DataType dataType = DataType.AGGREGATE_HEART_RATE_SUMMARY;
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setType(DataSource.TYPE_DERIVED)
                    .build();
            heartRateSummarySetBuilder = DataSet.J(dataSource);
            DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
            dpBuilder.b(Field.i0, activity.getAverageHeartRate().longValue());
            dpBuilder.b(Field.k0, min);
            dpBuilder.b(Field.j0, max);

            // Unlike the per-point sets, the summary point (and the distance point below) spans
            // the whole activity, from its start to its end timestamp.
            dpBuilder.c(activity.getStartTimestamp(), activity.getEndTimestamp(), TimeUnit.MILLISECONDS);

            heartRateSummarySetBuilder.a(dpBuilder.a());
        }

        //fitness data distance
        {
            DataType dataType = DataType.TYPE_DISTANCE_DELTA;
            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setType(DataSource.TYPE_DERIVED)
                    .build();
            distanceSetBuilder = DataSet.J(dataSource);
            DataPoint.Builder dpBuilder = DataPoint.J(dataSource);

            // The distance is cut, not rounded: 5237.8 becomes 5.2378, then 5.23 with ROUND_DOWN,
            // then the float 5230.0. The value sent is therefore always a multiple of 10 of the
            // original unit.
            double distanceValue = activity.getDistance() / 1000.0;
            BigDecimal decimal = BigDecimal.valueOf(distanceValue).setScale(2, BigDecimal.ROUND_DOWN);
            //distance in m
            dpBuilder.b(Field.O, decimal.floatValue() * 1000);

            dpBuilder.c(activity.getStartTimestamp(), activity.getEndTimestamp(), TimeUnit.MILLISECONDS);
            distanceSetBuilder.a(dpBuilder.a());
        }

        // The location and distance sets are passed to insertBuilder whatever their contents; the
        // heart rate sets are passed only when count is above 0.
        SessionInsertRequest.Builder insertBuilder = new SessionInsertRequest.Builder();
        insertBuilder.setSession(session);
        insertBuilder.a(locationSetBuilder.b());
        insertBuilder.a(distanceSetBuilder.b());
        // With no heart rate samples, the summary would carry the starting min of Long.MAX_VALUE
        // and max of 0, so both heart rate sets are left out.
        if (count > 0) {
            insertBuilder.a(heartRateSetBuilder.b());
            insertBuilder.a(heartRateSummarySetBuilder.b());
        }
        GoogleSignInAccount mAccount = GoogleSignIn.b(context);
        // Without a Google account no request is sent, even though all the data above has already
        // been built; the task still returns true.
        if (mAccount == null)
            return true;
        final SessionsClient client = Fitness.getSessionsClient(context, mAccount);

        // build() checks for a session with an end time (no continuing session).
        SessionInsertRequest request = insertBuilder.build();
        // The insert runs asynchronously and its result is not checked, so returning true here
        // does not mean the session was stored.
        client.insertSession(request).addOnCompleteListener(new NoopCallback(this));

        return true;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

    }
}
