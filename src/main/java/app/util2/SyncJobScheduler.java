/*
 * Schedules background work through Android's JobScheduler, each kind under a fixed job id. The
 * kinds are a data sync (1) whose constraints follow the current user's Wi-Fi-only setting, a
 * linked-services sync (6), account creation (5) and an elevation update for one activity (3). The
 * sync job carries its flags in a PersistableBundle. Account creation and elevation update pass an
 * Intent of extras, enqueued as a JobWorkItem on Android 8.0 and later, or through
 * JobIntentService.enqueueWork under the same id otherwise.
 */
package app.util2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.PersistableBundle;

import com.nortalia.android.services.CreateAccountJobIntentService;
import com.nortalia.android.services.SyncJobService;
import com.nortalia.android.services.SyncServicesActivitiesJobService;
import com.nortalia.android.services.UpdateElevationJobIntentService;

import io.realm.Realm;

public class SyncJobScheduler {

    /**
     * Reads the Wi-Fi-only setting from the current user's Realm first and closes that Realm in
     * finally, so it is released even if the profile lookup throws; such an exception propagates
     * before anything is scheduled.
     */
    public static void scheduleSync(Context context, int minimumLatencyMillis, boolean isFirstLoginSync, boolean skipTimeBetweenVerification) {
        boolean useWifiOnly = true;
        Realm realm = null;
        try {
            realm = AppUtils.getCurrentUserRealm();
            useWifiOnly = AppUtils.getCurrentUserProfile(realm).getSettings().isWifiOnly();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // SyncJobService reads these two flags back from the job extras.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putBoolean(SyncJobService.EXTRA_IS_FIRST_LOGIN_SYNC, isFirstLoginSync);
        bundle.putBoolean(SyncJobService.EXTRA_SKIP_TIME_BETWEEN_VERIFICATION, skipTimeBetweenVerification);

        JobInfo.Builder jobBuilder = new JobInfo.Builder(1,
                new ComponentName(context, SyncJobService.class));
        jobBuilder.setMinimumLatency(minimumLatencyMillis)
                // Make this job persistent so it is scheduled even after reboots
                .setPersisted(true)
                .setExtras(bundle);

        // Battery and storage constraints are set only from API 26, where these setters exist, and
        // the first-login sync runs without them.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !isFirstLoginSync) {
            jobBuilder.setRequiresBatteryNotLow(true);
            jobBuilder.setRequiresStorageNotLow(true);
        }

        // From API 28 a NetworkRequest can demand Wi-Fi transport with internet capability, while
        // older versions use NETWORK_TYPE_UNMETERED; for example, Wi-Fi-only on and not a
        // first-login sync gives a Wi-Fi request on API 30 but any unmetered network on API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isFirstLoginSync && useWifiOnly) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                jobBuilder.setRequiredNetwork(builder.build());
            } else {
                // ANY network
                jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        } else {
            if (!isFirstLoginSync && useWifiOnly) {
                jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else {
                jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }

        // schedule with id 1 replaces any pending sync job, so the latest call's latency, extras
        // and constraints are the ones that apply.
        jobScheduler.schedule(jobBuilder.build());
    }

    /**
     * Job id 6 sends the latest finished activity to the linked services (Google Fit) once a
     * network is there; scheduling again replaces a pending one.
     */
    public static void scheduleServicesSync(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(6,
                new ComponentName(context, SyncServicesActivitiesJobService.class));
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(jobBuilder.build());
    }

    /**
     * Packs every account field into Intent extras under CreateAccountJobIntentService keys, with
     * dateTime stored as the mass timestamp, and queues the work as job id 5.
     */
    public static void scheduleCreateAccount(Context ctx, boolean isSignUpFromAuthProviderAndEmailIsNull,
                                             boolean isEmailPasswordAuth,
                                             String email,
                                             String password,
                                             String displayName,
                                             String countryCode,
                                             long birthdate,
                                             long gender,
                                             double height,
                                             double mass,
                                             long dateTime,
                                             long massUnit,
                                             long heightUnit) {
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent intent = new Intent();
        intent.putExtra(CreateAccountJobIntentService.EXTRA_IS_SIGN_UP_FROM_AUTH_PROVIDER_AND_EMAIL_IS_NULL, isSignUpFromAuthProviderAndEmailIsNull);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_IS_EMAIL_PASSWORD_AUTH, isEmailPasswordAuth);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_EMAIL, email);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_PASSWORD, password);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_COUNTRY_CODE, countryCode);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_BIRTHDATE, birthdate);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_GENDER, gender);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_HEIGHT, height);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_MASS, mass);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_MASS_TIMESTAMP, dateTime);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_MASS_UNIT, massUnit);
        intent.putExtra(CreateAccountJobIntentService.EXTRA_HEIGHT_UNIT, heightUnit);

        // Without a JobScheduler, or below API 26, the same intent goes through
        // JobIntentService.enqueueWork with the same job id 5.
        if (jobScheduler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobInfo.Builder jobBuilder = new JobInfo.Builder(5,
                    new ComponentName(ctx, CreateAccountJobIntentService.class));
            // Zero latency and a zero override deadline let the job run at once, even before the
            // any-network constraint is met.
            jobBuilder.setMinimumLatency(0).setOverrideDeadline(0).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobScheduler.enqueue(jobBuilder.build(), new JobWorkItem(intent));
        } else {
            androidx.core.app.JobIntentService.enqueueWork(ctx, CreateAccountJobIntentService.class, 5, intent);
        }
    }

    /**
     * Queues job id 3 for the given activity uuid, with the same API 26 split as
     * scheduleCreateAccount.
     */
    public static void scheduleElevationUpdate(Context ctx, String activityUuid) {
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent intent = new Intent();
        intent.putExtra(UpdateElevationJobIntentService.EXTRA_ACTIVITY_UUID, activityUuid);

        if (jobScheduler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobInfo.Builder jobBuilder = new JobInfo.Builder(3,
                    new ComponentName(ctx, UpdateElevationJobIntentService.class));
            // Here too, the zero override deadline lets the work start at once, even if the
            // network or storage constraint is not yet met.
            jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(0)
                    .setOverrideDeadline(0)
                    .setRequiresStorageNotLow(true);
            jobScheduler.enqueue(jobBuilder.build(), new JobWorkItem(intent));
        } else {
            androidx.core.app.JobIntentService.enqueueWork(ctx, UpdateElevationJobIntentService.class, 3, intent);
        }
    }
}
