// Stand-in for a Firebase components holder of one value (not served; disguised name).
package holders;

import java.util.concurrent.atomic.AtomicReference;

import values.Value;

public class ValueHolder {
    public final AtomicReference<Value> value = new AtomicReference<>();
}
