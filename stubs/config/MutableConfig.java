// Stand-in for CameraX's mutable config interface (internal; not on the class path).
package config;

public interface MutableConfig {
}
