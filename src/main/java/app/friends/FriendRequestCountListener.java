/*
 * Updates the friend-request badge on the friend search screen from a user document. The
 * document's "fl" field is read as a map whose values are also maps. Each entry whose "state" is 3
 * adds one to a count. A count above 0 is shown as text inside the badge circle; a count of 0
 * hides the circle and clears its text.
 */
package app.friends;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FriendRequestCountListener implements OnCompleteListener<DocumentSnapshot> {
    public final FriendSearchActivity activity;

    public FriendRequestCountListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // OnCompleteListener
    public final void onComplete(Task<DocumentSnapshot> task) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        // A failed task, or a document without "fl", leaves the badge exactly as it was.
        if (task.isSuccessful()) {
            DocumentSnapshot documentSnapshot = (DocumentSnapshot) task.getResult();
            Intrinsics.checkNotNull(documentSnapshot);
            if (documentSnapshot.contains("fl")) {
                Object friendList = documentSnapshot.get("fl");
                Intrinsics.checkNotNull(friendList);
                Iterator it = ((Map) friendList).entrySet().iterator();
                int pendingCount = 0;
                while (it.hasNext()) {
                    // Firestore returns whole numbers as Long, which matches this cast. A missing
                    // state is null and is skipped. A value that is not a map throws
                    // ClassCastException.
                    Long state = (Long) ((Map) ((Map.Entry) it.next()).getValue()).get("state");
                    if (state != null && state.longValue() == 3) {
                        pendingCount++;
                    }
                }
                if (pendingCount > 0) {
                    FrameLayout frameLayout = this$0.getAlertCircle();
                    Intrinsics.checkNotNull(frameLayout);
                    // For example, two entries with state 3 show the badge with the text "2".
                    frameLayout.setVisibility(View.VISIBLE);
                    TextView textView = this$0.getAlertCountText();
                    Intrinsics.checkNotNull(textView);
                    textView.setText(String.valueOf(pendingCount));
                    return;
                }
                // Zero matching entries, including an empty "fl" map, hide the circle and clear
                // its text.
                FrameLayout frameLayout2 = this$0.getAlertCircle();
                Intrinsics.checkNotNull(frameLayout2);
                frameLayout2.setVisibility(View.GONE);
                TextView textView2 = this$0.getAlertCountText();
                Intrinsics.checkNotNull(textView2);
                textView2.setText("");
            }
        }
    }
}
