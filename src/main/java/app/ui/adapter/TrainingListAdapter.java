/*
 * Shows a list of training activities headed by a fixed "none" row. The card whose activity id
 * equals selectedActivityId gets a stroke, or the none row gets it when that id is null. Activity
 * rows show the name, the objective kind, and a segment count and total computed from the
 * activity's series on every bind. The two click listeners are attached once per holder and find
 * the chosen activity through the view tags set during binding.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.material.card.MaterialCardView;

import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.Post;
import app.data.model.UserProfile;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

import java.util.List;
import java.util.Objects;

/**
 * Adapter responsible for displaying a list of activities.
 */
public class TrainingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as the uuid from the training settings; a null value selects the none row.
     */
    public String selectedActivityId;
    public long unit;
    public UserProfile training;
    public List<Post> activities;
    public View.OnClickListener onItemClickListener;
    public View.OnClickListener onEditClickListener;

    public TrainingListAdapter(UserProfile training, List<Post> activities,
                               View.OnClickListener l, View.OnClickListener e, long unit) {
        this.training = training;
        this.activities = activities;
        this.onItemClickListener = l;
        this.onEditClickListener = e;
        this.unit = unit;
        this.selectedActivityId = training.getSettings().getTrainingUuid();
    }

    @Override
    public int getItemCount() {
        // The extra item is the none row at position 0, so activity i sits at adapter position i +
        // 1.
        return activities.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        TrainingHolder h = (TrainingHolder) holder;
        if (i == 0) {
            if (Objects.equals(this.selectedActivityId, null)) {
                h.card.setStrokeColor(ThemeUtils.getColorFromAttr(h.itemView.getContext(), R.attr.colorPrimaryLight));
                // Each branch sets the stroke width, because a recycled card may still carry the
                // width of 4 set for a selected row.
                h.card.setStrokeWidth(4);
            } else {
                h.card.setStrokeWidth(0);
            }
            h.nameText.setText(R.string.g_none);
        } else {
            Post activity = activities.get(i - 1);
            if (Objects.equals(this.selectedActivityId, activity.getId())) {
                h.card.setStrokeColor(ThemeUtils.getColorFromAttr(h.itemView.getContext(), R.attr.colorPrimaryLight));
                h.card.setStrokeWidth(4);
            } else {
                h.card.setStrokeWidth(0);
            }
            h.nameText.setText(activity.getName());
            double sum = 0.0;
            int count = 0;
            // Each row's segments count once per repeat: a row with repeat count 3 and segments of
            // 400 and 200 adds 6 to count and 1800 to sum. A repeat count of zero or less adds
            // nothing.
            for (Comment row : activity.getSeries()) {
                for (int i0 = 0; i0 < row.getRepeatCount(); i0++) {
                    for (GeoPoint2 point : row.getSegments()) {
                        count++;
                        sum += (double) point.getValue();
                    }
                }
            }
            if (activity.getObjectiveType() == 0) {
                h.objectiveText.setText(h.itemView.getContext().getString(R.string.g_distance));
                // Objective 0 passes sum times 1000 to the distance formatter, so a sum of 1.5
                // becomes 1500.
                h.segmentTotalText.setText(AppUtils.formatDistanceWithUnit(unit, sum * 1000, 1, true, false));
            } else if (activity.getObjectiveType() == 1) {
                h.objectiveText.setText(h.itemView.getContext().getString(R.string.g_time));
                // The cast applies before the division, so the sum is truncated to a long and then
                // integer-divided: 90500.7 becomes 90500, then 90.
                h.segmentTotalText.setText(AppUtils.formatDuration((long) sum / 1000));
            }
            h.segmentCountText.setText(String.valueOf(count));
            // The tags let the shared item and edit listeners recover which Post was tapped.
            h.itemView.setTag(activity);
            h.editButton.setTag(activity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v;
        // Type 2, returned only for position 0, inflates the none layout; since its holders never
        // serve activity rows, no Post tag ever reaches them.
        if (type == 2) {
            v = ViewInflater.inflate(parent, R.layout.item_training_list_activity_none, parent, false);
        } else {
            v = ViewInflater.inflate(parent, R.layout.item_training_list_activity, parent, false);
        }
        return new TrainingHolder(v);
    }

    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    public class TrainingHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public MaterialCardView card;
        public TextView nameText, objectiveText, segmentCountText, segmentTotalText;
        public ImageButton editButton;

        public TrainingHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Both layouts must have a MaterialCardView as their root, or this cast throws.
            card = (MaterialCardView) itemView;
            this.nameText = itemView.findViewById(R.id.tv_training_name);
            this.objectiveText = itemView.findViewById(R.id.tv_training_objective_value);
            this.segmentCountText = itemView.findViewById(R.id.tv_training_segment_count_value);
            this.segmentTotalText = itemView.findViewById(R.id.tv_training_segment_total_value);
            this.editButton = itemView.findViewById(R.id.ib_training_edit);
            if (this.editButton != null) {
                this.editButton.setOnClickListener(onEditClickListener);
            }
            // The listeners are read from the adapter when the holder is created, so replacing
            // them later affects only holders created afterwards.
            this.itemView.setOnClickListener(onItemClickListener);
        }
    }
}
