package com.nortalia.android.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import app.listeners.BaseActivity;

import com.nortalia.android.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import pc.a0_2;

import vb.j0_2;

import za.g0_2;

public class TestActivity2 extends BaseActivity implements SensorEventListener {

    public static final int DEFAULT_CODE = 0;

    public TextView debugText;
    public StringBuilder log = new StringBuilder();

    public int stepCount = 0;
    public float initialValue = 0.0F;
    public float stepCounter = 0.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class is already finishing the activity, layout and sensor setup are
        // skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_test_2);
        setToolbarTitle(R.string.g_test);

        debugText = findViewById(R.id.tv_debug);

        Intent intent = getIntent();
        // Codes other than 0 and 1 show the empty debug view.
        int EXTRA_TEST_CODE = intent.getIntExtra("EXTRA_TEST_CODE", DEFAULT_CODE);
        switch (EXTRA_TEST_CODE) {
            case 0:
                // fitness options with read access to DataType.N
                jb.c_2.a_2 fitnessOptionsBuilder = new jb.c_2.a_2(null);
                fitnessOptionsBuilder.a(DataType.N, 0);
                jb.c_2 fitnessOptions = new jb.c_2(fitnessOptionsBuilder, null);

                GoogleSignInAccount account =
                        GoogleSignIn.getAccountForExtension(this, fitnessOptions);
                if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    // Request code 1 must match the case in onActivityResult that runs the query
                    // once access is granted.
                    GoogleSignIn.requestPermissions(
                            this, 1, account, fitnessOptions);
                } else {
                    findDataSources();
                }
                break;
            case 1:
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (sensorManager != null) {
                    Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                    if (stepDetector != null) {
                        sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                    // This local shadows the float field stepCounter; the field is only written in
                    // onSensorChanged.
                    Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    if (stepCounter != null) {
                        // The last argument is the maximum report latency, so counter events may
                        // be batched and arrive up to 15 seconds late.
                        sensorManager.registerListener(this, stepCounter,
                                5000000, //5 seconds
                                15000000); //15 seconds
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused permission dialog leaves the screen without a query.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    findDataSources();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes both step listeners; with other test codes none were registered.
        super.onDestroy();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        switch (sensorType) {
            case Sensor.TYPE_STEP_DETECTOR:
                ++stepCount;
                break;
            case Sensor.TYPE_STEP_COUNTER:
                // the first counter value becomes the baseline
                if (initialValue < 1.0f) {
                    // A counter reading below 1 leaves the baseline unset, so each such event is
                    // taken as the new baseline until a reading reaches 1.
                    initialValue = event.values[0];
                    // Detector steps counted before the baseline are dropped, so both tallies
                    // start from the same event.
                    stepCount = 0;
                }
                // Steps since the baseline: a first reading of 1200 and a later one of 1215 give
                // 15.
                stepCounter = event.values[0] - initialValue;
                log.append("step detector: " + stepCount);
                log.append("step counter: " + stepCounter);
                log.append("\n");
                debugText.setText(log.toString());
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    public final void findDataSources() {
        GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(this);
        int dataType = jb.b_2.a;
        // Throws if no account is signed in; callers reach here only when the fitness permissions
        // have been confirmed or just granted.
        Objects.requireNonNull(account, "null reference");

        GoogleApi client = new jb.d_2(this, new jb.f_2(this, account));

        // request for raw data sources (type 0) of DataType.N
        lb.a_2.a_3 requestBuilder = new lb.a_2.a_3();
        requestBuilder.a = Arrays.asList(new DataType[]{DataType.N});
        requestBuilder.b = new ArrayList<>();
        requestBuilder.b.add(Integer.valueOf(0));
        // Both lists were filled just above, so these checks pass; an empty list would stop the
        // request here.
        za.p_2.l(!requestBuilder.a.isEmpty(), "Must add at least one data type");
        za.p_2.l(!requestBuilder.b.isEmpty(), "Must add at least one data source type");
        lb.a_2 dataSourcesRequest = new lb.a_2(requestBuilder, null);

        // enqueue the query and forward its pending result into a task
        GoogleApiClient apiClient = client.h;
        BasePendingResult result = apiClient.a(new j0_2(apiClient, dataSourcesRequest));
        za.o.a_2 resultConverter = a7.d_2.b;
        v5.b_2 exceptionMapper = za.o.a;
        pc.h_2 completionSource = new pc.h_2<>();
        result.a(new g0_2(result, completionSource, resultConverter, exceptionMapper));
        a0_2 task = completionSource.a;

        pc.e_2 successListener = new pc.e_2() {
            @Override
            public void e(Object dataSources) {
                for (kb.a_2 dataSource : (List<kb.a_2>) dataSources) {
                    Log.i("TestActivity2", "Data source found: " + dataSource.toString());
                    Log.i("TestActivity2", "Data Source type: " + dataSource.a.a);
                    log.append("Data source found: " + dataSource.toString());
                    log.append("Data Source type: " + dataSource.a.a);
                }
                debugText.setText(log.toString());
            }
        };
        Objects.requireNonNull(task);
        Executor executor = pc.i_2.a;
        task.j(executor, successListener);
        task.g(executor, new pc.d_2() {
            @Override
            public void onFailure(Exception exception) {
                Log.e("TestActivity2", "failed", exception);
            }
        });
    }
}
