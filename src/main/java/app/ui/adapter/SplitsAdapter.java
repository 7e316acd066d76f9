/*
 * Shows one row per split, taken from a Vector3 whose x fills the distance column, y the speed
 * column and z the elevation column. The distance is formatted by AppUtils.formatDistance with 0
 * as its first argument. displayMode chooses how the speed is written, and hideElevation decides
 * whether the elevation column appears at all.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;

import java.util.List;
import java.util.Locale;

import app.model2.Vector3;
import units.UnitConverter;
import app.util2.AppUtils;

public class SplitsAdapter extends RecyclerView.Adapter {
    public List<Vector3> splits;
    public long displayMode;
    public boolean hideElevation;

    public SplitsAdapter(List<Vector3> splits, long displayMode, boolean hideElevation) {
        this.splits = splits;
        this.displayMode = displayMode;
        this.hideElevation = hideElevation;
    }

    @Override
    public int getItemCount() {
        return this.splits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SplitViewHolder splitViewHolder = (SplitViewHolder) holder;

        Vector3 split = splits.get(position);
        // Display split distance
        splitViewHolder.distanceText.setText(AppUtils.formatDistance(0L, split.x));

        // Display split speed
        if (displayMode == 1) {
            splitViewHolder.speedText.setText(String.format(Locale.US, "%.1f", split.y));
        }
        else {
            splitViewHolder.speedText.setText(AppUtils.formatMinSec(UnitConverter.convertSpeed(split.y)));
        }
        // Display split elevation
        if (hideElevation) {
            splitViewHolder.elevationText.setVisibility(View.GONE);
        }
        else {
            splitViewHolder.elevationText.setVisibility(View.VISIBLE);
            splitViewHolder.elevationText.setText(String.format(Locale.US, "%.1f", split.z));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_splits, parent, false);
        return new SplitViewHolder(view);
    }

    public class SplitViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public TextView distanceText;
        public TextView speedText;
        public TextView elevationText;

        public SplitViewHolder(@NonNull View root) {
            super(root);

            this.root = root;

            distanceText = root.findViewById(R.id.tv_distance);
            speedText = root.findViewById(R.id.tv_header_average_speed);
            elevationText = root.findViewById(R.id.tv_elevation_delta);
        }
    }
}
