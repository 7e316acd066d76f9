/*
 * Asks the user for the READ_CONTACTS permission when a view is clicked.
 */
package app.friends;

import android.view.View;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.app.ActivityCompat;

public final class ContactsPermissionClickListener implements View.OnClickListener {
    public final FriendSearchActivity activity;

    public ContactsPermissionClickListener(FriendSearchActivity friendSearchActivity) {
        this.activity = friendSearchActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FriendSearchActivity this$0 = this.activity;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The system delivers the answer to the activity's onRequestPermissionsResult with the
        // code from getPermissionRequestCode(). That code is how the activity tells this request
        // apart from other requests.
        ActivityCompat.requestPermissions(
                this$0,
                new String[]{"android.permission.READ_CONTACTS"},
                this$0.getPermissionRequestCode());
    }
}
