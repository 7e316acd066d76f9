/*
 * Signs the user out in one task. It cancels the scheduled job with id 1, disables Credentials API
 * auto sign-in, logs out of Facebook and signs out of Google Sign-In. Once both asynchronous steps
 * succeed, it calls FirebaseAuth.getInstance().d() and, if asked, starts SignInActivity. signOut
 * is the variant that never navigates. getLoginPermissions builds a new list of "email" and
 * "public_profile" on every call.
 */
package app.util2;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortalia.android.activities.auth.SignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthHelper {
    private static final String EMAIL = "email";
    public static final int DEFAULT_VALUE = 0;

    public static List<String> getLoginPermissions() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(EMAIL);
        arrayList.add("public_profile");
        return arrayList;
    }

    public static Task<Void> signOut(final Context context) {
        return signOutAndNavigate(context, false);
    }

    public static Task<Void> signOutAndNavigate(final Context context, final boolean shouldNavigate) {
        TraceLog.start("cirFirebaseAuth");

        // getSystemService can return null, so the cancel is guarded; the job is cancelled before
        // any sign-out step starts.
        JobScheduler jobScheduler = ((JobScheduler) context.getSystemService("jobscheduler"));
        if (jobScheduler != null) {
            jobScheduler.cancel(1);
        }
        com.google.android.gms.auth.api.credentials.CredentialsOptions.Builder optionsBuilder = new com.google.android.gms.auth.api.credentials.CredentialsOptions.Builder();
        optionsBuilder.forceEnableSaveDialog();
        com.google.android.gms.auth.api.credentials.CredentialsOptions authOptions = optionsBuilder.build();

        com.google.android.gms.auth.api.credentials.CredentialsClient api;
        // An Activity gets the Activity overload of getClient; any other context, such as the
        // application context, uses the Context overload.
        if (context instanceof Activity) {
            api = com.google.android.gms.auth.api.credentials.Credentials.getClient((Activity) context, authOptions);
        } else {
            api = com.google.android.gms.auth.api.credentials.Credentials.getClient(context, authOptions);
        }
        com.google.android.gms.auth.api.credentials.CredentialsClient apiClient = api;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(apiClient, "client must not be null");

        // If disableAutoSignIn fails with ApiException status 16, the failure is logged and turned
        // into a null result, so it does not stop sign-out. Any other failure makes getResult
        // rethrow, which fails this task and, through whenAll, the returned one.
        Task removeResetPasswordOption = apiClient.disableAutoSignIn()
                .continueWith(task -> {
                    Exception exception = task.getException();
                    if (exception instanceof ApiException && ((ApiException) exception).getStatusCode() == 16) {
                        Log.w("d", "Could not disable auto-sign in, maybe there are no SmartLock accounts available?", exception);
                        return null;
                    } else {
                        return task.getResult();
                    }
                });

        // The Facebook logout is synchronous and finishes before the Google step starts, so it
        // stays done even if the returned task later fails.
        com.facebook.login.LoginManager.getInstance().logOut();
        GoogleSignInOptions signInOptions = GoogleSignInOptions.L;
        Objects.requireNonNull(signInOptions, "null reference");

        return Tasks.whenAll(new Task[]{
                com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, signInOptions).signOut(),
                removeResetPasswordOption
        }).continueWith(task -> {
            // The trace is stopped before getResult, so it ends even when a step failed. getResult
            // then rethrows that failure, and both the FirebaseAuth call and the navigation are
            // skipped.
            TraceLog.stop("cirFirebaseAuth");
            task.getResult();

            FirebaseAuth.getInstance().d();

            if (shouldNavigate) {
                Intent iFace = new Intent(context, SignInActivity.class);
                iFace.setFlags(32768 | 268435456);
                context.startActivity(iFace);
            }

            return null;
        });
    }

    // Names under which callers in other files call the same members.
    public static List<String> getFacebookPermissions() {
        return AuthHelper.getLoginPermissions();
    }
}
