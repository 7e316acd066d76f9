package com.nortalia.android.activities;

import androidx.annotation.NonNull;

import pc.c_2;
import pc.d_2;
import pc.e_2;
import pc.g_2;

import java.util.Objects;

/**
 * Runs after a cloud function call. Only when task.u() holds does it call storageRef.L(true). When
 * that also passes, it uploads bytes to uploadTarget.
 */
public class UploadListener implements c_2<gg.i_2> {
    public final TestActivity activity;
    public final vg.i_2 uploadTarget;
    public final String path;
    public final te.g_2 storageRef;
    public final byte[] bytes;

    public UploadListener(TestActivity activity, String path, te.g_2 storageRef, vg.i_2 uploadTarget, byte[] bytes) {
        this.activity = activity;
        this.path = path;
        this.storageRef = storageRef;
        this.uploadTarget = uploadTarget;
        this.bytes = bytes;
    }

    @Override
    public void a(@NonNull g_2<gg.i_2> task) {
        if (task.u()) {
            storageRef.L(true).c(activity, new c_2<te.i_2>() {
                @Override
                public void a(@NonNull g_2<te.i_2> task) {
                    if (task.u()) {
                        Integer fileSize = (Integer) task.q().b.get("fileSize");
                        String fileName = (String) task.q().b.get("fileName");
                        // Lets start uploading.
                        Objects.requireNonNull(uploadTarget);
                        // bytes must be non-null before the upload task is built; uploadTarget is
                        // required just above in the same way.
                        za.p_2.b(bytes != null, "bytes cannot be null");
                        vg.p_2 uploadTask1 = new vg.u_2(uploadTarget, null, bytes);
                        uploadTask1.E();

                        uploadTask1.c.a(null, null, new d_2() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Upload failures are ignored
                            }
                        });
                        uploadTask1.b.a(null, null, new e_2() {
                            @Override
                            public void e(Object o) {
                                vg.u_2.b_2 uploadSnapshot = (vg.u_2.b_2) o;
                            }
                        });
                    }
                }
            });
        }
    }
}
