package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.listeners.BaseActivity;
import app.listeners.ErrorCodeStrings;
import app.listeners.FitbitLinkClickListener;
import ui.GarminLinkResultCallback;
import app.listeners.GoogleLinkClickListener;
import app.listeners.LinkServicesStatusListener;
import app.listeners.PolarLinkClickListener;
import app.listeners.PolarLinkResultCallback;
import app.listeners.SuuntoLinkClickListener;
import app.listeners.SuuntoLinkResultCallback;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.nortalia.android.views.LinkServiceView;
import com.google.android.gms.fitness.data.DataType;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.HttpsCallableOptions;
import app.listeners.FunctionCalls;
import app.listeners.FunctionCallOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;

/**
 * Holds the views as public fields so the listener and callback objects it creates, which all
 * receive this activity, can reach them.
 */
public class LinkServicesActivity extends BaseActivity {

    // UI elements
    public ScrollView scrollView;
    public TextView errorText;

    public LinkServiceView googleFitView;  // Connect with Google Fit
    public LinkServiceView garminView;     // Connect with Garmin
    public LinkServiceView polarView;      // Connect with Polar Flow
    public LinkServiceView fitbitView;     // Connect with Fitbit
    /** fitbitView under the name that the Fitbit link listeners use; set with it in onCreate. */
    public LinkServiceView statusView;
    public LinkServiceView suuntoView;     // Connect with Suunto

    /**
     * Maps the Google Fit result onto googleFitView: RESULT_OK marks it linked, RESULT_CANCELED
     * marks it unlinked, and any other result code marks a link error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled here; results with other request codes pass through to
        // the base class and change nothing on this screen.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                googleFitView.setLinked(true);
            } else if (resultCode == RESULT_CANCELED) {

                googleFitView.setLinked(false);
            } else {

                // Here the linked flag is left as it was; only the error state is set.
                googleFitView.setLinkError(true);
            }
        }
    }

    /**
     * Builds the screen. With a network it wires all five service views and starts their status
     * checks; without one it shows only the network error text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, the layout is never inflated
        // and none of the view fields are assigned.
        if (isFinishing()) {

            return;
        }

        setContentView(R.layout.activity_link_services);

        // Set the header
        setToolbarTitle(R.string.g_partners);

        // Init UI elements
        scrollView = findViewById(R.id.sv_link_service);
        errorText = findViewById(R.id.tv_link_service_error);

        googleFitView = findViewById(R.id.lsv_link_google_fit);
        garminView = findViewById(R.id.lsv_link_garmin_connect);
        polarView = findViewById(R.id.lsv_link_polar_flow);
        fitbitView = findViewById(R.id.lsv_link_fitbit);
        statusView = fitbitView;
        suuntoView = findViewById(R.id.lsv_link_suunto);

        // Both containers start hidden so that exactly one of them becomes visible in the branch
        // below.
        scrollView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        if (AppUtils.isNetworkAvailable(this)) {  // Check for network connection
            // Make buttons visible
            scrollView.setVisibility(View.VISIBLE);

            // Build the Google Fit options and check whether the account has granted them
            FitnessOptions.Builder builder = FitnessOptions.builder();
            // Each data type is requested twice, with access 0 and 1, the values of
            // FitnessOptions.ACCESS_READ and ACCESS_WRITE. The check below therefore needs both
            // read and write scopes for every type.
            builder.addDataType(DataType.E, 0);
            builder.addDataType(DataType.E, 1);
            builder.addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, 0);
            builder.addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, 1);
            builder.addDataType(DataType.F, 0);
            builder.addDataType(DataType.F, 1);
            builder.addDataType(DataType.J, 0);
            builder.addDataType(DataType.J, 1);
            builder.addDataType(DataType.K, 0);
            builder.addDataType(DataType.K, 1);
            builder.addDataType(DataType.L, 0);
            builder.addDataType(DataType.L, 1);
            builder.addDataType(DataType.N, 0);
            builder.addDataType(DataType.N, 1);
            builder.addDataType(DataType.P, 0);
            builder.addDataType(DataType.P, 1);
            builder.addDataType(DataType.R, 0);
            builder.addDataType(DataType.R, 1);
            builder.addDataType(DataType.T, 0);
            builder.addDataType(DataType.T, 1);
            builder.addDataType(DataType.U, 0);
            builder.addDataType(DataType.U, 1);
            builder.addDataType(DataType.V, 0);
            builder.addDataType(DataType.V, 1);
            builder.addDataType(DataType.W, 0);
            builder.addDataType(DataType.W, 1);
            builder.addDataType(DataType.X, 0);
            builder.addDataType(DataType.X, 1);
            builder.addDataType(DataType.Y, 0);
            builder.addDataType(DataType.Y, 1);
            builder.addDataType(DataType.Z, 0);
            builder.addDataType(DataType.Z, 1);
            builder.addDataType(DataType.a0, 0);
            builder.addDataType(DataType.a0, 1);
            builder.addDataType(DataType.d0, 0);
            builder.addDataType(DataType.d0, 1);
            builder.addDataType(DataType.e0, 0);
            builder.addDataType(DataType.e0, 1);
            builder.addDataType(DataType.f0, 0);
            builder.addDataType(DataType.f0, 1);
            builder.addDataType(DataType.i0, 0);
            builder.addDataType(DataType.i0, 1);
            builder.addDataType(DataType.j0, 0);
            builder.addDataType(DataType.j0, 1);
            builder.addDataType(DataType.k0, 0);
            builder.addDataType(DataType.k0, 1);
            builder.addDataType(DataType.l0, 0);
            builder.addDataType(DataType.l0, 1);
            builder.addDataType(DataType.m0, 0);
            builder.addDataType(DataType.m0, 1);
            builder.addDataType(DataType.n0, 0);
            builder.addDataType(DataType.n0, 1);
            builder.addDataType(DataType.o0, 0);
            builder.addDataType(DataType.o0, 1);
            builder.addDataType(DataType.p0, 0);
            builder.addDataType(DataType.p0, 1);
            builder.addDataType(DataType.q0, 0);
            builder.addDataType(DataType.q0, 1);
            builder.addDataType(DataType.r0, 0);
            builder.addDataType(DataType.r0, 1);
            builder.addDataType(DataType.s0, 0);
            builder.addDataType(DataType.s0, 1);
            builder.addDataType(DataType.t0, 0);
            builder.addDataType(DataType.t0, 1);
            builder.addDataType(DataType.u0, 0);
            builder.addDataType(DataType.u0, 1);
            builder.addDataType(DataType.v0, 0);
            builder.addDataType(DataType.v0, 1);
            FitnessOptions fitnessOptions = builder.build();

            // getAccountForExtension yields an account even when nobody has signed in, and
            // hasPermissions is true only if every scope in fitnessOptions has been granted.
            // Lacking even one scope shows the view as unlinked.
            if (!com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getAccountForExtension(this, fitnessOptions), fitnessOptions)) {

                googleFitView.setLinked(false);
            } else {

                googleFitView.setLinked(true);
            }

            // Set click new link service listener
            googleFitView.setOnLinkServiceClickListener(new GoogleLinkClickListener(this, fitnessOptions));
            // The same fitnessOptions instance goes to the link listener, so the scopes it asks
            // for match the scopes checked above.
            googleFitView.setOnUnLinkServiceClickListener(new GoogleLinkListener(this));

            // Look up the user's document in the usersAdmin collection
            polarView.setLinking(true);
            // Builds a reference to the document usersAdmin/<uid> by hand and reads it to learn
            // the polar state. The view is put into its linking state before the read starts.
            FirebaseFirestore polarFirestore = FirebaseFirestore.e();
            polarFirestore.d();
            ResourcePath polarCollectionPath = ResourcePath.fromString("usersAdmin");
            com.google.firebase.firestore.core.Query polarQuery = com.google.firebase.firestore.core.Query.atPath(polarCollectionPath);
            // "usersAdmin" is one segment, and 1 % 2 == 1, so this check passes for this literal
            // path.
            if (polarCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + polarCollectionPath.asString() + " has " + polarCollectionPath.segmentCount());
            }
            // The uid comes from the inherited account field. A null uid fails the precondition
            // check before any path is built.
            String polarUserId = account.getUid();
            Preconditions.checkNotNull(polarUserId, "Provided document path must not be null.");
            // The uid is parsed as a path, so a uid containing "/" adds extra segments.
            ResourcePath polarDocumentPath = (ResourcePath) polarQuery.getPath().append(ResourcePath.fromString(polarUserId));
            // A uid such as "abc" gives 1 + 1 = 2 segments, which is even and passes. A uid "a/b"
            // gives 1 + 2 = 3 segments and throws here, which aborts onCreate.
            if (polarDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + polarDocumentPath.asString() + " has " + polarDocumentPath.segmentCount());
            }
            // Source.SERVER makes the read fail rather than fall back to cached data. The
            // activity-scoped listener is removed when the activity stops, so the callback does
            // not run on a stopped screen.
            new DocumentReference(new DocumentKey(polarDocumentPath), polarFirestore).get(Source.SERVER)
                    .addOnCompleteListener(this, new PolarLinkResultCallback(this));
            polarView.setOnLinkServiceClickListener(new PolarLinkClickListener(this));
            polarView.setOnUnLinkServiceClickListener(new PolarUnlinkListener(this));

            // Same lookup of usersAdmin/<uid> as for polarView, issued as a separate read whose
            // result goes to the Suunto callback.
            suuntoView.setLinking(true);
            FirebaseFirestore suuntoFirestore = FirebaseFirestore.e();
            suuntoFirestore.d();
            ResourcePath suuntoCollectionPath = ResourcePath.fromString("usersAdmin");
            com.google.firebase.firestore.core.Query suuntoQuery = com.google.firebase.firestore.core.Query.atPath(suuntoCollectionPath);
            if (suuntoCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + suuntoCollectionPath.asString() + " has " + suuntoCollectionPath.segmentCount());
            }
            String suuntoUserId = account.getUid();
            Preconditions.checkNotNull(suuntoUserId, "Provided document path must not be null.");
            ResourcePath suuntoDocumentPath = (ResourcePath) suuntoQuery.getPath().append(ResourcePath.fromString(suuntoUserId));
            if (suuntoDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + suuntoDocumentPath.asString() + " has " + suuntoDocumentPath.segmentCount());
            }
            new DocumentReference(new DocumentKey(suuntoDocumentPath), suuntoFirestore).get(Source.SERVER)
                    .addOnCompleteListener(this, new SuuntoLinkResultCallback(this));
            suuntoView.setOnLinkServiceClickListener(new SuuntoLinkClickListener(this));
            suuntoView.setOnUnLinkServiceClickListener(new SuuntoUnlinkListener(this));

            // Retrieve the user services status
            fitbitView.setLinking(true);
            // Third separate read of the same document. Its result goes to
            // LinkServicesStatusListener, which receives this activity and can therefore reach
            // both fitbitView and its alias statusView.
            FirebaseFirestore fitbitFirestore = FirebaseFirestore.e();
            fitbitFirestore.d();
            ResourcePath fitbitCollectionPath = ResourcePath.fromString("usersAdmin");
            com.google.firebase.firestore.core.Query fitbitQuery = com.google.firebase.firestore.core.Query.atPath(fitbitCollectionPath);
            if (fitbitCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + fitbitCollectionPath.asString() + " has " + fitbitCollectionPath.segmentCount());
            }
            String fitbitUserId = account.getUid();
            Preconditions.checkNotNull(fitbitUserId, "Provided document path must not be null.");
            ResourcePath fitbitDocumentPath = (ResourcePath) fitbitQuery.getPath().append(ResourcePath.fromString(fitbitUserId));
            if (fitbitDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + fitbitDocumentPath.asString() + " has " + fitbitDocumentPath.segmentCount());
            }
            new DocumentReference(new DocumentKey(fitbitDocumentPath), fitbitFirestore).get(Source.SERVER)
                    .addOnCompleteListener(this, new LinkServicesStatusListener(this));
            fitbitView.setOnLinkServiceClickListener(new FitbitLinkClickListener(this));
            fitbitView.setOnUnLinkServiceClickListener(new FitbitUnlinkClickListener(this));

            // Fourth separate read of usersAdmin/<uid>, with the result going to the Garmin
            // callback.
            garminView.setLinking(true);
            FirebaseFirestore garminFirestore = FirebaseFirestore.e();
            garminFirestore.d();
            ResourcePath garminCollectionPath = ResourcePath.fromString("usersAdmin");
            com.google.firebase.firestore.core.Query garminQuery = com.google.firebase.firestore.core.Query.atPath(garminCollectionPath);
            if (garminCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + garminCollectionPath.asString() + " has " + garminCollectionPath.segmentCount());
            }
            String garminUserId = account.getUid();
            Preconditions.checkNotNull(garminUserId, "Provided document path must not be null.");
            ResourcePath garminDocumentPath = (ResourcePath) garminQuery.getPath().append(ResourcePath.fromString(garminUserId));
            if (garminDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + garminDocumentPath.asString() + " has " + garminDocumentPath.segmentCount());
            }
            new DocumentReference(new DocumentKey(garminDocumentPath), garminFirestore).get(Source.SERVER)
                    .addOnCompleteListener(this, new GarminLinkResultCallback(this));
            garminView.setOnLinkServiceClickListener(new GarminLinkListener(this));
            garminView.setOnUnLinkServiceClickListener(new GarminUnlinkListener(this));
        } else {  // No internet connection

            // Make no network connection message visible
            errorText.setVisibility(View.VISIBLE);
            // The scroll view stays hidden here, so no service view is shown or wired without a
            // network.
            errorText.setText(R.string.g_msg_network_error);
        }
    }

    /**
     * Handles redirects back into the activity. Only URIs with scheme "sampleapp" and host
     * "callback" are considered, and the path selects the service: "/polar", "/suunto" and
     * "/fitbit" need a "code" parameter, and "/garmin" needs both OAuth parameters. Each
     * recognised service sends its parameters to its own link-authorization function.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Starts as failed and is cleared only when the required parameters are present, so a
        // recognised path without them ends up unlinked below.
        boolean connectionFailed = true;
        LinkServiceView failedView = null;

        // Get intent data
        if (intent != null && intent.getData() != null) {

            String scheme = intent.getData().getScheme();
            String host = intent.getData().getHost();
            String pathSegment = intent.getData().getPath();

            // Any other scheme or host, or a null intent or URI, leaves failedView null, and the
            // intent then changes nothing.
            if (Objects.equals(scheme, "sampleapp") && Objects.equals(host, "callback")) {

                // Polar Flow callback
                if (Objects.equals(pathSegment, "/polar")) {
                    failedView = polarView;

                    // Get token
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the token in order to finish the linking process with Polar
                        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        // The redirect_uri sent is the same callback URI this branch matched, with
                        // "/polar" as its path.
                        data.put("redirect_uri", "sampleapp://callback/polar");

                        // Runs the function in the region named by R.string.cf_main_region. The
                        // result listener is bound to this activity, so on success polarView shows
                        // linked.
                        FunctionCalls.call(endpoint, "polarLinkAuthorization", data, new HttpsCallableOptions.Builder().build(), FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(Task<HttpsCallableResult> task) {

                                if (task.isSuccessful()) {

                                    polarView.setLinked(true);
                                } else {

                                    // A failed call sets both states: the view shows unlinked and
                                    // also shows the link error.
                                    polarView.setLinked(false);
                                    polarView.setLinkError(true);
                                }
                            }
                        });
                    }
                } else if (Objects.equals(pathSegment, "/suunto")) {
                    // Same flow as the polar branch, with the code sent to suuntoLinkAuthorization
                    // and the "/suunto" redirect_uri.
                    failedView = suuntoView;

                    // Get authorization code
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the authorization code in order to finish the linking process with Suunto
                        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        data.put("redirect_uri", "sampleapp://callback/suunto");

                        FunctionCalls.call(endpoint, "suuntoLinkAuthorization", data, new HttpsCallableOptions.Builder().build(), FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(Task<HttpsCallableResult> task) {

                                if (task.isSuccessful()) {

                                    suuntoView.setLinked(true);
                                } else {

                                    suuntoView.setLinked(false);
                                    suuntoView.setLinkError(true);
                                }
                            }
                        });
                    }
                } else if (Objects.equals(pathSegment, "/fitbit")) {
                    // Same flow again for fitbitView, with the code sent to
                    // fitbitLinkAuthorization and the "/fitbit" redirect_uri.
                    failedView = fitbitView;

                    // Get token
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the token in order to finish the linking process with Fitbit
                        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        data.put("redirect_uri", "sampleapp://callback/fitbit");

                        FunctionCalls.call(endpoint, "fitbitLinkAuthorization", data, new HttpsCallableOptions.Builder().build(), FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(Task<HttpsCallableResult> task) {

                                if (task.isSuccessful()) {

                                    fitbitView.setLinked(true);
                                } else {

                                    fitbitView.setLinked(false);
                                    fitbitView.setLinkError(true);
                                }
                            }
                        });
                    }
                } else if (Objects.equals(pathSegment, "/garmin")) {
                    // This path carries oauth_token and oauth_verifier instead of a code, and both
                    // must be present to proceed; if either is missing, garminView is set unlinked
                    // below.
                    failedView = garminView;
                    // Get token
                    String oauthToken = intent.getData().getQueryParameter("oauth_token");
                    String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");

                    if ((oauthToken != null) && (oauthVerifier != null)) {

                        connectionFailed = false;

                        // Set the tokens in order to finish the linking process with Garmin
                        FirebaseFunctions endpoint = FirebaseFunctions.getInstance(getString(R.string.cf_main_region));

                        // Unlike the other three payloads, this one carries no redirect_uri.
                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("oauth_token", oauthToken);
                        data.put("oauth_verifier", oauthVerifier);

                        FunctionCalls.call(endpoint, "garminLinkAuthorization", data, new HttpsCallableOptions.Builder().build(), FunctionCallOptions.create(endpoint, 5, Tasks.forResult(null))).addOnCompleteListener(this, new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(Task<HttpsCallableResult> task) {

                                if (task.isSuccessful()) {

                                    garminView.setLinked(true);
                                } else {

                                    garminView.setLinked(false);
                                    garminView.setLinkError(true);
                                }
                            }
                        });
                    }
                }
            }
        }

        // Reached when a recognised path lacked its parameters. Successful calls report
        // asynchronously through their own listeners, not here.
        if (connectionFailed && failedView != null) {

            failedView.setLinked(false);
        }
    }
}
