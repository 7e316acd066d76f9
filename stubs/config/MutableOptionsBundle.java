// Stand-in for CameraX's mutable options bundle keyed by option name (internal; not on the class path).
package config;

public class MutableOptionsBundle extends OptionsBundle implements MutableConfig {
    public static MutableOptionsBundle create() {
        return new MutableOptionsBundle();
    }
}
