// Stand-in for Cloud Firestore (not served): the short name under which the first commit's code takes
// FieldValue sentinels. It holds no state of its own.
package wf;

import com.google.firebase.firestore.FieldValue;

public final class j_2 {
    /** FieldValue.delete() */
    public static final FieldValue a = FieldValue.delete();
    /** FieldValue.serverTimestamp() */
    public static final FieldValue b = FieldValue.serverTimestamp();

    private j_2() {
    }

    /** FieldValue.increment(long) */
    public static FieldValue b(long l) {
        return FieldValue.increment(l);
    }

    /** FieldValue.increment(double) */
    public static FieldValue b(double l) {
        return FieldValue.increment(l);
    }
}
