// Stand-in for yasea's MP4 record event handler (not served): passes record events to its listener.
package net.ossrs.yasea;

import java.io.IOException;

public class SrsRecordHandler {
    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }

    void notifyRecordPause() {
        listener.onRecordPause();
    }

    void notifyRecordResume() {
        listener.onRecordResume();
    }
}
