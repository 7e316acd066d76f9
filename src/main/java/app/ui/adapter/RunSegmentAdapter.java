/*
 * Lists the segments of a run, one row per MetricSample, showing its position, its distance or
 * time, and its target. One row at a time is highlighted: each bind of a valid sample makes its
 * row backgroundView. A single ValueAnimator, built in the constructor, keeps fading that view's
 * background between the window background and the theme's primary color. The attach callbacks
 * start the animator, and cancel it when the RecyclerView leaves the window or drops this adapter.
 */
package app.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ossrs.yasea.R;

import app.model2.MetricSample;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

public class RunSegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<MetricSample> segments;
    public long sportType;
    public long unit;
    /**
     * The row the animator paints. The most recently bound valid row replaces any earlier one, and
     * the field is null until one is bound or after the adapter is detached.
     */
    public View backgroundView;
    /**
     * Holds the resolved windowBackground color after construction; invalid rows are painted with
     * it, and the animation starts from it.
     */
    public int defaultBackground = -1;
    private ValueAnimator colorAnimation;
    /**
     * Registered on the RecyclerView itself, so the animation stops while the list is off the
     * window and resumes when it returns.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // The isStarted check avoids restarting a running animator, which would jump it back
            // to its first value.
            if (!colorAnimation.isStarted()) {
                colorAnimation.start();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            colorAnimation.cancel();
        }
    };

    public RunSegmentAdapter(Context context, List<MetricSample> segments, long sportType, long metricUnit) {
        this.segments = segments;
        this.sportType = sportType;
        this.unit = metricUnit;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        // typedValue.data is used directly as the color, so windowBackground is expected to
        // resolve to a color value.
        this.defaultBackground = typedValue.data;
        int resultColor = ThemeUtils.getColorFromAttr(context, R.attr.colorPrimary);
        // The animation runs one second each way and reverses while the list is shown. It paints
        // only backgroundView.
        this.colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), this.defaultBackground, resultColor);
        colorAnimation.setDuration(1000);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Updates that arrive before any valid row is bound, or after detach, paint
                // nothing.
                if (backgroundView != null) {
                    backgroundView.setBackgroundColor((int) animator.getAnimatedValue());
                }
            }
        });
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnAttachStateChangeListener(windowListener);
        if (!colorAnimation.isStarted()) {
            colorAnimation.start();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(windowListener);
        colorAnimation.cancel();
        backgroundView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Valid and invalid rows get separate view types, so a holder is recycled only into a row
        // of the same validity, though both types inflate the same layout.
        if (segments.get(position).valid) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RunSegmentHolder h = (RunSegmentHolder) holder;
        MetricSample segment = segments.get(position);
        if (segment.valid) {
            backgroundView = h.itemView;
        } else {
            h.itemView.setBackgroundColor(defaultBackground);
        }
        // Only sport type 0 shows a distance unit: unit 1 picks kilometres and 2 miles, while
        // other units leave the text as it was last set.
        if (this.sportType == 0) {
            h.durationUnitText.setVisibility(View.VISIBLE);
            if (unit == 1) {
                h.durationUnitText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.unit_distance_km));
            } else if (unit == 2) {
                h.durationUnitText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.unit_distance_miles));
            }
        } else {
            h.durationUnitText.setVisibility(View.GONE);
        }
        // segment.timestamp picks the target kind: 1 shows a heart-rate unit, 0 a speed unit in
        // km/h or mph depending on unit, and 2 a freestyle label with no unit. formatSpeed
        // receives timestamp and error for the first two.
        if (segment.timestamp == 1) {
            h.targetText.setText(AppUtils.formatSpeed(segment.timestamp, unit, segment.error, false));
            h.targetUnitText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.unit_heart_rate));
        } else if (segment.timestamp == 0) {
            h.targetText.setText(AppUtils.formatSpeed(segment.timestamp, unit, segment.error, false));
            if (unit == 1) {
                h.targetUnitText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.unit_speed_km_h));
            } else if (unit == 2) {
                h.targetUnitText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.unit_speed_mph));
            }
        } else if (segment.timestamp == 2) {
            h.targetText.setText(h.itemView.getContext().getString(com.nortalia.android.R.string.g_freestyle));
            h.targetUnitText.setText(null);
        }
        // Positions count from one, so the first row shows 1.
        h.positionText.setText(String.valueOf(position + 1));
        // segment.value is formatted as a distance or a time according to sportType and unit.
        h.durationText.setText(AppUtils.formatDistanceOrTime(sportType, unit, segment.value, false));
        h.resultText.setText(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // getItemViewType returns only 1 or 2, so v is always inflated.
        if (viewType == 1 || viewType == 2) {
            v = ViewInflater.inflate(parent, com.nortalia.android.R.layout.item_run_training_segment, parent, false);
        }
        return new RunSegmentHolder(v);
    }

    public class RunSegmentHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView positionText, durationText, durationUnitText, targetText, targetUnitText, resultText;

        public RunSegmentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.positionText = itemView.findViewById(com.nortalia.android.R.id.tv_segment_position);
            this.durationText = itemView.findViewById(com.nortalia.android.R.id.tv_segment_duration);
            this.durationUnitText = itemView.findViewById(com.nortalia.android.R.id.tv_segment_duration_unit);
            this.targetText = itemView.findViewById(com.nortalia.android.R.id.tv_segment_target);
            this.targetUnitText = itemView.findViewById(com.nortalia.android.R.id.tv_segment_target_unit);
            this.resultText = itemView.findViewById(com.nortalia.android.R.id.tv_result);
        }
    }
}
