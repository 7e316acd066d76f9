// Stand-in for CameraX's function-to-transform wrapper under the name that CameraActivity uses
// (not on the class path; disguised name): points at futures.FunctionWrapper.
package chain;

import androidx.arch.core.util.Function;

public final class FunctionWrapper {
    public final futures.FunctionWrapper wrapped;

    public FunctionWrapper(Function function) {
        this.wrapped = new futures.FunctionWrapper(function);
    }
}
