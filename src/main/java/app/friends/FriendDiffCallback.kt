package app.friends

import com.nortalia.android.instantsearch.FriendSearchFriendModel

object FriendDiffCallback : androidx.recyclerview.widget.p_2.e_2<FriendSearchFriendModel>() {
    override fun a(oldItem: FriendSearchFriendModel, newItem: FriendSearchFriendModel): Boolean {
        return oldItem == newItem
    }

    /**
     * Rows are matched by id. The other check compares whole models with equals.
     */
    override fun b(oldItem: FriendSearchFriendModel, newItem: FriendSearchFriendModel): Boolean {
        return oldItem.id == newItem.id
    }
}
