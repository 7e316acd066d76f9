// Stand-in for a Firestore field index and its offset (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package model;

import com.google.firebase.firestore.model.DocumentKey;

public final class IndexSpec {
    private IndexSpec() {
    }

    /** How far indexing has gone: read time, then document key, then batch id. */
    public abstract static class Offset implements Comparable<Offset> {
        public static final Offset NONE = new IndexOffsetValue(Version.NONE, null, -1);

        public abstract Version readTime();

        public abstract DocumentKey documentKey();

        public abstract int largestBatchId();

        public static Offset fromDocument(Doc document) {
            return new IndexOffsetValue(document.getReadTime(), document.getKey(), -1);
        }

        @Override
        public int compareTo(Offset other) {
            int c = readTime().compareTo(other.readTime());
            if (c != 0) {
                return c;
            }
            c = String.valueOf(documentKey()).compareTo(String.valueOf(other.documentKey()));
            if (c != 0) {
                return c;
            }
            return Integer.compare(largestBatchId(), other.largestBatchId());
        }
    }
}
