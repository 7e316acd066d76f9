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

public class AuthHelper {
    private static final String EMAIL = "email";
    public static final int DEFAULT_VALUE = 0;

    public static List<String> getLoginPermissions() {
        // A new mutable list is returned on each call.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(EMAIL);
        arrayList.add("public_profile");
        return arrayList;
    }

    public static pc.g_2<Void> signOut(final Context context) {
        return signOutAndNavigate(context, false);
    }

    public static pc.g_2<Void> signOutAndNavigate(final Context context, final boolean shouldNavigate) {
        TraceLog.start("cirFirebaseAuth");

        JobScheduler jobScheduler = ((JobScheduler) context.getSystemService("jobscheduler"));
        // getSystemService may return null, so the cancel is guarded.
        if (jobScheduler != null) {
            jobScheduler.cancel(1);
        }
        sa.c_2.a_2 optionsBuilder = new sa.c_2.a_2();
        optionsBuilder.a = Boolean.TRUE;
        sa.c_2 authOptions = new sa.c_2(optionsBuilder);

        com.google.android.gms.common.api.b_2 api;
        // An Activity uses its own constructor; any other Context uses the plain one.
        if (context instanceof Activity) {
            api = new sa.b_2((Activity) context, authOptions);
        } else {
            api = new sa.b_2(context, authOptions);
        }
        com.google.android.gms.common.api.c_2 apiClient = api.h;
        za.p_2.j(apiClient, "client must not be null");

        pc.g_2 removeResetPasswordOption = za.o.a(apiClient.b(new qb.e_2(apiClient)))
                .m(task -> {
                    Exception exception = task.p();
                    // Status code 16 is logged and turned into a null result, so the combined task
                    // below does not fail on it.
                    if (exception instanceof ApiException && ((ApiException) exception).a.b == 16) {
                        Log.w("d", "Could not disable auto-sign in, maybe there are no SmartLock accounts available?", exception);
                        return null;
                    } else {
                        return task.q();
                    }
                });

        z8.u_2.a().e();
        GoogleSignInOptions signInOptions = GoogleSignInOptions.L;
        Objects.requireNonNull(signInOptions, "null reference");

        return pc.j_2.g(new pc.g_2[]{
                new ta.a_2(context, signInOptions).f(),
                removeResetPasswordOption
        }).m(task -> {
            // The trace stops before q(), so it ends even when q() throws.
            TraceLog.stop("cirFirebaseAuth");
            task.q();

            // Firebase sign-out runs only after both tasks finish, and is skipped when q() throws.
            FirebaseAuth.getInstance().d();

            // signOut() passes false, so it never starts SignInActivity.
            if (shouldNavigate) {
                Intent iFace = new Intent(context, SignInActivity.class);
                iFace.setFlags(32768 | 268435456);
                context.startActivity(iFace);
            }

            return null;
        });
    }
}
