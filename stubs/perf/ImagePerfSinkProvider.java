// Stand-in for Fresco's image-performance notifier (needs native code; disguised name): where
// request state goes.
package perf;

public interface ImagePerfSinkProvider {
}
