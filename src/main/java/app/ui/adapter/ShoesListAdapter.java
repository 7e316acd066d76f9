/*
 * Shows the user's shoes in a RecyclerView whose rows are built in code, each with a name, a
 * distance text, a lifespan progress bar and an edit button. getItemCount and getItemViewType add
 * a leading None row when selectionEnabled, and onBindViewHolder shifts positions by one to read
 * items. Clicks go to the two listeners given by the caller, which find the chosen shoes in the
 * clicked view's tag, so a null tag means no shoes. Distances are formatted in the distance unit
 * of profile's settings.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.nortalia.android.R;

import java.util.List;

import app.data.model.Profile;
import app.data.model.UserProfile;
import app.model2.WeightedValue;
import app.util2.AppUtils;

/**
 * Lists the user's shoes with the distance run in them against their lifespan. With selection
 * enabled a None row comes first (its tag is null) and a row click picks the shoes; the edit
 * button always opens the shoes for editing. Each row's tag is its Profile.
 */
public class ShoesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public UserProfile profile;
    public List<WeightedValue> items;
    public View.OnClickListener editListener;
    public View.OnClickListener selectListener;
    public boolean selectionEnabled;

    public ShoesListAdapter(UserProfile profile, List<WeightedValue> items, View.OnClickListener editListener,
                            View.OnClickListener selectListener, boolean selectionEnabled) {
        this.profile = profile;
        this.items = items;
        this.editListener = editListener;
        this.selectListener = selectListener;
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public int getItemCount() {
        // With selection, 3 shoes give 4 rows, and an empty list still shows the None row.
        return items.size() + (selectionEnabled ? 1 : 0);
    }

    /** 2 is the None row, 1 a shoes row. */
    @Override
    public int getItemViewType(int position) {
        return selectionEnabled && position == 0 ? 2 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row types use the same holder; onBindViewHolder hides what the None row doesn't
        // need, so viewType is not read here.
        return new ShoesViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ShoesViewHolder holder = (ShoesViewHolder) viewHolder;
        Context context = holder.itemView.getContext();

        if (getItemViewType(position) == 2) {
            // The null tag is how selectListener tells the None row from a shoes row.
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(selectListener);
            holder.nameView.setText(context.getString(R.string.g_none));
            holder.distanceView.setVisibility(View.GONE);
            holder.lifespanIndicator.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            return;
        }

        // Skips the None row: with selection, row 3 reads items[2]; without it, row 3 reads
        // items[3].
        WeightedValue item = items.get(position - (selectionEnabled ? 1 : 0));
        Profile shoes = item.source;
        long unit = profile.getSettings().getDistanceUnit();

        holder.itemView.setTag(shoes);
        // With selection a row click picks the shoes; without it the row opens them for editing,
        // like the edit button.
        holder.itemView.setOnClickListener(selectionEnabled ? selectListener : editListener);
        holder.nameView.setText(shoes.getName());

        // Distance run (initial distance plus linked activities) against the lifespan, in metres.
        String distance = AppUtils.formatDistanceWithUnit(unit, item.weight, 0, true, false);
        // A lifespan of 0 or less means none is set, so only the distance run is shown and the bar
        // is hidden.
        if (shoes.getLifespan() > 0) {
            distance = distance + " / " + AppUtils.formatDistanceWithUnit(unit, shoes.getLifespan(), 0, true, false);
            holder.lifespanIndicator.setMax(100);
            // Percent of the lifespan used, capped at 100: 400 km run of an 800 km lifespan gives
            // 50, and 900 km of 800 km gives 100.
            holder.lifespanIndicator.setProgress((int) Math.min(100, item.weight * 100 / shoes.getLifespan()));
            // Visibility is set in both branches because holders are reused for shoes with and
            // without a lifespan.
            holder.lifespanIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.lifespanIndicator.setVisibility(View.GONE);
        }
        holder.distanceView.setText(distance);
        holder.distanceView.setVisibility(View.VISIBLE);

        // The button carries the shoes too, so editListener can read the Profile from either the
        // row or the button it is attached to.
        holder.editButton.setTag(shoes);
        holder.editButton.setOnClickListener(editListener);
        holder.editButton.setVisibility(View.VISIBLE);
    }

    /** One row: name and distance on the left, the edit button on the right. */
    public static class ShoesViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView distanceView;
        public final LinearProgressIndicator lifespanIndicator;
        public final ImageButton editButton;

        public ShoesViewHolder(Context context) {
            super(new LinearLayout(context));
            // 16 dp in pixels, used as the row's padding: full on the left, half on the other
            // sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());

            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding / 2, padding / 2);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives the text column all the width left after the edit
            // button, which pushes the button to the right edge.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(nameView);

            distanceView = new TextView(context);
            texts.addView(distanceView);

            lifespanIndicator = new LinearProgressIndicator(context);
            texts.addView(lifespanIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            editButton = new ImageButton(context);
            editButton.setImageResource(android.R.drawable.ic_menu_edit);
            // No background, so the button shows only its icon.
            editButton.setBackground(null);
            row.addView(editButton);
        }
    }
}
