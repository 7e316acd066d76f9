package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ClickableItem;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Ranks entries by list position, so entries must already be in rank order; the first three
 * positions get gold, silver and bronze medals.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Each entry's title holds the avatar URI and its subtitle the display name.
	 */
	public List<ClickableItem> entries;
	/**
	 * Passed unchanged as the first argument of formatDistanceWithUnit for every row.
	 */
	public long referenceTime;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public LeaderboardAdapter(List<ClickableItem> entries, long referenceTime) {
		super();

		//Write arguments as adapter variables
		this.entries = entries;
		this.referenceTime = referenceTime;
	}

	//------------------------------------
	//	ADAPTER
	//------------------------------------
	@Override
	public int getItemCount() {
		//Return the number of items in the entry list
		return entries.size();
	}

	/**
	 * Every branch sets the medal's visibility because holders are recycled. A row with a rating
	 * of 0 or less hides its medal even in the top three, and any other rated row gets the
	 * participation medal. INVISIBLE keeps the icon's space, so rows line up whether or not a
	 * medal shows.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		LeaderboardViewHolder currentView = (LeaderboardViewHolder) viewHolder;

		//Create a variable to hold the entry at current position
		ClickableItem currentEntry = this.entries.get(position);

		//Load current item picture in image view
		currentView.avatarView.setImageURI(currentEntry.subtitle);

		//Set on click listener for avatar view
		currentView.avatarView.setOnClickListener(currentEntry.clickListener);

		//Display the current item's title in text view
		currentView.nameView.setText(currentEntry.title);

		//Format the entry's value with its unit
		String displayString = AppUtils.formatDistanceWithUnit(this.referenceTime, currentEntry.rating, 2, true, false);

		//Set the value view's text to the display string
		currentView.valueView.setText(displayString);

		//Check if the current entry's position is 0 (first place)
		if (position == 0 && currentEntry.rating > 0) {
			//Set the current icon view visibility to visible
			currentView.medalIcon.setVisibility(View.VISIBLE);

			//Write gold medal icon to image view
			currentView.medalIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(currentView.medalIcon.getContext(), R.drawable.ic_medal_gold));
		}
		//This entry is in second place
		else if (position == 1 && currentEntry.rating > 0) {
			//Set the current icon view visibility to visible
			currentView.medalIcon.setVisibility(View.VISIBLE);

			//Write silver medal icon to image view
			currentView.medalIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(currentView.medalIcon.getContext(), R.drawable.ic_medal_silver));
		}
		//This entry is in third place
		else if (position == 2 && currentEntry.rating > 0) {
			//Set the current icon view visibility to visible
			currentView.medalIcon.setVisibility(View.VISIBLE);

			//Write bronze medal icon to image view
			currentView.medalIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(currentView.medalIcon.getContext(), R.drawable.ic_medal_bronze_v2));
		} else {
			//Check if the current entry has a rating
			if (currentEntry.rating > 0) {
				//Set the current icon view visibility to visible
				currentView.medalIcon.setVisibility(View.VISIBLE);

				//Write participation medal icon to image view
				currentView.medalIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(currentView.medalIcon.getContext(), R.drawable.ic_medal_participation));
			} else {
				//Change the current icon view's visibility to invisible
				currentView.medalIcon.setVisibility(View.INVISIBLE);
			}


		}
	}

	/**
	 * Every row uses the same layout, so viewType is ignored.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Inflate the current view using ViewInflater
		View root = ViewInflater.inflate(parent, R.layout.item_leaderboard, parent, false);

		//Return a view holder for the inflated view
		return new LeaderboardViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class LeaderboardViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public SimpleDraweeView avatarView;
		public TextView nameView;
		public TextView valueView;
		public ImageView medalIcon;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public LeaderboardViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Write views as view holder views
			this.medalIcon = root.findViewById(R.id.iv_icon);
			this.avatarView = root.findViewById(R.id.spv_profile_picture);
			this.nameView = root.findViewById(R.id.tv_display_name);
			this.valueView = root.findViewById(R.id.tv_value);
		}
	}
}
