package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.listeners.BaseActivity;
import app.listeners.ErrorCodeStrings;
import app.listeners.FitbitLinkClickListener;
import app.listeners.FunctionsComponentRegistrar;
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

import model.DocumentRefWrapper;
import model.FirestorePath;
import functions.CallOptions;
import functions.EmailCheckResult;
import functions.Endpoint;
import fitness.FitnessOptions;
import checks.Preconditions;
import tasks.OnCompleteListener;
import tasks.Task;
import query.FirestoreQueryBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LinkServicesActivity extends BaseActivity {

    // UI elements
    public ScrollView scrollView;
    public TextView errorText;

    public LinkServiceView googleFitView;  // Connect with Google Fit
    public LinkServiceView garminView;     // Connect with Garmin
    public LinkServiceView polarView;      // Connect with Polar Flow
    public LinkServiceView fitbitView;     // Connect with Fitbit
    public LinkServiceView suuntoView;     // Connect with Suunto

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                googleFitView.setLinked(true);
            } else if (resultCode == RESULT_CANCELED) {

                googleFitView.setLinked(false);
            } else {

                googleFitView.setLinkError(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {

            return;
        }

        setContentView(R.layout.activity_link_services);

        // Set the header
        setHeader(R.string.g_partners);

        // Init UI elements
        scrollView = findViewById(R.id.sv_link_service);
        errorText = findViewById(R.id.tv_link_service_error);

        googleFitView = findViewById(R.id.lsv_link_google_fit);
        garminView = findViewById(R.id.lsv_link_garmin_connect);
        polarView = findViewById(R.id.lsv_link_polar_flow);
        fitbitView = findViewById(R.id.lsv_link_fitbit);
        suuntoView = findViewById(R.id.lsv_link_suunto);

        scrollView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        if (AppUtils.isNetworkAvailable(this)) {  // Check for network connection
            // Make buttons visible
            scrollView.setVisibility(View.VISIBLE);

            // Build the Google Fit options and check whether the account has granted them
            FitnessOptions.Builder builder = new FitnessOptions.Builder(null);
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
            FitnessOptions fitnessOptions = new FitnessOptions(builder, null);

            if (!com.google.android.gms.auth.api.signin.a_2.d(
                    com.google.android.gms.auth.api.signin.a_2.a(this, fitnessOptions), fitnessOptions)) {

                googleFitView.setLinked(false);
            } else {

                googleFitView.setLinked(true);
            }

            // Set click new link service listener
            googleFitView.setOnLinkServiceClickListener(new GoogleLinkClickListener(this, fitnessOptions));
            googleFitView.setOnUnLinkServiceClickListener(new GoogleLinkListener(this));

            // Look up the user's document in the usersAdmin collection
            polarView.setLinking(true);
            FirebaseFirestore polarFirestore = FirebaseFirestore.e();
            polarFirestore.d();
            FirestorePath polarCollectionPath = FirestorePath.fromString("usersAdmin");
            FirestoreQueryBuilder polarQuery = FirestoreQueryBuilder.atPath(polarCollectionPath);
            if (polarCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + polarCollectionPath.asString() + " has " + polarCollectionPath.segmentCount());
            }
            String polarUserId = CurrentUser.getId();
            Preconditions.checkNotNull(polarUserId, "Provided document path must not be null.");
            FirestorePath polarDocumentPath = (FirestorePath) polarQuery.path.append(FirestorePath.fromString(polarUserId));
            if (polarDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + polarDocumentPath.asString() + " has " + polarDocumentPath.segmentCount());
            }
            new com.google.firebase.firestore.a_2(new DocumentRefWrapper(polarDocumentPath), polarFirestore).d(2)
                    .addOnCompleteListener(this, new PolarLinkResultCallback(this));
            polarView.setOnLinkServiceClickListener(new PolarLinkClickListener(this));
            polarView.setOnUnLinkServiceClickListener(new PolarUnlinkListener(this));

            suuntoView.setLinking(true);
            FirebaseFirestore suuntoFirestore = FirebaseFirestore.e();
            suuntoFirestore.d();
            FirestorePath suuntoCollectionPath = FirestorePath.fromString("usersAdmin");
            FirestoreQueryBuilder suuntoQuery = FirestoreQueryBuilder.atPath(suuntoCollectionPath);
            if (suuntoCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + suuntoCollectionPath.asString() + " has " + suuntoCollectionPath.segmentCount());
            }
            String suuntoUserId = CurrentUser.getId();
            Preconditions.checkNotNull(suuntoUserId, "Provided document path must not be null.");
            FirestorePath suuntoDocumentPath = (FirestorePath) suuntoQuery.path.append(FirestorePath.fromString(suuntoUserId));
            if (suuntoDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + suuntoDocumentPath.asString() + " has " + suuntoDocumentPath.segmentCount());
            }
            new com.google.firebase.firestore.a_2(new DocumentRefWrapper(suuntoDocumentPath), suuntoFirestore).d(2)
                    .addOnCompleteListener(this, new SuuntoLinkResultCallback(this));
            suuntoView.setOnLinkServiceClickListener(new SuuntoLinkClickListener(this));
            suuntoView.setOnUnLinkServiceClickListener(new SuuntoUnlinkListener(this));

            // Retrieve the user services status
            fitbitView.setLinking(true);
            FirebaseFirestore fitbitFirestore = FirebaseFirestore.e();
            fitbitFirestore.d();
            FirestorePath fitbitCollectionPath = FirestorePath.fromString("usersAdmin");
            FirestoreQueryBuilder fitbitQuery = FirestoreQueryBuilder.atPath(fitbitCollectionPath);
            if (fitbitCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + fitbitCollectionPath.asString() + " has " + fitbitCollectionPath.segmentCount());
            }
            String fitbitUserId = CurrentUser.getId();
            Preconditions.checkNotNull(fitbitUserId, "Provided document path must not be null.");
            FirestorePath fitbitDocumentPath = (FirestorePath) fitbitQuery.path.append(FirestorePath.fromString(fitbitUserId));
            if (fitbitDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + fitbitDocumentPath.asString() + " has " + fitbitDocumentPath.segmentCount());
            }
            new com.google.firebase.firestore.a_2(new DocumentRefWrapper(fitbitDocumentPath), fitbitFirestore).d(2)
                    .addOnCompleteListener(this, new LinkServicesStatusListener(this));
            fitbitView.setOnLinkServiceClickListener(new FitbitLinkClickListener(this));
            fitbitView.setOnUnLinkServiceClickListener(new FitbitUnlinkClickListener(this));

            garminView.setLinking(true);
            FirebaseFirestore garminFirestore = FirebaseFirestore.e();
            garminFirestore.d();
            FirestorePath garminCollectionPath = FirestorePath.fromString("usersAdmin");
            FirestoreQueryBuilder garminQuery = FirestoreQueryBuilder.atPath(garminCollectionPath);
            if (garminCollectionPath.segmentCount() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + garminCollectionPath.asString() + " has " + garminCollectionPath.segmentCount());
            }
            String garminUserId = CurrentUser.getId();
            Preconditions.checkNotNull(garminUserId, "Provided document path must not be null.");
            FirestorePath garminDocumentPath = (FirestorePath) garminQuery.path.append(FirestorePath.fromString(garminUserId));
            if (garminDocumentPath.segmentCount() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + garminDocumentPath.asString() + " has " + garminDocumentPath.segmentCount());
            }
            new com.google.firebase.firestore.a_2(new DocumentRefWrapper(garminDocumentPath), garminFirestore).d(2)
                    .addOnCompleteListener(this, new GarminLinkResultCallback(this));
            garminView.setOnLinkServiceClickListener(new GarminLinkListener(this));
            garminView.setOnUnLinkServiceClickListener(new GarminUnlinkListener(this));
        } else {  // No internet connection

            // Make no network connection message visible
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.g_msg_network_error);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean connectionFailed = true;

        // Get intent data
        if (intent != null && intent.getData() != null) {

            String scheme = intent.getData().getScheme();
            String host = intent.getData().getHost();
            String pathSegment = intent.getData().getPath();

            if (Objects.equals(scheme, "sampleapp") && Objects.equals(host, "callback")) {

                // Polar Flow callback
                if (Objects.equals(pathSegment, "/polar")) {

                    // Get token
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the token in order to finish the linking process with Polar
                        Endpoint endpoint = Endpoint.forRegion(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        data.put("redirect_uri", "sampleapp://callback/polar");

                        FunctionsComponentRegistrar.call(endpoint, "polarLinkAuthorization", data, new CallOptions(), ErrorCodeStrings.create(endpoint, 5, Endpoint.EndpointFlag.DEFAULT)).addOnCompleteListener(this, new OnCompleteListener<EmailCheckResult>() {
                            @Override
                            public void onComplete(Task<EmailCheckResult> task) {

                                if (task.isSuccessful()) {

                                    polarView.setLinked(true);
                                } else {

                                    polarView.setLinked(false);
                                    polarView.setLinkError(true);
                                }
                            }
                        });
                    }
                } else if (Objects.equals(pathSegment, "/suunto")) {

                    // Get authorization code
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the authorization code in order to finish the linking process with Suunto
                        Endpoint endpoint = Endpoint.forRegion(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        data.put("redirect_uri", "sampleapp://callback/suunto");

                        FunctionsComponentRegistrar.call(endpoint, "suuntoLinkAuthorization", data, new CallOptions(), ErrorCodeStrings.create(endpoint, 5, Endpoint.EndpointFlag.DEFAULT)).addOnCompleteListener(this, new OnCompleteListener<EmailCheckResult>() {
                            @Override
                            public void onComplete(Task<EmailCheckResult> task) {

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

                    // Get token
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {

                        connectionFailed = false;

                        // Set the token in order to finish the linking process with Fitbit
                        Endpoint endpoint = Endpoint.forRegion(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("code", code);
                        data.put("redirect_uri", "sampleapp://callback/fitbit");

                        FunctionsComponentRegistrar.call(endpoint, "fitbitLinkAuthorization", data, new CallOptions(), ErrorCodeStrings.create(endpoint, 5, Endpoint.EndpointFlag.DEFAULT)).addOnCompleteListener(this, new OnCompleteListener<EmailCheckResult>() {
                            @Override
                            public void onComplete(Task<EmailCheckResult> task) {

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
                    // Get token
                    String oauthToken = intent.getData().getQueryParameter("oauth_token");
                    String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");

                    if ((oauthToken != null) && (oauthVerifier != null)) {

                        connectionFailed = false;

                        // Set the tokens in order to finish the linking process with Garmin
                        Endpoint endpoint = Endpoint.forRegion(getString(R.string.cf_main_region));

                        Map<String, Object> data = new HashMap<>();
                        data.put("push", true);
                        data.put("oauth_token", oauthToken);
                        data.put("oauth_verifier", oauthVerifier);

                        FunctionsComponentRegistrar.call(endpoint, "garminLinkAuthorization", data, new CallOptions(), ErrorCodeStrings.create(endpoint, 5, Endpoint.EndpointFlag.DEFAULT)).addOnCompleteListener(this, new OnCompleteListener<EmailCheckResult>() {
                            @Override
                            public void onComplete(Task<EmailCheckResult> task) {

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

        if (connectionFailed) {

            polarView.setLinked(false);
            garminView.setLinked(false);
        }
    }
}
