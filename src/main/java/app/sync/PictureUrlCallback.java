/*
 * Second step of a photo upload, run once the storage download URL is known. It writes that URL to
 * Firestore according to the activity's picture type and passes the write task to
 * SetPictureDocCallback. Type 1 stores the URL as profilePictureURL in both the user and public
 * user documents; type 2 adds a picture entry to the activity's document. The number of documents
 * written travels with the task so the next step can add it to writeCount.
 */
package app.sync;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.firestore.DocumentReference;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.AppLogger;
import app.util2.FirestoreDataUtils;

import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

public class PictureUrlCallback implements OnCompleteListener<Uri> {
    public PictureUrlCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    public final UploadCallback uploadCallback;

    @Override
    public void onComplete(Task<Uri> getDownloadUrlTask) {
        // On failure the chain stops here and the next pending photo is not started.
        if (!getDownloadUrlTask.isSuccessful()) {
            String errorMessage =
                    "Upload failed during getDownloadURLTask: " + getDownloadUrlTask.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        String uploadedUrl = getDownloadUrlTask.getResult().toString();
        uploadCallback.activity.getPictureUUID();
        // Counts the documents this write touches: 2 for type 1, 1 for type 2 and 0 otherwise.
        long docCount = 0;
        Task<Void> setPictureDocTask = null;
        if (uploadCallback.activity.getPictureType() == 1) {
            docCount += 2;
            Map<String, Object> data = new HashMap<>();
            data.put("profilePictureURL", uploadedUrl);
            WriteBatch firestoreBatch = uploadCallback.syncTask.firestore.a();
            DocumentReference docRef = uploadCallback.syncTask.userDocument;
            SetOptions options = SetOptions.merge();
            // The same data map and merge options go to both documents, so profilePictureURL is
            // added without replacing their other fields.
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
            // With merge, only the entry for this pictureUUID inside picturesMap is set; other
            // pictures in the document are kept.
            setPictureDocTask = uploadCallback.syncTask.userDocument.collection("activities").document(uploadCallback.activity.getActivityUUID()).set(activityData, SetOptions.merge());

        }
        // Any picture type other than 1 or 2 writes nothing and ends the chain without starting
        // the next pending photo.
        if (setPictureDocTask == null) {
            return;
        }
        final long docCount_ = docCount;
        final String uploadedUrl_ = uploadedUrl;
        OnCompleteListener<Void> callback = new SetPictureDocCallback(this, docCount_, uploadedUrl_);
        setPictureDocTask.addOnCompleteListener(uploadCallback.syncTask.executor, callback);
    }
}
