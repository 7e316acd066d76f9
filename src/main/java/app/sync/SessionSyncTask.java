package app.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kb.Field;

import lb.SessionInsertRequest;

import model.ActivityRecord;
import model.ActivitySegment;
import app.data.model.TimeRange;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;

import te.FirebaseUser;

import app.util2.AppUtils;

import za.Preconditions;

/**
 * Inserts the latest finished activity into Google Fit as a session.
 *
 */
public class SessionSyncTask extends AsyncTask<Void, Void, Boolean> {

    public Context context;
    public Realm realm;

    public SessionSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Every return path yields true. A missing user, activity or Google account ends the task
     * without inserting anything.
     */
    @Override
    public Boolean doInBackground(Void... voids) {
        realm = AppUtils.getCurrentUserRealm();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().f;
        if (firebaseUser == null) {
            return true;
        }
        WorkoutSession localUser = AppUtils.findUserProfile(firebaseUser, realm);

        //get activity
        RealmQuery<ActivityRecord> query = localUser.getActivities().q();
        query.c("isDeleted", false);
        query.c("isTemporarySave", false);
        // First activity in endTimestamp order that is neither deleted nor a temporary save; null
        // when none match.
        ActivityRecord activity = query.g().g("endTimestamp", 2).first();
        if (activity == null) {
            return true;
        }

        kb.Session.Builder builder = new kb.Session.Builder();

        String name = activity.getName();
        // Session names over 100 characters are rejected; a null name fails here on length().
        Preconditions.c(name.length() <= 100, "Session name cannot exceed %d characters", 100);
        builder.c = name;

        String description = activity.getUuid();
        // The activity UUID becomes the session description and is checked to be non-null and
        // non-blank.
        Preconditions.a(description != null && TextUtils.getTrimmedLength(description) > 0);
        builder.d = description;

        // index of "running", 4 when it is not listed
        int activityTypeIndex = 4;
        for (int i=0; i<jc.a0_2.E.length; i++){
            if (jc.a0_2.E[i].equals("running")) {
                activityTypeIndex = i;
                break;
            }
        }

        vb.z0_2 activityType =
                vb.z0_2.b(activityTypeIndex, vb.z0_2.UNKNOWN);
        Preconditions.c(!vb.z0_2.I.contains(activityType.a) || activityType.equals(vb.z0_2.SLEEP),
                "Unsupported session activity type %s.", activityTypeIndex);
        builder.e = activityTypeIndex;

        long timestamp = activity.getStartTimestamp();
        // Stored times are already milliseconds, so toMillis returns them unchanged.
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Preconditions.l(timestamp > 0, "Start time should be positive.");
        builder.a = timeUnit.toMillis(timestamp);
        timestamp = activity.getEndTimestamp();
        Preconditions.l(timestamp >= 0, "End time should be positive.");
        builder.b = timeUnit.toMillis(timestamp);
        builder.f = timeUnit.toMillis(activity.getActiveTime());

        Preconditions.l(builder.a > 0, "Start time should be specified.");
        long endTime = builder.b;
        // An end time of 0 passes; any other end must be after the start.
        Preconditions.l(endTime == 0 || endTime > builder.a,
                "End time should be later than start time.");

        if (builder.d == null) {
            String sessionName = builder.c;
            if (sessionName == null) {
                sessionName = "";
            }
            long startTime = builder.a;
            StringBuilder sb =
                    new StringBuilder(20 + sessionName.length());
            sb.append(sessionName);
            sb.append(startTime);
            builder.d = sb.toString();
        }
        kb.Session session = new kb.Session(builder, null);

        DataSet.Builder locationSetBuilder;
        DataSet.Builder heartRateSetBuilder;
        DataSet.Builder heartRateSummarySetBuilder;
        DataSet.Builder distanceSetBuilder;
        // Starting values for the heart-rate min and max. They are only sent when count is above
        // zero.
        long min = Long.MAX_VALUE;
        long max = 0;
        long count = 0;

        //fitness data locations
        {
            String packageName = context.getPackageName();
            kb.h_2 application = "com.google.android.gms".equals(packageName) ?
                    kb.h_2.b : new kb.h_2(packageName);

            DataType dataType = DataType.P;
            Preconditions.l(dataType != null, "Must set data type");
            kb.DataSource dataSource = new kb.DataSource(dataType, 0, null, application, "");
            locationSetBuilder = DataSet.J(dataSource);
            for (ActivitySegment segment : activity.getSegments()) {
                // Only type 0 segments contribute location and heart-rate points.
                if (segment.getType() == 0) {
                    for (Viewport viewport : segment.getLocations()) {
                        DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
                        dpBuilder.b(Field.K, (float) viewport.getLatitude());
                        dpBuilder.b(Field.L, (float) viewport.getLongitude());
                        dpBuilder.b(Field.M, 0.0f);
                        // Point time is the activity start plus the sample offset, e.g. 1,000 ms +
                        // 500 ms = 1,500 ms, stored as 1,500,000,000 ns.
                        long endTimestamp = activity.getStartTimestamp() + viewport.getTimeOffset();
                        TimeUnit unit = TimeUnit.MILLISECONDS;

                        Preconditions.l(!dpBuilder.b, "Builder should not be mutated after calling #build.");

                        dpBuilder.a.b = unit.toNanos(endTimestamp);

                        locationSetBuilder.a(dpBuilder.a());

                    }
                }
            }
        }

        //fitness data heart
        {
            String packageName = context.getPackageName();
            kb.h_2 application = "com.google.android.gms".equals(packageName) ?
                    kb.h_2.b : new kb.h_2(packageName);

            DataType dataType = DataType.N;
            Preconditions.l(dataType != null, "Must set data type");
            kb.DataSource dataSource = new kb.DataSource(dataType, 0, null, application, "");
            heartRateSetBuilder = DataSet.J(dataSource);
            for (ActivitySegment segment : activity.getSegments()) {
                if (segment.getType() == 0) {
                    for (TimeRange timeRange : segment.getHeartRates()) {
                        DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
                        dpBuilder.b(Field.I, timeRange.getHeartRate());
                        long endTimestamp = activity.getStartTimestamp() + timeRange.getTimeOffset();
                        TimeUnit unit = TimeUnit.MILLISECONDS;

                        Preconditions.l(!dpBuilder.b, "Builder should not be mutated after calling #build.");

                        dpBuilder.a.b = unit.toNanos(endTimestamp);

                        heartRateSetBuilder.a(dpBuilder.a());

                        // Min and max range over every type 0 heart-rate sample in all segments.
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
            String packageName = context.getPackageName();
            kb.h_2 application = "com.google.android.gms".equals(packageName) ?
                    kb.h_2.b : new kb.h_2(packageName);

            DataType dataType = DataType.p0;
            Preconditions.l(dataType != null, "Must set data type");
            kb.DataSource dataSource = new kb.DataSource(dataType, 1, null, application, "");
            heartRateSummarySetBuilder = DataSet.J(dataSource);
            DataPoint.Builder dpBuilder = DataPoint.J(dataSource);
            // The average heart rate must be non-null; longValue() on null throws.
            dpBuilder.b(Field.i0, activity.getAverageHeartRate().longValue());
            dpBuilder.b(Field.k0, min);
            dpBuilder.b(Field.j0, max);

            // The summary spans the whole activity, from start to end timestamp in milliseconds.
            dpBuilder.c(activity.getStartTimestamp(), activity.getEndTimestamp(), TimeUnit.MILLISECONDS);

            heartRateSummarySetBuilder.a(dpBuilder.a());
        }

        //fitness data distance
        {
            String packageName = context.getPackageName();
            kb.h_2 application = "com.google.android.gms".equals(packageName) ?
                    kb.h_2.b : new kb.h_2(packageName);

            DataType dataType = DataType.l0;
            Preconditions.l(dataType != null, "Must set data type");
            kb.DataSource dataSource = new kb.DataSource(dataType, 1, null, application, "");
            distanceSetBuilder = DataSet.J(dataSource);
            DataPoint.Builder dpBuilder = DataPoint.J(dataSource);

            // Truncated to whole tens of metres: 5,678.9 m becomes 5.6789, rounds down to 5.67 and
            // is sent as about 5670 m.
            double distanceValue = activity.getDistance() / 1000.0;
            BigDecimal decimal = (new BigDecimal(distanceValue)).setScale(2, BigDecimal.ROUND_DOWN);
            //distance in m
            dpBuilder.b(Field.O, decimal.floatValue() * 1000);

            dpBuilder.c(activity.getStartTimestamp(), activity.getEndTimestamp(), TimeUnit.MILLISECONDS);
            distanceSetBuilder.a(dpBuilder.a());
        }

        SessionInsertRequest.Builder insertBuilder = new SessionInsertRequest.Builder();
        insertBuilder.a = session;
        insertBuilder.a(locationSetBuilder.b());
        insertBuilder.a(distanceSetBuilder.b());
        // Heart-rate sets are left out when no samples were collected, so the Long.MAX_VALUE
        // minimum is never sent.
        if (count > 0) {
            insertBuilder.a(heartRateSetBuilder.b());
            insertBuilder.a(heartRateSummarySetBuilder.b());
        }
        GoogleSignInAccount mAccount = GoogleSignIn.b(context);
        // Without a signed-in Google account, the built data is dropped and nothing is inserted.
        if (mAccount == null)
            return true;
        final GoogleApi client = new jb.e_2(context, new jb.f_2(context, mAccount));

        SessionInsertRequest request = null;
        {
            Preconditions.l(insertBuilder.a != null, "Must specify a valid session.");
            Preconditions.l(TimeUnit.MILLISECONDS.convert(insertBuilder.a.b, TimeUnit.MILLISECONDS) != 0,
                    "Must specify a valid end time, cannot insert a continuing session.");
            for (DataSet dataSet : insertBuilder.b) {
                for (DataPoint dataPoint : Collections.unmodifiableList(dataSet.c)) {
                    insertBuilder.b(dataPoint);
                }
            }
            for (DataPoint point : insertBuilder.c) {
                insertBuilder.b(point);
            }
            request = new SessionInsertRequest(insertBuilder, null);
        }
        GoogleApiClient apiClient = client.h;
        // The outcome goes to NoopCallback and is ignored; the true returned does not depend on
        // it.
        za.o.a(apiClient.a(new vb.k0(apiClient, request))).e(new NoopCallback(this));

        return true;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

    }
}
