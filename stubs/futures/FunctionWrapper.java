// Stand-in for CameraX's wrapper that turns a plain function into a future transform (not on the
// class path; disguised name).
package futures;

import androidx.arch.core.util.Function;

public final class FunctionWrapper {
    public final Function function;

    public FunctionWrapper(Function function) {
        this.function = function;
    }

    @SuppressWarnings("unchecked")
    public Object apply(Object input) {
        return function.apply(input);
    }
}
