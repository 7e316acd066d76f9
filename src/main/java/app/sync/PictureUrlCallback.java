package app.sync;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.firestore.DocumentReference;

import java.util.HashMap;
import java.util.Map;

import pc.OnCompleteListener;
import pc.Task;

import app.util2.AppLogger;
import app.util2.FirestoreDataUtils;

import wf.SetOptions;
import wf.WriteBatch;

/**
 * Writes the download URL to Firestore according to the picture type, then passes the write count
 * on to SetPictureDocCallback.
 */
public class PictureUrlCallback implements OnCompleteListener<Uri> {
    public PictureUrlCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    public final UploadCallback uploadCallback;

    @Override
    public void a(Task<Uri> getDownloadUrlTask) {
        if (!getDownloadUrlTask.u()) {
            String errorMessage =
                    "Upload failed during getDownloadURLTask: " + getDownloadUrlTask.p().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        String uploadedUrl = getDownloadUrlTask.q().toString();
        uploadCallback.activity.getPictureUUID();
        long docCount = 0;
        Task<Void> setPictureDocTask = null;
        // Type 1: the URL goes to both the user and the public user documents in one batch,
        // counted as 2 writes.
        if (uploadCallback.activity.getPictureType() == 1) {
            docCount += 2;
            Map<String, Object> data = new HashMap<>();
            data.put("profilePictureURL", uploadedUrl);
            WriteBatch firestoreBatch = uploadCallback.syncTask.firestore.a();
            DocumentReference docRef = uploadCallback.syncTask.userDocument;
            SetOptions options = SetOptions.d;
            firestoreBatch.b(docRef, data, options);
            firestoreBatch.b(uploadCallback.syncTask.publicUserDocument, data, options);
            setPictureDocTask = firestoreBatch.a();
        } else if (uploadCallback.activity.getPictureType() == 2) {
            docCount += 1;
            Map<String, Object> imageData = new HashMap<>();
            FirestoreDataUtils.putNullableBoolean(imageData, "isDeleted", uploadCallback.activity.getDeleted(), false);
            imageData.put("cloudPath", uploadedUrl);
            imageData.put("activityUUID", uploadCallback.activity.getActivityUUID());
            FirestoreDataUtils.putNullableLong(imageData, "ts", uploadCallback.activity.getTimestamp(), false);
            FirestoreDataUtils.putNullableDouble(imageData, "latitude", uploadCallback.activity.getLatitude(), false);
            FirestoreDataUtils.putNullableDouble(imageData, "longitude", uploadCallback.activity.getLongitude(), false);
            Map<String, Object> imageMap = new HashMap<>();
            imageMap.put(uploadCallback.activity.getPictureUUID(), imageData);
            Map<String, Object> activityData = new HashMap<>();
            activityData.put("picturesMap", imageMap);
            setPictureDocTask = uploadCallback.syncTask.userDocument.b("activities").o(uploadCallback.activity.getActivityUUID()).g(activityData, SetOptions.d);
        }
        // Any other type writes nothing. The activity is not marked synced and the pending chain
        // stops here.
        if (setPictureDocTask == null) {
            return;
        }
        // The count is added to writeCount only after the write succeeds.
        final long docCount_ = docCount;
        final String uploadedUrl_ = uploadedUrl;
        OnCompleteListener<Void> callback = new SetPictureDocCallback(this, docCount_, uploadedUrl_);
        setPictureDocTask.d(uploadCallback.syncTask.executor, callback);
    }
}
