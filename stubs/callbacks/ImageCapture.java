// Stand-in for CameraX's ImageCapture use case (CameraX is not on the class path): the state that
// callbacks/TakePictureTask reads; there is no camera, so a capture fails.
package callbacks;

import androidx.camera.core.impl.DeferrableSurface;

import cameracore.CaptureBundle;
import cameracore.CaptureConfig;
import cameracore.CaptureStage;
import cameracore.MutableOptionsBundle;

import com.google.common.util.concurrent.ListenableFuture;

import futures.Futures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class ImageCapture {
    public static final class Pipeline {
    }

    public static final class Defaults {
    }

    public static final Defaults DEFAULT_CONFIG = new Defaults();

    public static final class SequentialExecutor {
        public void post(Runnable runnable, Executor executor) {
            executor.execute(runnable);
        }
    }

    public static final class CaptureProcessor {
        public String processorId = "CaptureProcessor";
        public CaptureBundle captureBundle;

        public void setCaptureBundle(CaptureBundle captureBundle) {
            this.captureBundle = captureBundle;
        }
    }

    public static final class StageConfig {
        public final List<DeferrableSurface> surfaces = new ArrayList<>();
    }

    /** Sends capture requests to the camera. */
    public interface RequestProcessor {
        ListenableFuture<?> process(List<CaptureConfig> configs, int jpegQuality, int rotation);
    }

    public final SequentialExecutor sequentialExecutor = new SequentialExecutor();
    public final AtomicReference<Object> cachedSession = new AtomicReference<>();
    public CaptureProcessor captureProcessor;
    public Object processor;
    public int maxCaptureStages = 1;
    public CaptureConfig captureConfig = new CaptureConfig(2, new MutableOptionsBundle(), new ArrayList<>());
    public final StageConfig stageConfig = new StageConfig();
    public DeferrableSurface deferrableSurface;
    public MutableOptionsBundle cameraOptions = new MutableOptionsBundle();
    public int jpegQuality = 100;
    public int rotation;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Gives a bare Object with no capture session behind it.
     */
    public Object createSession() {
        return new Object();
    }

    /** The configured bundle, or the given default when none was set. */
    public CaptureBundle createCaptureBundle(CaptureBundle defaultBundle) {
        return captureProcessor != null && captureProcessor.captureBundle != null
                ? captureProcessor.captureBundle : defaultBundle;
    }

    /**
     * Each process call ignores its configs, quality and rotation, and returns a future that has
     * already failed.
     */
    public RequestProcessor createProcessor() {
        return (configs, quality, rotationDegrees) ->
                new Futures.ImmediateFailure<>(new IllegalStateException("No camera is attached."));
    }
}
