/*
 * Lets the paged adapter diff friend search results, matching rows by objectId and contents by
 * equality.
 */
package app.friends

import com.nortalia.android.instantsearch.FriendSearchFriendModel

object FriendDiffCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<FriendSearchFriendModel>() {
    /**
     * Uses the model's equals; a false result makes the row rebind.
     */
    override fun areContentsTheSame(oldItem: FriendSearchFriendModel, newItem: FriendSearchFriendModel): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: FriendSearchFriendModel, newItem: FriendSearchFriendModel): Boolean {
        return oldItem.objectId == newItem.objectId
    }
}
