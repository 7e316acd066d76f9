/*
 * Runs after a callable function returns and before a photo file is uploaded. On success it waits
 * for the GetTokenResult task from owner.firebaseUser. Only when that also succeeds does it call
 * owner.uploadPhotoFile with the stored activity, storage reference, file Uri and pending
 * iterator. Both listeners run on owner.executor. Either failure logs an error and ends the chain,
 * so later pending photos are not started.
 */
package app.sync;

import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import app.data.model.RunActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.GetTokenResult;

import app.util2.AppLogger;

import com.google.firebase.storage.StorageReference;

import com.google.firebase.functions.HttpsCallableResult;

public class UploadAuthCallback implements OnCompleteListener<HttpsCallableResult> {
    public UploadAuthCallback(SyncTask syncTask, String cloudPath, RunActivity session, StorageReference source, Uri uri, Iterator<RunActivity> pending) {
        this.owner = syncTask;
        this.session = session;
        this.source = source;
        this.uri = uri;
        this.pending = pending;
    }

    /**
     * These final fields are read from the anonymous listener after the token task completes,
     * which is why they are kept on this object.
     */
    public final SyncTask owner;
    public final RunActivity session;
    public final StorageReference source;
    public final Uri uri;
    public final Iterator<RunActivity> pending;

    @Override
    public void onComplete(Task<HttpsCallableResult> getUploadAuthorizationTask) {
        if (!getUploadAuthorizationTask.isSuccessful()) {
            String errorMessage = "Upload failed during getUploadAuthorizationTask: "
                    + getUploadAuthorizationTask.getException().toString();
            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
            return;
        }
        // Refresh the ID token before uploading
        owner.firebaseUser.L(true)
                .addOnCompleteListener(owner.executor, new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> getIdTokenTask) {
                        if (!getIdTokenTask.isSuccessful()) {
                            String errorMessage = "Upload failed during getIdTokenTask: "
                                    + getIdTokenTask.getException().toString();
                            AppLogger.log(Log.ERROR, SyncTask.TAG, errorMessage, true, false);
                            return;
                        }
                        // The claims map is read for fileName and fileSize; if a claim is missing,
                        // get gives null.
                        String fileName = (String) getIdTokenTask.getResult().getClaims().get("fileName");
                        Integer fileSize = (Integer) getIdTokenTask.getResult().getClaims().get("fileSize");
                        owner.uploadPhotoFile(session, source, uri, pending);
                    }
                });
    }
}
