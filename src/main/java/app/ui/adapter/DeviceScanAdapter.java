package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserProfile;
import app.model2.LabelPair;
import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import java.util.Objects;

/**
 * Lists scanned devices behind a fixed None row at position 0, so adapter positions are item
 * indexes shifted by one.
 */
public class DeviceScanAdapter extends RecyclerView.Adapter<DeviceScanAdapter.DeviceScanViewHolder> {
	public String selectedKey;
	public List<LabelPair> items;

	public View.OnClickListener listener;

	/**
	 * The selected device ID is read from the profile only here.
	 */
	public DeviceScanAdapter(UserProfile currentProfile, List<LabelPair> items, View.OnClickListener onClick) {
		super();
		this.items = items;
		this.listener = onClick;
		this.selectedKey = currentProfile.getSettings().getDeviceId();
	}

	@Override
	public int getItemCount() {
		// One extra row for None; an empty item list still shows one row.
		return this.items.size() + 1;
	}

	@Override
	public void onBindViewHolder(@NonNull DeviceScanViewHolder deviceScanViewHolder, int i) {
		final MaterialCardView card = deviceScanViewHolder.card;
		final TextView nameView = card.findViewById(R.id.tv_device_scan_item);

		//The first row represents no device
		if (i == 0) {
			// A null device ID means no device is selected, so the None row gets the highlight.
			if (Objects.equals(this.selectedKey, null)) {
				//Change the current card's stroke to primary light
				card.setStrokeColor(ThemeUtils.getAttrColor(card.getContext(), R.attr.colorPrimaryLight));

				//Change the current card's stroke to 4px
				card.setStrokeWidth(4);
			} else
				//Remove the current card's stroke
				card.setStrokeWidth(0);

			//Clear the current view's tag
			card.setTag(null);

			//Change the current view's text to "None"
			nameView.setText(card.getContext().getString(R.string.g_none));
		} else {
			// Position i maps to items index i - 1 because of the None row; e.g. position 3 shows
			// items.get(2).
			LabelPair currentPair = this.items.get(i - 1);

			// The stroke is always set or cleared because cards are recycled; setStrokeWidth takes
			// pixels.
			if (Objects.equals(this.selectedKey, currentPair.value)) {
				//Change the current card's stroke to primary light
				card.setStrokeColor(ThemeUtils.getAttrColor(card.getContext(), R.attr.colorPrimaryLight));

				//Change the current card's stroke to 4px
				card.setStrokeWidth(4);
			} else
				//Remove the current card's stroke
				card.setStrokeWidth(0);

			//Add the current pair as the current view's tag
			card.setTag(currentPair);

			//Change the current view's text to the current pair's label
			nameView.setText(currentPair.key);
		}
	}

	@Override
	public int getItemViewType(int position) {
		//Check if position is 0 (none)
		if (position == 0)
			return 2;
		else
			return 1;
	}

	/**
	 * One click listener serves all rows; the card's tag tells it which row was tapped, null for
	 * None and the LabelPair otherwise.
	 */
	@Override
	@NonNull
	public DeviceScanViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		//Inflate a material card view
		MaterialCardView layout = (MaterialCardView) ViewInflater.inflate(viewGroup, R.layout.item_device_scan_list, viewGroup, false);

		//Set an onClickListener to the current layout
		layout.setOnClickListener(this.listener);

		//Return the layout variable as a new view holder
		return new DeviceScanViewHolder(layout);
	}

	public static class DeviceScanViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public MaterialCardView card;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public DeviceScanViewHolder(@NonNull MaterialCardView itemView) {
			super(itemView);

			//Write itemView as the card
			this.card = itemView;
		}
	}
}
