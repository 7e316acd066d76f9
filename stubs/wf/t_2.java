// Stand-in for Cloud Firestore (not served): the short name under which the first commit's code takes
// the merge SetOptions. It holds no state of its own.
package wf;

import com.google.firebase.firestore.SetOptions;

public final class t_2 {
    /** SetOptions.merge() */
    public static final SetOptions d = SetOptions.merge();

    private t_2() {
    }
}
