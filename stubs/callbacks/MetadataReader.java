// Stand-in for CameraX's metadata image reader (internal; not on the class path) whose listener
// app/callbacks/TaskRunnable2 calls back with; not used by the app's jobs.
package callbacks;

import cameraimpl.ImageReaderHandle;

public class MetadataReader implements ImageReaderHandle {
    /** Listens to the reader underneath; this$0 is the metadata reader it belongs to. */
    public static class ReaderListener {
        public final MetadataReader this$0;

        public ReaderListener(MetadataReader owner) {
            this.this$0 = owner;
        }
    }
}
