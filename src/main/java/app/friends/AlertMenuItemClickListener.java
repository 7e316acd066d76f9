/*
 * Routes a click on a view to the activity's onOptionsItemSelected with the stored menu item, so
 * that tapping the view has the same effect as choosing that item from the options menu.
 */
package app.friends;

import android.view.MenuItem;
import android.view.View;

import com.nortalia.android.instantsearch.FriendSearchActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AlertMenuItemClickListener implements View.OnClickListener {
    public final FriendSearchActivity activity;

    public final MenuItem alertMenuItem;

    public AlertMenuItemClickListener(FriendSearchActivity friendSearchActivity, MenuItem menuItem) {
        this.activity = friendSearchActivity;
        this.alertMenuItem = menuItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FriendSearchActivity this$0 = this.activity;
        MenuItem menuItem = this.alertMenuItem;
        int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A null menu item throws here, before the activity is called.
        Intrinsics.checkNotNullExpressionValue(menuItem, "alertMenuItem");
        this$0.onOptionsItemSelected(menuItem);
    }
}
