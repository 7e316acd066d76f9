/*
 * A Config wrapped as a ReadableConfig of capture request options. Its builder collects options in
 * a mutable bundle. fromCamera fills that bundle by passing a DualCallback to findOptions, and
 * DualCallback copies each option under the camera2 capture-request prefix along with its source
 * priority. build freezes the collected options into an OptionsBundle.
 */
package app.camera;

import config.Config;
import config.MutableConfig;
import config.MutableOptionsBundle;
import config.OptionsBundle;
import config.ReadableConfig;

import core.ExtendableBuilder;

/** Capture request options backed by a {@link Config}. */
public class CameraConfig implements ReadableConfig {
    public final Config config ;

    public CameraConfig(Config config) {
        this.config   = config;
    }
    @Override
    public Config getConfig() {
        return config;
    }

    /** Builder for a {@link CameraConfig}. */
    public static final class CameraConfigBuilder
        implements
            ExtendableBuilder <CameraConfig>
    {
        public final MutableOptionsBundle optionsBuilder = MutableOptionsBundle.create();
        public static CameraConfigBuilder fromCamera(Config cameraImplConfig) {
            /*
             * Creates the CameraConfigBuilder from the current configuration of the
             * camera implementation.
             */
            CameraConfigBuilder builder = new CameraConfigBuilder();
            // Options outside the prefix are never offered to the callback, so they are not copied
            // into the builder.
            cameraImplConfig.findOptions
                ("camera2.captureRequest.option.",
                new DualCallback(builder, cameraImplConfig, 0));
            return builder;
        }

        @Override
        public MutableConfig getMutableConfig() {
            return optionsBuilder;
        }

        /**
         * Each call snapshots the current bundle, so options added after build do not appear in
         * configs that were already built.
         */
        public CameraConfig build() {
            return new CameraConfig(OptionsBundle.from(optionsBuilder));
        }
    }
}
