// Stand-in for Firebase Storage's StorageReference (not served): one file under the storage folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each reference to a file under the storage folder and does every read, write and delete on
 * the caller's thread before returning, so each task it hands back is already finished; Firebase
 * instead talks to a cloud bucket in the background.
 */
public class StorageReference {
    // Custom metadata by object path; it lives as long as the process.
    private static final Map<String, Map<String, String>> METADATA = new HashMap<>();

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        return new UploadTask(this, write(bytes, metadata));
    }

    public UploadTask putFile(Uri uri) {
        try {
            return new UploadTask(this, write(read(uri), null));
        } catch (IOException e) {
            return new UploadTask(this, Tasks.<UploadTask.TaskSnapshot>forException(
                    new StorageException(StorageException.ERROR_UNKNOWN, "Could not read " + uri, e)));
        }
    }

    private Task<UploadTask.TaskSnapshot> write(byte[] bytes, StorageMetadata metadata) {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot upload to the root reference.");
        }
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
        synchronized (METADATA) {
            METADATA.put(path, metadata == null ? new HashMap<>() : new HashMap<>(metadata.custom));
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot(this, bytes.length));
    }

    private static byte[] read(Uri uri) throws IOException {
        InputStream in;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = applicationContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // Content URIs need a resolver; Storage itself holds no context, as in the real SDK's callers.
    private static Context applicationContext() throws IOException {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("No application to resolve content", e);
        }
    }

    StorageMetadata metadata() {
        synchronized (METADATA) {
            Map<String, String> custom = METADATA.get(path);
            return new StorageMetadata(custom == null ? new HashMap<>() : new HashMap<>(custom), path, file().length());
        }
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(notFound());
        }
        // Gives a file URI to the local copy, where Firebase gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<StorageMetadata> getMetadata() {
        if (!file().isFile()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(metadata());
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(notFound());
        }
        file.delete();
        synchronized (METADATA) {
            METADATA.remove(path);
        }
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && path.equals(((StorageReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://default-bucket/" + path;
    }

    // Short names under which the app's code calls the same members.
    public StorageReference b(String pathString) {
        return child(pathString);
    }

    public UploadTask g(Uri uri) {
        return putFile(uri);
    }
}
