/*
 * Handles a tap on a friend row by asking CloudFunctionApi to accept that user's friend request,
 * with an AcceptRequestCallback built from the same adapter and friend. The check on the adapter's
 * requestingIds set keeps each user to one call at a time: the id goes in before the request and
 * this listener never takes it out.
 */
package app.friends;

import android.view.View;

import com.nortalia.android.instantsearch.FriendSearchFriendModel;

import app.bluetooth.AcceptRequestCallback;
import app.util2.CloudFunctionApi;
import kotlin.jvm.internal.Intrinsics;
import databinding.FriendItemBinding;

public final class AddFriendClickListener implements View.OnClickListener {
    /**
     * The requestingIds set lives on this adapter and is shared with the other row listeners built
     * from it, so their taps all guard against each other.
     */
    public final FriendSearchAdapter adapter;

    public final FriendSearchFriendModel friend;

    public final FriendItemBinding binding;

    public final FriendSearchViewHolder holder;

    public AddFriendClickListener(FriendSearchAdapter friendSearchAdapter,
                                                 FriendSearchFriendModel friendSearchFriendModel, FriendItemBinding friendItemBinding,
                                                 FriendSearchViewHolder friendSearchViewHolder) {
        this.adapter = friendSearchAdapter;
        this.friend = friendSearchFriendModel;
        this.binding = friendItemBinding;
        this.holder = friendSearchViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FriendSearchAdapter this$0 = this.adapter;
        FriendSearchFriendModel friend = this.friend;
        FriendItemBinding binding = this.binding;
        FriendSearchViewHolder this$1 = this.holder;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(binding, "$binding");
        Intrinsics.checkNotNullParameter(this$1, "$holder");
        if (!this$0.requestingIds.contains(friend.objectId.toString())) {
            // The objectId string is the key. Adding it first means a second tap that arrives
            // before the response fails the contains check and is dropped.
            this$0.requestingIds.add(friend.objectId.toString());
            binding.secondaryButton.setVisibility(View.GONE);
            binding.primaryButton.setVisibility(View.GONE);
            binding.progressBar.setVisibility(View.VISIBLE);
            CloudFunctionApi.acceptFriendRequest(this$1.rootView.getContext(), friend.objectId.toString(),
                    friend.displayName, friend.avatarUrl, new AcceptRequestCallback(this$0, friend));
        }
    }
}
