// Stand-in for a CameraX capture step (internal; not on the class path) that
// app/callbacks/CaptureRequestFunction runs: the request's future ends with the capture.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import cameracore.CaptureConfig;

public final class CaptureSubmitResolver implements CallbackToFutureAdapter.Resolver {
    public final CapturePipeline.Pipeline pipeline;
    public final CaptureConfig.Builder builder;
    public final int kind;

    public CaptureSubmitResolver(CapturePipeline.Pipeline pipeline, CaptureConfig.Builder builder, int kind) {
        this.pipeline = pipeline;
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        builder.captureCallbacks.add(new CaptureRequestCallback(null, completer));
        return "submitStillCapture";
    }
}
