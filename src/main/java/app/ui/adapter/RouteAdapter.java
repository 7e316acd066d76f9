package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Album;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.model2.SeriesPair;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Lists routes after up to two fixed rows: an optional None row, then a Create row whenever
 * selectedKey is non-null. getItemViewType and onBindViewHolder must agree on this order.
 */
public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//------------------------------------
	//	MEMBER VARIABLES
	//------------------------------------
	public UserProfile profile;
	/**
	 * Route ID from the profile's settings; null marks the None row as selected when showSelection
	 * is true.
	 */
	public String selectedId;
	/**
	 * Only tested for null; a non-null value adds the Create row.
	 */
	public String selectedKey;
	public long unitSystem = 1;
	public List<SeriesPair> routes;
	public View.OnClickListener onRouteClick;
	public View.OnClickListener onRouteNoneClick;
	public View.OnClickListener onNoneClick;
	public View.OnClickListener onCreateClick;
	public boolean hasNoneRow;
	/**
	 * When false, no row gets a highlight stroke.
	 */
	public boolean showSelection;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public RouteAdapter(UserProfile profile, List<SeriesPair> routes, View.OnClickListener onRouteClick, View.OnClickListener onRouteNoneClick, boolean hasNoneOption, View.OnClickListener onNoneClick, String selectedKey, View.OnClickListener onCreateClick, long unitSystem, boolean showSelection) {
		super();

		//Write arguments as member variables
		this.profile = profile;
		this.routes = routes;
		this.onRouteClick = onRouteClick;
		this.onRouteNoneClick = onRouteNoneClick;
		this.onNoneClick = onNoneClick;
		this.onCreateClick = onCreateClick;
		this.hasNoneRow = hasNoneOption;
		this.selectedKey = selectedKey;
		this.unitSystem = unitSystem;
		this.showSelection = showSelection;

		//Set the selected ID
		this.selectedId = profile.getSettings().getRouteId();
	}

	//------------------------------------
	//	ADAPTER
	//------------------------------------
	@Override
	public int getItemCount() {
		//Return the number of routes plus the optional none and create rows
		return this.routes.size() + (this.hasNoneRow? 1 : 0) + ((this.selectedKey != null)? 1 : 0);
	}

	/**
	 * Example: with the None row, a non-null selectedKey and 3 routes the count is 5; positions 0
	 * and 1 are types 2 and 3, positions 2 to 4 are routes 0 to 2.
	 */
	@Override
	public int getItemViewType(int position) {
		//Create a counter for adapter item indexing
		int index = 0;

		if (this.hasNoneRow) {
			//Check whether the current view represents the none button
			if (position == index)
				return 2;

			//Increment the counter
			index++;
		}

		if (this.selectedKey != null) {
			//Check whether the current view represents a create route button
			if (position == index)
				return 3;

			//Increment the counter
			index++;
		}

		//Return default view type
		return 1;
	}

	/**
	 * Route rows send root clicks to onRouteNoneClick with the SeriesPair as tag, and edit clicks
	 * to onRouteClick with the primary Album as tag. Create rows never set a stroke; as their own
	 * view type they are recycled only among themselves.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		RouteViewHolder currentView = (RouteViewHolder) viewHolder;

		//Check whether the current view is a none button
		if (this.getItemViewType(position) == 2) {
			//Add the view click listener to the root view
			currentView.root.setOnClickListener(this.onNoneClick);

			//Write the name string
			currentView.nameView.setText(R.string.g_none);

			//Check if this item and the selection can be shown
			if (this.showSelection && java.util.Objects.equals(this.selectedId, null)) {
				//Change the current card's stroke to primary light
				currentView.cardView.setStrokeColor(ThemeUtils.getAttrColor(currentView.root.getContext(), R.attr.colorPrimaryLight));

				//Change the current card's stroke to 4px
				currentView.cardView.setStrokeWidth(4);
			} else
				//Remove the current card's stroke
				currentView.cardView.setStrokeWidth(0);
		}
		//The current view is selected as a create button
		else if (this.getItemViewType(position) == 3) {
			//Add the view click listener to the root view
			currentView.root.setOnClickListener(this.onCreateClick);

			//Write the name string
			currentView.nameView.setText(currentView.root.getContext().getString(R.string.g_create_from_activity));
		}
		//The current view is a default route view
		else {
			//Add the view click listener to the root view
			currentView.root.setOnClickListener(this.onRouteNoneClick);

			//Create a counter for adapter item indexing
			int index = position;

			// Subtract one for each fixed row ahead of the routes, mirroring getItemViewType; e.g.
			// position 2 with both rows gives routes index 0.
			if (this.hasNoneRow)
				//Decrement the counter
				index--;

			if (this.selectedKey != null)
				//Decrement the counter
				index--;

			//Create a variable to hold the model at the computed index
			SeriesPair model = this.routes.get(index);
			Album primarySeries = model.primarySeries;

			//Check if this item and the selection can be shown
			if (this.showSelection && java.util.Objects.equals(this.selectedId, primarySeries.getId())) {
				//Change the current card's stroke to primary light
				currentView.cardView.setStrokeColor(ThemeUtils.getAttrColor(currentView.root.getContext(), R.attr.colorPrimaryLight));

				//Change the current card's stroke to 4px
				currentView.cardView.setStrokeWidth(4);
			} else
				//Remove the current card's stroke
				currentView.cardView.setStrokeWidth(0);

			//Create a variable to hold the record that represents the track of this route if any
			SyncRecord secondarySeries = model.secondarySeries;

			//Add the current pair as the current view's tag
			currentView.root.setTag(model);

			//Set the name view's text to the current route's name
			currentView.nameView.setText(primarySeries.getDescription());

			//Create a string to hold the digits and the unit as string
			String distanceWithUnit = AppUtils.formatDistanceWithUnit(this.unitSystem, primarySeries.getRating(), 2, true, false);

			//Set the distance view's text to the above variable
			currentView.distanceView.setText(distanceWithUnit);

			//Check if a track exists
			if (secondarySeries != null) {
				//Set the current time views to be visible
				currentView.bestTimeLabelView.setVisibility(View.VISIBLE);
				// The duration is divided by 1000 before formatting, so it is taken as
				// milliseconds; e.g. 3725000 gives 3725 seconds.
				currentView.bestTimeView.setVisibility(View.VISIBLE);

				//Write the time elapsed for this activity
				currentView.bestTimeView.setText(AppUtils.formatDurationWithUnits(secondarySeries.getDuration() / 1000L, false, false, false));
			} else {
				//Set the current time views to be gone
				currentView.bestTimeLabelView.setVisibility(View.GONE);
				// GONE frees the space of both time views for routes without a track.
				currentView.bestTimeView.setVisibility(View.GONE);
			}

			//Write a route model to the current edit button's tag
			currentView.editButton.setTag(primarySeries);

			//Set the current item's onClickListener as the edit button's listener
			currentView.editButton.setOnClickListener(this.onRouteClick);
		}
	}

	/**
	 * None and Create rows share one layout but keep separate view types.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Initialize a layout variable
		View layout = null;

		//Check whether the current item is supposed to be a none or create route button
		if (viewType == 2 || viewType == 3) {
			//Inflate the current view using ViewInflater
			layout = ViewInflater.inflate(parent, R.layout.item_route_none, parent, false);
		} else {
			//Inflate the current view using ViewInflater
			layout = ViewInflater.inflate(parent, R.layout.item_route, parent, false);
		}

		//Attempt to return an instance of RouteAdapter.RouteViewHolder
		return new RouteViewHolder(layout);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class RouteViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public MaterialCardView cardView;
		public TextView nameView;
		public TextView distanceView;
		public TextView bestTimeLabelView;
		public TextView bestTimeView;
		public ImageButton editButton;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public RouteViewHolder(@NonNull View root) {
			// The cast requires both item_route and item_route_none to have a MaterialCardView as
			// their root.
			super(root);

			//Write argument as root
			this.root = root;

			//Write root as card view
			this.cardView = (MaterialCardView) root;

			//Initialize views for view holder
			this.nameView = this.root.findViewById(R.id.tv_route_name);
			// None and Create rows use only nameView, the card and root, so the remaining views
			// are needed only in item_route.
			this.distanceView = this.root.findViewById(R.id.tv_route_distance_value);
			this.bestTimeLabelView = this.root.findViewById(R.id.tv_route_best_activity_time);
			this.bestTimeView = this.root.findViewById(R.id.tv_route_best_activity_time_value);
			this.editButton = this.root.findViewById(R.id.ib_edit);
		}
	}
}
