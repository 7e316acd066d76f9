/*
 * Binds paged friend search results to rows that show a name, an avatar, a Facebook source badge
 * and a friend-request button. The button's label, enabled state and click listener follow the
 * local friend record. The PagedListAdapter diffs pages with the given item callback. Each bind
 * reads the item from the current PagedList, then consults facebookIdSet, requestingIds and
 * realmRepository in that order. Rows whose ids are in requestingIds show only a progress bar,
 * which takes priority over any stored status.
 */
package app.friends

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nortalia.android.R
import com.nortalia.android.instantsearch.FriendSearchFriendModel
import app.data.model.UserAccount
import app.data.model.UserProfile
import databinding.FriendItemBinding

class FriendSearchAdapter(diffUtilCallBack: androidx.recyclerview.widget.DiffUtil.ItemCallback<FriendSearchFriendModel>, var realmRepository: UserProfile, var facebookIdSet: Set<String>) : androidx.paging.PagedListAdapter<FriendSearchFriendModel, FriendSearchViewHolder>(diffUtilCallBack){
    /**
     * Holds object ids as strings. A row whose id is here shows a progress bar in place of both
     * buttons. It is a public mutable field, so code outside the adapter can change it, and the
     * change appears the next time that row is bound.
     */
    @JvmField val requestingIds = HashSet<String>()

    override fun onBindViewHolder(holder: FriendSearchViewHolder, position: Int) {
        val binding = FriendItemBinding.bind(holder.rootView)

        // An immutable list is a snapshot and is read directly. A live list gets loadAround first
        // so that pages near position are fetched. A null list throws.
        val differ: androidx.paging.PagedList<FriendSearchFriendModel>? = currentList
        val snapshot = if (differ != null && differ.isImmutable) differ else null
        val pagedList = if (snapshot == null) differ else null
        val item: FriendSearchFriendModel? = if (snapshot != null) {
            snapshot.get(position)
        } else {
            if (pagedList == null) {
                throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
            }
            pagedList.loadAround(position)
            pagedList.get(position)
        }

        // A null item is a placeholder for a page not yet loaded, and it skips all binding.
        item?.let {
            binding.tvDisplayName.text = it.displayName
            binding.spvProfilePicture.setImageURI(it.avatarUrl)

            binding.spvProfilePicture.setOnClickListener(FriendSelectAdapter(holder, it))

            // The badge shows only when the item's facebookId is in facebookIdSet; the contacts
            // badge is always hidden.
            if (facebookIdSet.contains(it.facebookId)){
                binding.ivSourceFacebook.visibility = View.VISIBLE
            } else {
                binding.ivSourceFacebook.visibility = View.GONE
            }

            binding.ivSourceContacts.visibility = View.GONE

            if (requestingIds.contains(it.objectId.toString())){
                binding.mbtnAddUser.visibility = View.GONE
                binding.mbtnRefuseUser.visibility = View.GONE
                binding.pbAddUser.visibility = View.VISIBLE
            } else {
                // Looks up the friend record whose id field equals the objectId as a string;
                // findFirst returns null when nothing matches.
                val query = realmRepository.getFriends().where()
                query.equalTo("id", it.objectId.toString())
                val foundUser = query.findFirst() as UserAccount?

                if (foundUser == null || foundUser.status == 0L){
                    binding.mbtnAddUser.visibility = View.VISIBLE
                    binding.mbtnRefuseUser.visibility = View.GONE
                    binding.pbAddUser.visibility = View.GONE
                    binding.mbtnAddUser.setText(R.string.g_add)
                    binding.mbtnAddUser.isEnabled = true
                    binding.mbtnAddUser.setOnClickListener(DeclineFriendClickListener(this, it, binding, holder))
                } else {
                    // Statuses 1 and 2 both show a disabled Sent label and set no new listener.
                    // Status -1 shows Accept alone, while status 3 shows Accept and Refuse side by
                    // side.
                    if (foundUser.status == 1L){
                        binding.mbtnAddUser.visibility = View.VISIBLE
                        binding.mbtnRefuseUser.visibility = View.GONE
                        binding.pbAddUser.visibility = View.GONE
                        binding.mbtnAddUser.setText(R.string.g_sent)
                        binding.mbtnAddUser.isEnabled = false
                    } else if (foundUser.status == -1L){
                        binding.mbtnAddUser.visibility = View.VISIBLE
                        binding.mbtnRefuseUser.visibility = View.GONE
                        binding.pbAddUser.visibility = View.GONE
                        binding.mbtnAddUser.setText(R.string.g_accept)
                        binding.mbtnAddUser.isEnabled = true
                        binding.mbtnAddUser.setOnClickListener(CancelFriendClickListener(this, it, binding, holder))
                    } else if (foundUser.status == 2L) {
                        binding.mbtnAddUser.visibility = View.VISIBLE
                        binding.mbtnRefuseUser.visibility = View.GONE
                        binding.pbAddUser.visibility = View.GONE
                        binding.mbtnAddUser.setText(R.string.g_sent)
                        binding.mbtnAddUser.isEnabled = false
                    } else if (foundUser.status == 3L) {
                        binding.mbtnAddUser.visibility = View.VISIBLE
                        binding.mbtnRefuseUser.visibility = View.VISIBLE
                        binding.pbAddUser.visibility = View.GONE
                        binding.mbtnAddUser.setText(R.string.g_accept)
                        binding.mbtnRefuseUser.setText(R.string.g_refuse)
                        binding.mbtnAddUser.isEnabled = true
                        binding.mbtnRefuseUser.isEnabled = true
                        binding.mbtnAddUser.setOnClickListener(AddFriendClickListener(this, it, binding, holder))
                        binding.mbtnRefuseUser.setOnClickListener(AcceptFriendClickListener(this, it, binding, holder))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendSearchViewHolder {
        // Inflates item_friend_manager without attaching it, leaving attachment to RecyclerView.
        return FriendSearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend_manager, parent, false))
    }
}
