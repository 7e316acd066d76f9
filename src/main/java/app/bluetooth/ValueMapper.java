/*
 * Groups several single-method callbacks in one class, and kind changes behaviour only inside a().
 * By default a() encodes a Report to bytes; kind 2 turns a throwable into a database-open timeout,
 * and kind 3 reads a long from a cursor. b() logs a timer failure, and c() gives the app's minimum
 * SDK version as text. then() maps a failed task's error to a Firestore exception. b(), c() and
 * then() ignore kind.
 */
package app.bluetooth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.support.v4.media.c_2;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.firebase.firestore.FirebaseFirestoreException;

import components.LibraryInfo;
import convert.Converter;
import encoding.DataEncoder;
import functions.Transform;
import persistence.SqliteStore;
import remote.Errors;
import reports.Report;
import serialization.ReportSerializer;
import tasks.Continuation;
import tasks.Task;
import transport.EncodingFormat;
import transport.Function;
import v4.Log2;

import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class ValueMapper
        implements Transform,
                SqliteStore.StoreCallback,
                Converter.Step,
                LibraryInfo.Source.InfoReader,
                Continuation,
                Function {

    public static final ValueMapper PRIMARY = new ValueMapper(0);
    public static final ValueMapper QUATERNARY = new ValueMapper(6);
    public static final ValueMapper QUINARY = new ValueMapper(7);
    public static final ValueMapper SECONDARY = new ValueMapper(4);
    public static final ValueMapper TERTIARY = new ValueMapper(5);
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object a(Object object) {
        switch (kind) {
            case 2:
                EncodingFormat encoding = SqliteStore.ENCODING;
                // The incoming object becomes the cause, so it must be a Throwable or the cast
                // fails before anything is thrown.
                throw new SynchronizationException(
                        "Timed out while trying to open db.", (Throwable) object);

            case 3:
                EncodingFormat storeEncoding = SqliteStore.ENCODING;
                Cursor cursor = (Cursor) object;
                // Only the first column of the next row is read, as a long; an empty or exhausted
                // cursor yields null.
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                } else return null;

            default:
                Report report = (Report) object;
                Objects.requireNonNull(report);
                DataEncoder encoder = ReportSerializer.ENCODER;
                Objects.requireNonNull(encoder);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    encoder.encode(report, stream);
                } catch (IOException e) {
                    // writing to an in-memory stream is not expected to fail
                }
                // If encoding throws IOException, whatever bytes were written so far are returned.
                return stream.toByteArray();
        }
    }

    @Override
    public void b(Object object) {
        String tag = Constants.TAG;
        StringBuilder append = c_2.b("timer failed: ").append(((Throwable) object).getLocalizedMessage());
        // The argument must be a Throwable; its localized message follows the prefix in a warning.
        Log2.warn(tag, append.toString());
    }

    @Override
    public String c(Object object) {
        ApplicationInfo info = ((Context) object).getApplicationInfo();
        // For example, minSdkVersion 21 gives "21"; a missing ApplicationInfo gives an empty
        // string.
        return info != null ? String.valueOf(info.minSdkVersion) : "";
    }

    @Override
    public Object then(Task task) {
        try {
            Continuation<Void, Void> continuation = Errors.VOID_CONTINUATION;
            if (task.isSuccessful()) {
                return (Void) task.getResult();
            }
            Exception e = task.getException();
            // gRPC status exceptions, checked or runtime, are first converted from their status by
            // Errors.
            if (e instanceof StatusException) {
                e = Errors.exceptionFromStatus(((StatusException) e).getStatus());
            } else if (e instanceof StatusRuntimeException) {
                e = Errors.exceptionFromStatus(((StatusRuntimeException) e).getStatus());
            }
            if (e instanceof FirebaseFirestoreException) {
                throw e;
            }
            // Anything not already a FirebaseFirestoreException is wrapped with code UNKNOWN,
            // keeping the message and the original as cause.
            throw new FirebaseFirestoreException(e.getMessage(), FirebaseFirestoreException.Code.UNKNOWN, e);
        } catch (Throwable thrown) {
            // This catch also receives the exceptions thrown above, which leave the method
            // unwrapped even though they are checked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the throwable is rethrown as itself; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
