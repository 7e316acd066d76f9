/*
 * Shows a camera preview and publishes it as a live RTMP stream to the user's stream URL, with
 * five buttons whose label text also serves as their state. onViewCreated builds the SrsPublisher,
 * registers this fragment as its listener for encoding, RTMP and recording events, starts the
 * camera and wires the buttons. Lifecycle callbacks then pause or resume recording, reopen the
 * camera and rebuild the encoder on rotation. Error callbacks from all three handlers go to
 * showError, which stops the stream and resets the buttons to their idle labels. RunService is
 * bound on create and unbound on destroy, but the binding hooks here are empty.
 */
package app.activitysummary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.services.RunService;
import com.github.faucamp.simplertmp.RtmpHandler;

import io.realm.Realm;

import java.io.IOException;
import java.net.SocketException;
import java.util.Objects;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

public class LivestreamFragment extends Fragment implements RtmpHandler.RtmpListener,
        SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {

    /**
     * Log tag for the fps and bitrate messages below.
     */
    public static final String TAG = LivestreamFragment.class.getSimpleName();

    /**
     * Set in onCreateView; onViewCreated reads realm and the user from it, so it must be set
     * before the view is created.
     */
    public FitnessActivityActivity activity;

    public Realm realm;

    /**
     * Created in onViewCreated; onStart, onResume, onPause and onConfigurationChanged all
     * dereference it, which relies on the view having been created first.
     */
    public SrsPublisher publisher;

    public Button publishButton;

    public Button switchCameraButton;

    public Button recordButton;

    public Button encoderButton;

    public Button pauseButton;

    public SrsCameraView cameraView;

    /**
     * Preview size; the output resolution is given these two values in the opposite order.
     */
    public int videoWidth = 640;

    public int videoHeight = 480;

    /**
     * Empty until onViewCreated reads it from the user's livestream settings.
     */
    public String streamUrl = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getContext(), RunService.class);
        // BIND_AUTO_CREATE starts RunService if it is not already running; onDestroy unbinds the
        // same serviceConnection.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (FitnessActivityActivity) getActivity();
        // Fails fast with a NullPointerException if the fragment is not attached to an activity.
        Objects.requireNonNull(activity);

        return inflater.inflate(R.layout.fragment_fitness_activity_livestream, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        realm = activity.realm;

        // Requires both the user and the user's livestream to be non-null, or this line throws.
        streamUrl = activity.user.getLivestream().getStreamUrl();

        publishButton = (Button) getView().findViewById(R.id.publish);
        switchCameraButton = (Button) getView().findViewById(R.id.swCam);
        recordButton = (Button) getView().findViewById(R.id.record);
        encoderButton = (Button) getView().findViewById(R.id.swEnc);
        pauseButton = (Button) getView().findViewById(R.id.pause);

        // Pause only applies while publishing: a publish click enables it, and stop or showError
        // disables it again.
        pauseButton.setEnabled(false);

        cameraView = (SrsCameraView) getView().findViewById(R.id.glsurfaceview_camera);

        publisher = new SrsPublisher(cameraView);
        publisher.setEncodeHandler(new SrsEncodeHandler(this));
        publisher.setRtmpHandler(new RtmpHandler(this));
        publisher.setRecordHandler(new SrsRecordHandler(this));
        publisher.setPreviewResolution(videoWidth, videoHeight);
        // Height is passed first and width second, so the output is requested as 480 by 640 while
        // the preview is 640 by 480.
        publisher.setOutputResolution(videoHeight, videoWidth);
        publisher.setVideoHDMode();
        publisher.startCamera();

        // Empty callback, so the camera parameters are left as the library sets them.
        cameraView.setCameraCallbacksHandler(new SrsCameraView.CameraCallbacksHandler() {
            @Override
            public void onCameraParameters(Camera.Parameters params) {
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label holds the state: "publish" means idle, "stop" means streaming. Every
                // reset path sets these exact strings, so any change to them must match here, in
                // showError and in onConfigurationChanged.
                if (publishButton.getText().toString().contentEquals("publish")) {
                    publisher.startPublish(streamUrl);
                    publisher.startCamera();

                    // The encoder label names the encoder a click would switch to, so a label of
                    // "soft encoder" means the hard encoder is active.
                    if (encoderButton.getText().toString().contentEquals("soft encoder")) {
                        Toast.makeText(getActivity().getApplicationContext(), "Use hard encoder", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Use soft encoder", Toast.LENGTH_SHORT).show();
                    }

                    publishButton.setText("stop");
                    // The encoder can't be switched mid-stream; it is enabled again on stop or in
                    // showError.
                    encoderButton.setEnabled(false);

                    pauseButton.setEnabled(true);
                } else if (publishButton.getText().toString().contentEquals("stop")) {
                    // Stopping also stops any recording and returns all labels to their idle
                    // values, matching the reset in showError.
                    publisher.stopPublish();
                    publisher.stopRecord();
                    publishButton.setText("publish");
                    recordButton.setText("record");
                    encoderButton.setEnabled(true);

                    pauseButton.setText("Pause");
                    pauseButton.setEnabled(false);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Pause" and "resume" are the two states; the capitalised "Pause" must match the
                // resets in the stop branch and in showError.
                if (pauseButton.getText().toString().equals("Pause")) {
                    publisher.pausePublish();
                    pauseButton.setText("resume");
                } else {
                    publisher.resumePublish();
                    pauseButton.setText("Pause");
                }
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through camera ids: with two cameras, id 1 gives (1 + 1) % 2 = 0, back to
                // the first camera.
                publisher.switchCameraFace((publisher.getCameraId() + 1) % Camera.getNumberOfCameras());
            }
        });

        encoderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than the two known ones makes the click do nothing.
                if (encoderButton.getText().toString().contentEquals("soft encoder")) {
                    publisher.switchToSoftEncoder();
                    encoderButton.setText("hard encoder");
                } else if (encoderButton.getText().toString().contentEquals("hard encoder")) {
                    publisher.switchToHardEncoder();
                    encoderButton.setText("soft encoder");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Button) getView().findViewById(R.id.publish)).setEnabled(true);
        // Recording resumes with the foreground; onPause pauses it.
        publisher.resumeRecord();
    }

    @Override
    public void onPause() {
        super.onPause();
        publisher.pauseRecord();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The camera is reopened only if it was released, for example after the fragment was
        // stopped, so it is never opened twice.
        if (publisher.getCamera() == null) {
            publisher.startCamera();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds the connection made in onCreate, then ends any stream and recording.
        getActivity().unbindService(serviceConnection);
        publisher.stopPublish();
        publisher.stopRecord();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Encoding and recording stop before the orientation changes. Encoding restarts only while
        // the publish label reads "stop". Recording is not restarted, which is why its label is
        // reset.
        publisher.stopEncode();
        publisher.stopRecord();
        recordButton.setText("record");
        publisher.setScreenOrientation(newConfig.orientation);
        if (publishButton.getText().toString().contentEquals("stop")) {
            publisher.startEncode();
        }
        publisher.startCamera();
    }

    // Implementation of RtmpHandler.RtmpListener.

    @Override
    public void onRtmpConnecting(String msg) {
        // Shows the library's connection status message as a toast.
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRtmpConnected(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRtmpVideoStreaming() {
    }

    @Override
    public void onRtmpAudioStreaming() {
    }

    @Override
    public void onRtmpStopped() {
        // RTMP callbacks can arrive after the fragment is detached; with no activity the toast is
        // skipped.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRtmpDisconnected() {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Disconnected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Log.i(TAG, String.format("Output Fps: %f", fps));
    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        // Values of 1000 bps or more log in kbps: 1500000.0 gives 1500 after the division, so it
        // logs 1500.000000 kbps, while 800.0 gives 0 and logs "800 bps".
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Video bitrate: %d bps", rate));
        }
    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Audio bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Audio bitrate: %d bps", rate));
        }
    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        // Every RTMP, record and encode exception is routed to showError.
        showError(e);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        showError(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        showError(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        showError(e);
    }


    /**
     * Shows the exception message, stops streaming and recording, and restores the idle labels.
     * Any exception, such as a null activity after detach, is swallowed, and the steps after the
     * one that threw are skipped.
     */
    public final void showError(Exception e) {
        try {
            Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            publisher.stopPublish();
            publisher.stopRecord();
            publishButton.setText("publish");
            recordButton.setText("record");
            encoderButton.setEnabled(true);
            pauseButton.setText("Pause");
            pauseButton.setEnabled(false);
        } catch (Exception ignored) {
        }
    }

    // Implementation of SrsRecordHandler.SrsRecordListener.

    @Override
    public void onRecordPause() {
        // Toast feedback for the recording callbacks.
        Toast.makeText(getActivity().getApplicationContext(), "Record paused", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordResume() {
        Toast.makeText(getActivity().getApplicationContext(), "Record resumed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordStarted(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), "Recording file: " + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordFinished(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), "MP4 file saved: " + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        showError(e);
    }

    @Override
    public void onRecordIOException(IOException e) {
        showError(e);
    }


    // Implementation of {@link SrsEncodeHandler.SrsEncodeListener}

    @Override
    public void onNetworkWeak() {
        // Toasts for the encoder's network quality events.
        Toast.makeText(getActivity().getApplicationContext(), "Network weak", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkResume() {
        Toast.makeText(getActivity().getApplicationContext(), "Network resume", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        showError(e);
    }

    /**
     * Passes the bound RunService instance to setupServiceBindings and signals disconnects to
     * tearDownServiceBindings.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            RunService.LocalBinder localBinder = (RunService.LocalBinder) binder;
            setupServiceBindings(localBinder.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            tearDownServiceBindings();
        }
    };

    /**
     * Empty hooks; the fragment takes nothing from the service.
     */
    protected void setupServiceBindings(RunService runService) {
    }

    protected void tearDownServiceBindings() {
    }
}
