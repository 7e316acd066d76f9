// Stand-in for CameraX's readable config interface (internal; not on the class path).
package config;

public interface ReadableConfig {
    Config getConfig();
}
