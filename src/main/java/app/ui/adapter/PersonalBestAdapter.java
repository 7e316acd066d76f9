package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ListItem;

import com.nortalia.android.R;

import java.util.List;

/**
 * Mixes header and value rows in one list; each item's timestamp field holds its row type, 1 for a
 * header and 2 for a value.
 */
public class PersonalBestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//------------------------------------
	//	MEMBER VARIABLES
	//------------------------------------
	public List<ListItem> items;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public PersonalBestAdapter(List<ListItem> items) {
		super();

		//Write argument list as adapter list
		this.items = items;
	}

	//------------------------------------
	//	ADAPTER
	//------------------------------------
	@Override
	public int getItemCount() {
		//Return the number of items in the list
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The timestamp is narrowed to int to serve as the view type; only 1 and 2 have matching
		// layouts.
		return (int) this.items.get(position).timestamp;
	}

	/**
	 * Headers bind only icon and title and get no click listener. Headers and values are separate
	 * view types, so a header holder is never recycled into a value row.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		PersonalBestViewHolder currentView = (PersonalBestViewHolder) viewHolder;

		//Create a variable to hold the current list item
		ListItem currentItem = this.items.get(position);

		//Check the current item's type is a header type
		if (currentItem.timestamp == 1L) {
			//Write the current item's image to the properties image view
			currentView.iconView.setImageDrawable(currentItem.icon);

			//Write the current item's title
			currentView.titleView.setText(currentItem.title);
		}
		//Check the current item's type is a value type
		else if (currentItem.timestamp == 2L) {
			//Write the current item's image to the properties image view
			currentView.iconView.setImageDrawable(currentItem.icon);

			//Write the current item's title
			currentView.titleView.setText(currentItem.title);

			//Write the current item's description
			currentView.descriptionView.setText(currentItem.description);

			//Write the current item's value
			currentView.valueView.setText(currentItem.subtitle);

			//Add an onClickListener to the current view
			currentView.root.setOnClickListener(currentItem.clickListener);
		}
	}

	/**
	 * Both layouts share one holder class; findViewById returns null for IDs missing from a
	 * layout, so each row type touches only its own views.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Declare a view as null object
		View root = null;

		//Check whether the item's type
		if (viewType == 1) {
			//Inflate the current view using ViewInflater
			root = ViewInflater.inflate(parent, R.layout.item_personal_best_header, parent, false);
		} else if (viewType == 2) {
			//Inflate the current view using ViewInflater
			root = ViewInflater.inflate(parent, R.layout.item_personal_best_value, parent, false);
		}

		//Write the inflated view as this adapter's root view
		return new PersonalBestViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class PersonalBestViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public ImageView iconView;
		public TextView titleView;
		public TextView descriptionView;
		public TextView valueView;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public PersonalBestViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Write views as view holder views
			this.iconView = root.findViewById(R.id.iv_icon);
			this.titleView = root.findViewById(R.id.tv_title);
			this.descriptionView = root.findViewById(R.id.tv_description);
			this.valueView = root.findViewById(R.id.tv_value);
		}
	}
}
