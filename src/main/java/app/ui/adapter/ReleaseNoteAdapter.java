package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ReleaseNoteItem;

import com.nortalia.android.R;
import com.google.android.material.chip.Chip;

import java.util.List;

/**
 * Shows release notes grouped under header rows; an item's type is its view type, 1 for a header
 * and 2 for a note.
 */
public class ReleaseNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//------------------------------------
	//	MEMBER VARIABLES
	//------------------------------------
	public List<ReleaseNoteItem> items;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public ReleaseNoteAdapter(List<ReleaseNoteItem> items) {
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
		// Item types must stay 1 or 2, since they pick the layout in onCreateViewHolder.
		return this.items.get(position).type;
	}

	/**
	 * Type doubles as view type, so header and note holders are never swapped; each branch touches
	 * only the views its own layout holds.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		ReleaseNoteViewHolder currentView = (ReleaseNoteViewHolder) viewHolder;

		//Create a variable to hold the current release note item
		ReleaseNoteItem currentItem = this.items.get(position);

		//Check the current item's type is a header type
		if (currentItem.type == 1) {
			//Write the current model's date
			currentView.dateView.setText(currentItem.date);

			//Write the current model's title
			currentView.versionView.setText(currentItem.title);
		}
		//The item is a note
		else if (currentItem.type == 2) {
			//Check whether the chip is supposed to be a no change
			if (currentItem.category == 0) {
				//Set the chip color to gray
				currentView.chip.setChipBackgroundColorResource(R.color.gray);

				//Set the chip's text to "No change"
				currentView.chip.setText(currentView.chip.getContext().getString(R.string.release_note_type_no_change));
			}
			//Check whether the chip is supposed to be an issue fix
			else if (currentItem.category == 1) {
				//Set the chip color to blue
				currentView.chip.setChipBackgroundColorResource(R.color.blue);

				//Set the chip's text to "Fixed"
				currentView.chip.setText(currentView.chip.getContext().getString(R.string.release_note_type_fixed));
			}
			//Check whether the chip is supposed to be a change
			else if (currentItem.category == 2) {
				//Set the chip color to orange
				currentView.chip.setChipBackgroundColorResource(R.color.orange);

				//Set the chip's text to "Change"
				currentView.chip.setText(currentView.chip.getContext().getString(R.string.release_note_type_changed));
			}
			//Check whether the chip is supposed to be a new feature
			else if (currentItem.category == 3) {
				//Set the chip color to green
				currentView.chip.setChipBackgroundColorResource(R.color.green);

				//Set the chip's text to "New"
				currentView.chip.setText(currentView.chip.getContext().getString(R.string.release_note_type_feature));
			}

			//Write the current item's note title
			currentView.noteView.setText(currentItem.text);
		}
	}

	/**
	 * Both layouts share ReleaseNoteViewHolder; findViewById returns null for IDs absent from a
	 * layout, so header holders have no chip or note view and note holders no date or version
	 * view.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Declare a view as null object
		View root = null;

		//Check whether the item's type
		if (viewType == 1) {
			//Inflate the current view using ViewInflater
			root = ViewInflater.inflate(parent, R.layout.item_release_note_header, parent, false);
		} else if (viewType == 2) {
			//Inflate the current view using ViewInflater
			root = ViewInflater.inflate(parent, R.layout.item_release_note_note, parent, false);
		}

		//Write the inflated view as this adapter's root view
		return new ReleaseNoteViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class ReleaseNoteViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public TextView dateView;
		public TextView versionView;
		public Chip chip;
		public TextView noteView;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public ReleaseNoteViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Initialize views for view holder
			this.dateView = root.findViewById(R.id.tv_date);
			this.versionView = root.findViewById(R.id.tv_version_name);
			this.chip = root.findViewById(R.id.chip_note_type);
			this.noteView = root.findViewById(R.id.tv_note);
		}
	}
}
