// Stand-in for CameraX's read-only options bundle (internal; not on the class path): a copy of a config's options.
package config;

public class OptionsBundle extends Config {
    public static OptionsBundle from(Config source) {
        OptionsBundle bundle = new OptionsBundle();
        bundle.values.putAll(source.values);
        bundle.priorities.putAll(source.priorities);
        return bundle;
    }
}
