package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ActionButtonState;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Shows one row per linkable account with a link or unlink button, replaced by a progress bar
 * while busy.
 */
public class LinkAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//------------------------------------
	//	MEMBER VARIABLES
	//------------------------------------
	public List<ActionButtonState> items;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public LinkAccountAdapter(List<ActionButtonState> items) {
		super();

		this.items = items;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	/**
	 * The model's flags are used as follows: visible picks the linked state (Unlink text and
	 * secondaryListener), enabled shows the progress bar in place of the button, and selected
	 * enables the button. Each flag sets both outcomes because rows are recycled. INVISIBLE rather
	 * than GONE keeps the button's space, so the row does not resize when loading starts or ends.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		LinkAccountViewHolder view = (LinkAccountViewHolder) viewHolder;

		//Create a variable to hold the current model
		ActionButtonState model = this.items.get(position);

		//Add the current model as the button view's tag
		view.actionButton.setTag(model);

		//Write the current model's icon as the icon's image view's drawable
		view.iconView.setImageDrawable(model.icon);

		//Write the current model's label to the current view holder
		view.titleView.setText(model.label);

		//Check if this account is linked
		if (model.visible) {
			//Set the current button's text to "Unlink"
			view.actionButton.setText(view.actionButton.getContext().getString(R.string.g_unlink));

			//Set the button's listener to the secondary listener
			view.actionButton.setOnClickListener(model.secondaryListener);
		} else {
			//Set the current button's text to "Link"
			view.actionButton.setText(view.actionButton.getContext().getString(R.string.g_link));

			//Set the button's listener to the primary listener
			view.actionButton.setOnClickListener(model.primaryListener);
		}

		//Check if this account is loading
		if (model.enabled) {
			//Change the current button's visibility to hidden
			view.actionButton.setVisibility(View.INVISIBLE);

			//Change the current progress bar's visibility to visible
			view.progressBar.setVisibility(View.VISIBLE);
		} else {
			//Change the current button's visibility to visible
			view.actionButton.setVisibility(View.VISIBLE);

			//Change the current progress bar's visibility to invisible
			view.progressBar.setVisibility(View.INVISIBLE);
		}

		//Check if the current account is selected
		if (model.selected) {
			//Enable the current button
			view.actionButton.setEnabled(true);
		} else {
			//Disable the current button
			view.actionButton.setEnabled(false);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Inflate the current view using ViewInflater
		View root = ViewInflater.inflate(parent, R.layout.item_link_account, parent, false);

		//Return an instance of LinkAccountAdapter.LinkAccountViewHolder
		return new LinkAccountViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class LinkAccountViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public ImageView iconView;
		public TextView titleView;
		public MaterialButton actionButton;
		public ProgressBar progressBar;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public LinkAccountViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Initialize views for view holder
			this.iconView = root.findViewById(R.id.iv_link_account);
			this.titleView = root.findViewById(R.id.tv_link_account);
			// The button's tag carries the bound ActionButtonState so the listeners can tell which
			// account was tapped.
			this.actionButton = root.findViewById(R.id.mbtn_link_account);
			this.progressBar = root.findViewById(R.id.pb_link_account);
		}
	}
}
