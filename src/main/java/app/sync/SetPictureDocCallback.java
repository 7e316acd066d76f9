/*
 * Last step of a photo upload, run after the Firestore write of the picture URL succeeds. It adds
 * the document count handed over by PictureUrlCallback to writeCount. It then stores the URL as
 * the activity's cloudPath, with the activity marked synced, in the current user's Realm. Finally
 * it starts the next pending photo if one remains.
 */
package app.sync;

import android.util.Log;

import io.realm.Realm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.AppUtils;

public class SetPictureDocCallback implements OnCompleteListener<Void> {
    public SetPictureDocCallback(PictureUrlCallback callback, final long docCount_, String uploadedUrl_) {
        pictureUrlCallback = callback;
        docCount = docCount_;
        uploadedUrl = uploadedUrl_;
    }

    public final PictureUrlCallback pictureUrlCallback;
    public final long docCount;
    public final String uploadedUrl;


    @Override
    public void onComplete(Task<Void> setPictureDocTask) {
        // A failed write skips both the count and the local update, and the next pending photo is
        // not started.
        if (!setPictureDocTask.isSuccessful()) {
            String errorMessage =
                    "Upload failed during setPictureDocTask: " + setPictureDocTask.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }

        pictureUrlCallback.uploadCallback.syncTask.writeCount += docCount;

        pictureUrlCallback.uploadCallback.activity.getPictureUUID();

        Realm realm = AppUtils.getCurrentUserRealm();
        try {
            realm.a();
            pictureUrlCallback.uploadCallback.activity.setSynced(true);
            pictureUrlCallback.uploadCallback.activity.setCloudPath(uploadedUrl);
            realm.w0(pictureUrlCallback.uploadCallback.activity);
            realm.i();

            pictureUrlCallback.uploadCallback.activity.getPictureUUID();
            // Continuing from here keeps uploads one at a time: each photo starts only after the
            // previous one has been saved locally.
            if (pictureUrlCallback.uploadCallback.pending.hasNext())
                pictureUrlCallback.uploadCallback.syncTask.uploadNextPhoto(
                        pictureUrlCallback.uploadCallback.pending,
                        pictureUrlCallback.uploadCallback.pending.next());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }
}
