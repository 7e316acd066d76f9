package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Checkpoint;
import app.util2.AppUtils;

import com.nortalia.android.R;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

/**
 * Lists mass checkpoints with value, date and an edit button; values are kept in kilograms and
 * converted only for display.
 */
public class MassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<Checkpoint> items;
	/**
	 * 1 shows kilograms, 2 shows pounds.
	 */
	public long unitSystem;
	public View.OnClickListener listener;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public MassAdapter(List<Checkpoint> items, View.OnClickListener listener, long unitSystem) {
		super();

		//Write argument array as adapter array
		this.items = items;
		this.listener = listener;
		this.unitSystem = unitSystem;
	}

	//------------------------------------
	//	ADAPTER
	//------------------------------------
	@Override
	public int getItemCount() {
		//Return the number of items in the mass list
		return this.items.size();
	}

	/**
	 * Pounds are kilograms × 2.2046226 rounded to one decimal, e.g. 70.0 kg → 154.323582 →
	 * "154.3". Locale.US keeps a dot as the decimal separator on every device. Dates use the US
	 * medium style in the device's time zone, and the timestamp is epoch milliseconds.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		//Create a variable to hold the current view
		MassViewHolder currentView = (MassViewHolder) viewHolder;

		//Create a variable to hold the current checkpoint
		Checkpoint currentCheckpoint = this.items.get(position);

		//Check if the metric system is selected
		if (this.unitSystem == 1) {
			//Write the current mass's value as kilograms
			String massValue = String.format(Locale.US, "%.1f", currentCheckpoint.getValue()) +" "+ currentView.root.getContext().getString(R.string.unit_mass_kilograms);

			//Change the content of the current views
			currentView.valueView.setText(massValue);
		}
		//The user chose the imperial system
		else if (this.unitSystem == 2) {
			//Write the current mass's value as pounds
			double currentMass = AppUtils.roundTo(currentCheckpoint.getValue() * 2.2046226, 1);

			//Write the double value to string
			String massValue = String.format(Locale.US, "%.1f", currentMass) +" "+ currentView.root.getContext().getString(R.string.unit_mass_pounds);

			//Change the content of the current views
			currentView.valueView.setText(massValue);
		}

		//Create a formatter for displaying localized medium time and date
		DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
				.withLocale(Locale.US)
				.withZone(ZoneId.systemDefault());

		//Create a variable to hold the current date
		String date = Instant.ofEpochMilli(currentCheckpoint.getTimestamp()).atZone(ZoneId.systemDefault()).format(formatter);

		//Change the content of the current views
		currentView.dateView.setText(date);

		//Add the current Model to the edit button
		currentView.editButton.setTag(currentCheckpoint);

		//Set an onClickListener to the edit button
		currentView.editButton.setOnClickListener(this.listener);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		//Inflate the current view using ViewInflater
		View root = ViewInflater.inflate(parent, R.layout.item_mass, parent, false);

		//Return a view holder for the inflated item_mass.xml
		return new MassViewHolder(root);
	}

	//------------------------------------
	//	VIEW HOLDER
	//------------------------------------
	public class MassViewHolder extends RecyclerView.ViewHolder {
		//------------------------------------
		//	MEMBER VARIABLES
		//------------------------------------
		public View root;
		public TextView valueView;
		public TextView dateView;
		public ImageButton editButton;

		//------------------------------------
		//	CONSTRUCTOR
		//------------------------------------
		public MassViewHolder(@NonNull View root) {
			super(root);

			//Write argument as root
			this.root = root;

			//Find and add views as view holder views
			this.valueView = root.findViewById(R.id.tv_mass_value);
			this.dateView = root.findViewById(R.id.tv_date_value);
			// The edit button's tag holds the checkpoint so the one shared listener knows which
			// entry to edit.
			this.editButton = root.findViewById(R.id.ib_edit);
		}
	}
}
