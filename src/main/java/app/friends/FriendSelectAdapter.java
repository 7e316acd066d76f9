package app.friends;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.instantsearch.FriendSearchFriendModel;

/**
 * Opens the profile screen of a friend search result, passing the user's id (the hit's objectId)
 * as the extra. The context comes from the row's root view.
 */
public final class FriendSelectAdapter implements View.OnClickListener {
    public final FriendSearchViewHolder holder;
    public final FriendSearchFriendModel friend;

    public FriendSelectAdapter(FriendSearchViewHolder holder, FriendSearchFriendModel friend) {
        this.holder = holder;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        Context context = holder.rootView.getContext();
        Intent intent = new Intent(context, FriendProfileActivity.class);
        intent.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, friend.objectId);
        context.startActivity(intent);
    }
}
