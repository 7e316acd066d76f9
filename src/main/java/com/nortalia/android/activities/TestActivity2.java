/*
 * Runs one of two test modes, picked by the launching intent's integer extra, and shows the
 * results in a debug text view. Mode 0 asks for read access to heart-rate data through Google
 * Sign-In and, once access is granted, queries the Fitness sensors client for raw heart-rate data
 * sources. Access may already be held, or may be granted later through onActivityResult with
 * request code 1. Mode 1 registers the activity as listener for the platform step detector and
 * step counter, and onSensorChanged keeps running counts in the fields. Both modes append to the
 * shared log builder and rewrite its whole text into the view after each update.
 */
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
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataSourcesRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;



public class TestActivity2 extends BaseActivity implements SensorEventListener {

    /**
     * Used when the intent carries no EXTRA_TEST_CODE, so a bare launch runs the heart-rate data
     * source query.
     */
    public static final int DEFAULT_CODE = 0;

    public TextView debugText;
    /**
     * Holds every line shown in debugText and is never cleared, so each update redisplays the
     * whole history.
     */
    public StringBuilder log = new StringBuilder();

    /**
     * Counts step-detector events since the step-counter baseline was taken; it is reset to zero
     * when the baseline is set.
     */
    public int stepCount = 0;
    /**
     * Step-counter reading used as the baseline; any value under 1 counts as not yet set.
     */
    public float initialValue = 0.0F;
    /**
     * Steps since the baseline, taken as the current counter reading minus initialValue.
     */
    public float stepCounter = 0.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class's onCreate has already finished the activity, layout and sensor setup
        // are skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_test_2);
        setToolbarTitle(R.string.g_test);

        debugText = findViewById(R.id.tv_debug);

        Intent intent = getIntent();
        int EXTRA_TEST_CODE = intent.getIntExtra("EXTRA_TEST_CODE", DEFAULT_CODE);
        // Any code other than 0 or 1 leaves the screen with an empty debug view.
        switch (EXTRA_TEST_CODE) {
            case 0:
                // fitness options with read access to DataType.N
                FitnessOptions.Builder fitnessOptionsBuilder = FitnessOptions.builder();
                fitnessOptionsBuilder.addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ);
                FitnessOptions fitnessOptions = fitnessOptionsBuilder.build();

                GoogleSignInAccount account =
                        GoogleSignIn.getAccountForExtension(this, fitnessOptions);
                // Request code 1 must match the case in onActivityResult, which starts the query
                // once the user grants access.
                if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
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
                    Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    if (stepCounter != null) {
                        // The two numbers are the sampling period and the maximum report latency
                        // in microseconds, so counter readings may arrive batched rather than one
                        // at a time.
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
        // A declined or cancelled permission request gives another result code, and nothing
        // further happens.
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
        // Unregistering removes this listener from every sensor it was registered with; in mode 0
        // nothing was registered.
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
                    // A first reading of 0 keeps the baseline unset, so the next reading is taken
                    // as the baseline instead.
                    initialValue = event.values[0];
                    stepCount = 0;
                }
                // Example: a first reading of 1200 sets the baseline to 1200 and stepCount to 0; a
                // later reading of 1215 gives stepCounter 15.
                stepCounter = event.values[0] - initialValue;
                // Only counter events refresh the view, so detector increments show up at the next
                // counter event; the two parts are appended without a separator.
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
        // Reached only after access is confirmed; requireNonNull throws NullPointerException with
        // the message "null reference" when no account has signed in.
        GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(this);
        int dataType = DataSource.TYPE_RAW;
        Objects.requireNonNull(account, "null reference");

        com.google.android.gms.fitness.SensorsClient client = Fitness.getSensorsClient(this, account);

        // request for raw data sources (type 0) of DataType.N
        DataSourcesRequest.Builder requestBuilder = new DataSourcesRequest.Builder();
        requestBuilder.setDataTypes(DataType.TYPE_HEART_RATE_BPM);
        requestBuilder.setDataSourceTypes(dataType);
        // Both lists were filled just above, so build's checks pass; an empty list would stop the
        // request here.
        DataSourcesRequest dataSourcesRequest = requestBuilder.build();

        // enqueue the query and forward its pending result into a task
        Task task = client.findDataSources(dataSourcesRequest);

        OnSuccessListener successListener = new OnSuccessListener() {
            @Override
            public void onSuccess(Object dataSources) {
                // The task's untyped result is cast to a list of data sources; an empty list just
                // redisplays the log unchanged.
                for (DataSource dataSource : (List<DataSource>) dataSources) {
                    Log.i("TestActivity2", "Data source found: " + dataSource.toString());
                    Log.i("TestActivity2", "Data Source type: " + dataSource.getDataType().getName());
                    log.append("Data source found: " + dataSource.toString());
                    log.append("Data Source type: " + dataSource.getDataType().getName());
                }
                debugText.setText(log.toString());
            }
        };
        Objects.requireNonNull(task);
        // Running both listeners on the main thread lets the success callback update debugText
        // directly.
        Executor executor = TaskExecutors.MAIN_THREAD;
        task.addOnSuccessListener(executor, successListener);
        task.addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Failures go only to Logcat; the debug view is left as it was.
                Log.e("TestActivity2", "failed", exception);
            }
        });
    }
}
