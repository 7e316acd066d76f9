/*
 * Shows a list of AppEntry items as cards with an icon and a label. Every card gets the same click
 * listener and is tagged with its AppEntry, so that one listener can tell which card was tapped.
 * At construction the adapter copies the selected activity type and the indoor setting from the
 * profile's settings. Each bind then compares those copies with the item to decide whether the
 * card gets a highlight stroke.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.data.model.UserProfile;
import app.model2.AppEntry;
import app.util2.ThemeUtils;

public class ActivityTypeAdapter extends RecyclerView.Adapter {
    public List<AppEntry> items;
    public View.OnClickListener clickListener;

    // data used by the viewholder for deciding if this is the current item
    public long selectedId;
    public boolean settingFlag, selectedFlag;
    public boolean isStatisticsFilter;

    /**
     * The fourth argument is stored in selectedFlag and the fifth in isStatisticsFilter, while the
     * two profile settings fill selectedId and settingFlag. Because they are copied here, a
     * settings change made after construction is only seen by a newly built adapter.
     */
    public ActivityTypeAdapter(UserProfile profile, List<AppEntry> items, View.OnClickListener clickListener, boolean isStatisticsFilter, boolean settingFlag) {
        this.items = items;
        this.clickListener = clickListener;
        this.selectedFlag = isStatisticsFilter;
        this.isStatisticsFilter = settingFlag;

        this.selectedId = profile.getSettings().getSelectedActivityType();
        this.settingFlag = profile.getSettings().isSelectedIndoor();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ActivityTypeViewHolder actTypeViewHolder = (ActivityTypeViewHolder) holder;

        AppEntry item = items.get(position);
        actTypeViewHolder.iconView.setImageDrawable(item.icon);
        actTypeViewHolder.nameText.setText(item.label);
        actTypeViewHolder.root.setOnClickListener(clickListener);
        // One listener instance serves every row, so the tag is how clickListener gets back the
        // tapped AppEntry.
        actTypeViewHolder.root.setTag(item);

        // highlight this type if necessary
        if (!isStatisticsFilter || selectedId != item.timestamp || settingFlag != selectedFlag) {
            actTypeViewHolder.cardView.setStrokeWidth(0);
        } else {
            actTypeViewHolder.cardView.setStrokeColor(ThemeUtils.resolveColorAttr(actTypeViewHolder.root.getContext(), R.attr.colorPrimaryLight));
            actTypeViewHolder.cardView.setStrokeWidth(4);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_activity_type, parent, false);
        return new ActivityTypeViewHolder(view);
    }

    public class ActivityTypeViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public MaterialCardView cardView;
        public ImageView iconView;
        public TextView nameText;

        public ActivityTypeViewHolder(@NonNull View root) {
            super(root);
            this.root = root;
            cardView = root.findViewById(R.id.mcv_activity_type);
            iconView = root.findViewById(R.id.iv_icon);
            nameText = root.findViewById(R.id.tv_name);
        }
    }
}
