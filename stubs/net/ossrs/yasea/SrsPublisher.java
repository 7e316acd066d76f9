// Stand-in for yasea's RTMP publisher (not served): opens and releases the camera and keeps the
// publish, record and encoder state; nothing is encoded or sent over the network.
package net.ossrs.yasea;

import android.hardware.Camera;

import com.github.faucamp.simplertmp.RtmpHandler;

public class SrsPublisher {
    private final SrsCameraView view;
    private SrsEncodeHandler encodeHandler;
    private RtmpHandler rtmpHandler;
    private SrsRecordHandler recordHandler;
    private Camera camera;
    private int cameraId;
    private int previewWidth;
    private int previewHeight;
    private int outputWidth;
    private int outputHeight;
    private int screenOrientation;
    private boolean hdMode;
    private boolean softEncoder;
    private boolean encoding;
    private boolean publishing;
    private boolean publishPaused;
    private boolean recording;
    private boolean recordPaused;
    private String url;

    public SrsPublisher(SrsCameraView view) {
        this.view = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        this.encodeHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        this.rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        this.recordHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    /**
     * Only stores the sizes; yasea's SrsPublisher passes the output resolution on to its encoder
     * as a portrait or landscape size.
     */
    public void setOutputResolution(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setVideoHDMode() {
        this.hdMode = true;
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    /** Opens the selected camera if none is open; a device without that camera leaves it closed. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null && view.callbacksHandler != null) {
            view.callbacksHandler.onCameraParameters(camera.getParameters());
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void switchCameraFace(int id) {
        stopCamera();
        cameraId = id;
        startCamera();
    }

    /**
     * Only sets a flag here, whereas yasea's SrsPublisher starts its audio and video encoders at
     * this call.
     */
    public void startEncode() {
        encoding = true;
    }

    public void stopEncode() {
        encoding = false;
    }

    /**
     * Only records the choice; yasea switches its encoder to software encoding.
     */
    public void switchToSoftEncoder() {
        softEncoder = true;
    }

    public void switchToHardEncoder() {
        softEncoder = false;
    }

    /** Starts a session to the URL; the stand-in has no network, so it stays at "connecting". */
    public void startPublish(String rtmpUrl) {
        url = rtmpUrl;
        publishing = true;
        publishPaused = false;
        startEncode();
        if (rtmpHandler != null) {
            rtmpHandler.notifyRtmpConnecting("Connecting to " + rtmpUrl);
        }
    }

    public void pausePublish() {
        if (publishing) {
            publishPaused = true;
        }
    }

    public void resumePublish() {
        publishPaused = false;
    }

    public void stopPublish() {
        boolean wasPublishing = publishing;
        publishing = false;
        publishPaused = false;
        stopEncode();
        if (wasPublishing && rtmpHandler != null) {
            rtmpHandler.notifyRtmpStopped();
        }
    }

    public void pauseRecord() {
        if (recording && !recordPaused) {
            recordPaused = true;
            recordHandler.notifyRecordPause();
        }
    }

    public void resumeRecord() {
        if (recording && recordPaused) {
            recordPaused = false;
            recordHandler.notifyRecordResume();
        }
    }

    public void stopRecord() {
        recording = false;
        recordPaused = false;
    }
}
