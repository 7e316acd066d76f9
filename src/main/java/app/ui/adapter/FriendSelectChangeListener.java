/*
 * Keeps FriendListAdapter2's checkedUserIds in step with a checkbox: checking adds the friend's
 * user id and unchecking removes it.
 */
package app.ui.adapter;

import android.widget.CompoundButton;

import com.nortalia.android.models.FriendModel;

public class FriendSelectChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final FriendListAdapter2 adapter;
    public final FriendModel friend;

    public FriendSelectChangeListener(FriendListAdapter2 adapter, FriendModel friend) {
        this.adapter = adapter;
        this.friend = friend;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch checks membership first, so repeated checked events add the id only once,
        // and unchecking an absent id changes nothing.
        if (isChecked) {
            if (!adapter.checkedUserIds.contains(friend.getUserId())) {
                adapter.checkedUserIds.add(friend.getUserId());
            }
        } else {
            if (adapter.checkedUserIds.contains(friend.getUserId())) {
                adapter.checkedUserIds.remove(friend.getUserId());
            }
        }
    }
}
