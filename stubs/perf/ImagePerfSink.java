// Stand-in for Fresco's image-performance notifier (needs native code; disguised name): receives
// request state updates.
package perf;

public interface ImagePerfSink extends ImagePerfSinkProvider {

    void notifyUpdate(ImageRequestInfo info, int event);

    void notifyFinish(ImageRequestInfo info, int event);
}
