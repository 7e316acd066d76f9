/*
 * Runs on an AsyncTask background thread. It passes two feedMapThumbs cache folders, one under
 * local and one under server, to FileUtils.trimDirectory with limits of 33554432 and 16777216,
 * which are 32 and 16 times 1024×1024.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.util2.FileUtils;

/**
 * Limits the size of the cached feed map thumbnails.
 */

public class ThumbnailCacheTask extends AsyncTask<Void, Void, Void> {

    /**
     * A weak reference, so if the Context is gone by the time the task runs, the task does
     * nothing.
     */
    public WeakReference<Context> contextRef;

    public ThumbnailCacheTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context != null) {
            FileUtils.trimDirectory(
                    context.getCacheDir().getAbsolutePath() + "/" + "com.example.tracker" + "/"
                            + "local" + "/" + "feedMapThumbs" + "/",
                    33554432L);
            FileUtils.trimDirectory(
                    context.getCacheDir().getAbsolutePath() + "/" + "com.example.tracker" + "/"
                            + "server" + "/" + "feedMapThumbs" + "/",
                    16777216L);
        }
        return null;
    }
}
