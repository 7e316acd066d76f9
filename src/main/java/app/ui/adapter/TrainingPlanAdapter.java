/*
 * Shows a training plan as one flat list of SummaryRecord items whose count field is also the view
 * type: 1 is a serie row with repeat controls, 2 a segment row with duration and target, 3 a new
 * segment button and 4 a new serie button. Binding sets the texts and attaches listeners that are
 * either passed to the constructor or built here around this adapter, the holder and the record.
 * Buttons that act on a record get it as a view tag, so a shared listener can tell which record
 * was tapped.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.material.button.MaterialButton;

import app.model2.SummaryRecord;
import app.util2.AppUtils;
import app.util2.TouchHelperCallback;
import app.util2.TrainingItemTouchCallback;

import java.util.List;

public class TrainingPlanAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TrainingItemTouchCallback.TrainingItemHost {
    public long unit, sportId;
    /**
     * Each element's count must be 1 to 4, because onCreateViewHolder inflates nothing for any
     * other value.
     */
    public List<SummaryRecord> items;
    public int lastPosition = -2;
    public TouchHelperCallback dragHelper;
    public SegmentListener itemListener;
    public NewSegmentListener serieListener;
    public SerieListener segmentListener;
    public View.OnClickListener newSegmentListener, editSegmentListener, newSerieListener;

    public TrainingPlanAdapter(long unit, long sportId, List<SummaryRecord> items, TouchHelperCallback dragHelper,
                               View.OnClickListener newSegmentListener, SegmentListener itemListener,
                               View.OnClickListener newSerieListener, View.OnClickListener editSegmentListener,
                               NewSegmentListener serieListener, SerieListener segmentListener) {
        this.sportId = sportId;
        this.items = items;
        this.unit = unit;
        this.dragHelper = dragHelper;
        this.newSegmentListener = newSegmentListener;
        this.itemListener = itemListener;
        this.newSerieListener = newSerieListener;
        this.editSegmentListener = editSegmentListener;
        this.serieListener = serieListener;
        this.segmentListener = segmentListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder h = (ItemHolder) holder;
        SummaryRecord elt = items.get(position);

        // Serie rows show their repeat value from firstSeen. The decrease, increase and more
        // listeners are rebuilt with this holder and record on each bind, so they act on the row's
        // current record.
        if (elt.count == 1) {
            h.nameText.setText(elt.name);
            h.repeatValueText.setText(String.valueOf(elt.firstSeen));
            h.repeatDecreaseButton.setOnClickListener(new DecrementClickListener(this, h, elt));
            h.repeatIncreaseButton.setOnClickListener(new IncrementClickListener(this, h, elt));
            h.moreButton.setOnClickListener(new DeleteMenuListener(this, elt));
        } else if (elt.count == 2) {
            Context context = h.itemView.getContext();
            // lastSeen picks the target kind: 0 speed, 1 heart rate, 2 freestyle.
            if (elt.lastSeen == 0) {
                h.targetLabelText.setVisibility(View.VISIBLE);
                h.targetUnitValueText.setText(context.getText(R.string.g_speed));
            } else if (elt.lastSeen == 1) {
                h.targetLabelText.setVisibility(View.VISIBLE);
                h.targetUnitValueText.setText(context.getText(R.string.g_heart_rate));
            } else if (elt.lastSeen == 2) {
                // INVISIBLE rather than GONE hides the label but keeps its space in the layout.
                h.targetLabelText.setVisibility(View.INVISIBLE);
                h.targetUnitValueText.setText(context.getText(R.string.g_freestyle));
            }
            // mean is formatted as a distance or a time according to sportId and unit, and
            // variance as the target value for the kind in lastSeen.
            h.durationValueText.setText(AppUtils.formatDistanceOrTime(sportId, unit, elt.mean, true));
            h.targetValueText.setText(AppUtils.formatSpeed(elt.lastSeen, unit, elt.variance, true));
            // The tag lets the shared editSegmentListener tell which segment's edit button was
            // tapped.
            h.editButton.setTag(elt);
            // A new DragTouchListener on each bind ties the handle to this holder, so it follows
            // whichever row the holder now shows.
            h.dragHandle.setOnTouchListener(new DragTouchListener(this, h));
            h.editButton.setOnClickListener(editSegmentListener);
        } else if (elt.count == 3) {
            h.addButton.setText(h.addButton.getContext().getString(R.string.g_new_segment));
            h.addButton.setIconResource(R.drawable.ic_add);
            // Only the new segment button carries its record as a tag, for newSegmentListener.
            // Types 3 and 4 keep separate holder pools, so a new serie button never keeps that
            // tag.
            h.addButton.setTag(elt);
            h.addButton.setOnClickListener(newSegmentListener);
        } else if (elt.count == 4) {
            h.addButton.setText(h.addButton.getContext().getString(R.string.g_new_serie));
            h.addButton.setIconResource(R.drawable.ic_add);
            h.addButton.setOnClickListener(newSerieListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning count makes the holder pools follow the four row kinds, so a holder is rebound
        // only to a record with the same count.
        return items.get(position).count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        View v = null;
        if (viewType == 1) {
            v = ViewInflater.inflate(parent, R.layout.item_training_serie, parent, false);
        } else if (viewType == 2) {
            v = ViewInflater.inflate(parent, R.layout.item_training_segment, parent, false);
        } else if (viewType == 3 || viewType == 4) {
            // Both button kinds share one layout and differ only in the text, icon and listener
            // set during binding.
            v = ViewInflater.inflate(parent, R.layout.item_new_button, parent, false);
        }
        return new ItemHolder(v);

    }

    public interface NewSegmentListener {
        /** The repeat count of the serie with this uuid changed to newPosition. */
        void onPositionChanged(String parentSerieId, int newPosition);
    }

    public interface SerieListener {

    }

    public interface SegmentListener {
        /** The serie or segment with this uuid is to be removed from the training. */
        void deleteItem(String uuid);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameText, targetValueText, targetUnitValueText, targetLabelText, durationValueText, repeatValueText;
        public ImageButton moreButton, editButton;
        public ImageView dragHandle;
        public MaterialButton repeatIncreaseButton, repeatDecreaseButton;
        public MaterialButton addButton;

        /**
         * All views are looked up in every layout. Those a layout lacks come back null, and
         * binding touches only the fields of its own row kind.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.tv_name);
            repeatIncreaseButton = itemView.findViewById(R.id.mbtn_repeat_more);
            repeatDecreaseButton = itemView.findViewById(R.id.mbtn_repeat_less);
            repeatValueText = itemView.findViewById(R.id.tv_repeat_value);
            moreButton = itemView.findViewById(R.id.ib_more);
            dragHandle = itemView.findViewById(R.id.iv_drag_handle);
            targetUnitValueText = itemView.findViewById(R.id.tv_segment_target_unit_value);
            durationValueText = itemView.findViewById(R.id.tv_segment_duration_value);
            targetLabelText = itemView.findViewById(R.id.tv_segment_target);
            targetValueText = itemView.findViewById(R.id.tv_segment_target_value);
            editButton = itemView.findViewById(R.id.ib_segment_edit);
            addButton = itemView.findViewById(R.id.mbtn_add);
        }
    }
}
