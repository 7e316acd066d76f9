package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists friends with a checkbox each; which friends are checked is kept in checkedUserIds, not in
 * the recycled checkbox views.
 */
public class FriendListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<FriendModel> friends;
	/**
	 * Holds the user IDs of checked friends; onBindViewHolder reads it to restore each row's
	 * checkbox state.
	 */
	public ArrayList<String> checkedUserIds = new ArrayList<>();

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public FriendListAdapter2(List<FriendModel> friends) {
		super();

		//Write argument friend list as adapter friend list
		this.friends = friends;
	}

	//------------------------------------
	//	ADAPTER
	//------------------------------------
	@Override
	public int getItemCount() {
		//Return the number of items in the friend list
		return friends.size();
	}

	/**
	 * The new listener is attached before setChecked because setChecked fires the listener when
	 * the state changes; in the other order a recycled row would report that change through the
	 * previous friend's listener.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		FriendViewHolder currentviewHolder = (FriendViewHolder) viewHolder;

		//Create a variable to hold the current friend model
		FriendModel currentFriendModel = friends.get(position);

		//Apply the avatar to the current view
		currentviewHolder.avatarView.setImageURI(currentFriendModel.getProfilePictureURL());

		//Apply the display name to the current view
		currentviewHolder.nameView.setText(currentFriendModel.getDisplayName());

		//Create and assign an on checked change listener to the checkbox view
		currentviewHolder.checkBox.setOnCheckedChangeListener(new FriendSelectChangeListener(this, currentFriendModel));

		//Check if checked users array list contains the current model's ID
		boolean checked = this.checkedUserIds.contains(currentFriendModel.getUserId());

		//Set the current friend model's status as checked based on the above variable
		currentviewHolder.checkBox.setChecked(checked);
	}

	/**
	 * Every row uses the same layout, so viewType is ignored.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Inflate the current view using ViewInflater
		View root = ViewInflater.inflate(parent, R.layout.item_friend, parent, false);

		//Return an instance of FriendListAdapter2.FriendViewHolder
		return new FriendViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class FriendViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public SimpleDraweeView avatarView;
		public TextView nameView;
		public CheckBox checkBox;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public FriendViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Initialize views for view holder
			this.avatarView = root.findViewById(R.id.spv_friend);
			this.nameView = root.findViewById(R.id.tv_friend_name);
			this.checkBox = root.findViewById(R.id.cb_friend);
		}
	}
}
