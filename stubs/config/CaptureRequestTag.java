// Stand-in for CameraX's capture request tag bundle (internal; not on the class path).
package config;

import java.util.HashMap;
import java.util.Map;

public class CaptureRequestTag {
    public final Map<String, Object> tags = new HashMap<>();
}
