// Stand-in for CameraX's extendable builder interface (internal; not on the class path).
package core;

import config.MutableConfig;

public interface ExtendableBuilder<T> {
    MutableConfig getMutableConfig();
}
