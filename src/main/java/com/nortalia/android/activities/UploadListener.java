/*
 * Continues an upload flow after a callable function succeeds. It force-refreshes the ID token of
 * the FirebaseUser held in storageRef and reads the fileSize and fileName claims. It then puts the
 * byte array to the uploadTarget storage reference. A failed callable or token refresh stops the
 * flow with no message, and an upload failure is only logged.
 */
package com.nortalia.android.activities;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class UploadListener implements OnCompleteListener<HttpsCallableResult> {
    public final TestActivity activity;
    public final StorageReference uploadTarget;
    public final String path;
    public final FirebaseUser storageRef;
    public final byte[] bytes;

    public UploadListener(TestActivity activity, String path, FirebaseUser storageRef, StorageReference uploadTarget, byte[] bytes) {
        this.activity = activity;
        this.path = path;
        this.storageRef = storageRef;
        this.uploadTarget = uploadTarget;
        this.bytes = bytes;
    }

    @Override
    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            // getIdToken(true) forces a refresh, so claims set on the server since the last token
            // are included. The listener is bound to the activity and is dropped if the activity
            // stops.
            storageRef.getIdToken(true).addOnCompleteListener(activity, new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        // Claims come back as a plain map. These casts throw ClassCastException if
                        // the values have other types, and give null when a claim is absent.
                        Integer fileSize = (Integer) task.getResult().getClaims().get("fileSize");
                        String fileName = (String) task.getResult().getClaims().get("fileName");
                        // Lets start uploading.
                        Objects.requireNonNull(uploadTarget);
                        com.google.android.gms.common.internal.Preconditions.checkArgument(bytes != null, "bytes cannot be null");
                        UploadTask uploadTask1 = uploadTarget.putBytes(bytes);

                        uploadTask1.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Upload failures are logged
                                Log.e("UploadListener", "Upload to storage failed", e);
                            }
                        });
                        uploadTask1.addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                UploadTask.TaskSnapshot uploadSnapshot = (UploadTask.TaskSnapshot) o;

                            }
                        });
                    }
                }
            });
        }
    }
}
