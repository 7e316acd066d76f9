// Stand-in for Cloud Firestore's local document record (not served; disguised name) that
// app/camera/CallbackAdapter reads: whether it has writes not yet sent.
package model;

public class DocumentData {
    public boolean pendingWrites;

    public boolean hasPendingWrites() {
        return pendingWrites;
    }
}
