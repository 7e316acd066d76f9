/*
 * A screen titled "ECG" that shows a line chart and manages a Polar Bluetooth stream handler.
 * onCreate configures the chart with an empty LineData, white axis labels and only the left Y
 * axis. onResume creates the handler once and connects it to the heart-rate device address in the
 * user's settings. onPause and onDestroy then act on that same handler.
 */
package com.nortalia.android.activities;

import android.graphics.Color;
import android.os.Bundle;

import com.nortalia.android.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import app.listeners.BaseActivity;

import app.sensor.stream.SensorStreamHandler;

import polar.com.sdk.api.errors.PolarInvalidArgument;

import app.bluetooth2.PolarBleClient;

public class ECGActivity extends BaseActivity {

    public LineChart chart;
    public SensorStreamHandler ecgStreamer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_ecg);

        setTitle("ECG");
        if (this.actionBar != null) {
            this.actionBar.setTitle("ECG");
        }

        chart = findViewById(R.id.chart);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable dragging
        chart.setDragEnabled(true);

        // Pinch zoom is off, but the scale settings below still allow separate X and Y scaling.
        chart.setPinchZoom(false);

        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);

        chart.setDrawGridBackground(false);

        LineData data = new LineData();
        chart.setData(data);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        // These later calls replace the 0 to 100 bounds set just above, so the left axis ends up
        // spanning -3 to +3.
        leftAxis.setAxisMinimum(-3f);
        leftAxis.setAxisMaximum(+3f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The handler is released only here, when the activity is destroyed.
        if (this.ecgStreamer != null) {
            this.ecgStreamer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.ecgStreamer != null) {
            // Pausing does not disconnect the handler; it calls startScan on it.
            this.ecgStreamer.startScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created on the first resume and reused on later ones, so every resume reconnects the
        // same instance.
        if (this.ecgStreamer == null) {
            this.ecgStreamer = new PolarBleClient(this, 0xff);
        }
        // An invalid device address throws PolarInvalidArgument, which is only printed;
        // auto-connect is still started afterwards.
        try {
            this.ecgStreamer.connectDevice(this.userProfile.getSettings().getHeartRateDeviceAddress());
        } catch (PolarInvalidArgument polarInvalidArgument) {
            polarInvalidArgument.printStackTrace();
        }
        if (this.ecgStreamer != null) {
            this.ecgStreamer.startAutoConnect();
        }
    }

}
