// Stand-in for CameraX's capture request config (not on the class path; disguised name): a
// template, options and target surfaces.
package cameracore;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds a capture request's template type, merged options, target surfaces and callbacks;
 * Builder.build copies its lists and merges camera options, then implementation options, so a key
 * set in both keeps the implementation value whatever its priority.
 */
public class CaptureConfig {
    public static final Option.Key CAPTURE_MODE_OPTION = new Option.Key("camerax.core.imageCapture.captureMode");
    public static final Option.Key QUALITY_OPTION = new Option.Key("camerax.core.imageCapture.jpegCompressionQuality");

    public final int templateType;
    public final MutableOptionsBundle options;
    public final List<DeferrableSurface> surfaces;
    /** Told how the capture went. */
    public final List<capture.CaptureCallback> captureCallbacks = new ArrayList<>();

    public CaptureConfig(int templateType, MutableOptionsBundle options, List<DeferrableSurface> surfaces) {
        this.templateType = templateType;
        this.options = options;
        this.surfaces = surfaces;
    }

    public static final class Builder {
        public int templateType = -1;
        public final List<DeferrableSurface> surfaces = new ArrayList<>();
        public final MutableOptionsBundle mutableOptions = new MutableOptionsBundle();
        public final MutableOptionsBundle implementationOptions = new MutableOptionsBundle();
        public final List<capture.CaptureCallback> captureCallbacks = new ArrayList<>();

        public Builder() {
        }

        /** A builder that starts as a copy of config. */
        public Builder(CaptureConfig config) {
            templateType = config.templateType;
            surfaces.addAll(config.surfaces);
            mutableOptions.addAll(config.options);
            captureCallbacks.addAll(config.captureCallbacks);
        }

        public void addImplementationOptions(MutableOptionsBundle options) {
            implementationOptions.addAll(options);
        }

        public void addCameraOptions(MutableOptionsBundle options) {
            mutableOptions.addAll(options);
        }

        public void addSurfaces(Collection<DeferrableSurface> added) {
            surfaces.addAll(added);
        }

        public CaptureConfig build() {
            MutableOptionsBundle options = new MutableOptionsBundle();
            options.addAll(mutableOptions);
            options.addAll(implementationOptions);
            CaptureConfig config = new CaptureConfig(templateType, options, new ArrayList<>(surfaces));
            config.captureCallbacks.addAll(captureCallbacks);
            return config;
        }
    }
}
