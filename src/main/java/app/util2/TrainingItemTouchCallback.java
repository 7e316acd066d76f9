/*
 * Drives drag-to-reorder in the training plan list and rebuilds the training's series from the new
 * row order when a drag ends. Each callback casts the host to TrainingPlanAdapter and works on its
 * items list. getMovementFlags lets only rows whose count is 2 move, and onMove swaps the dragged
 * item with its target in both the list and the adapter. clearView then resets the dragged view
 * and regroups every point under the last group row above it, writing the result into the
 * activity's training series.
 */
package app.util2;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.TrainingActivity;
import com.google.android.material.card.MaterialCardView;

import androidx.core.view.ViewPropertyAnimatorCompat;

import app.ui.adapter.TrainingPlanAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

import app.model2.SummaryRecord;
import app.data.model.Comment;
import app.data.model.GeoPoint2;
import androidx.core.util.Pair;

public class TrainingItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Declared as the empty marker interface but cast to TrainingPlanAdapter in every callback
     * that uses it, so a host of any other type fails with ClassCastException.
     */
    public final TrainingItemHost host;

    public interface TrainingItemHost {
    }

    public TrainingItemTouchCallback(TrainingItemHost host) {
        this.host = host;
    }

    /** Only segment rows (count 2) are dragged, up or down, by their handle; nothing is swiped. */
    @Override
    public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
        TrainingPlanAdapter adapter = (TrainingPlanAdapter) this.host;
        int position = vh.getAdapterPosition();
        // getAdapterPosition gives -1 for a holder no longer bound to a position. That case, an
        // index past the list, and any row whose count is not 2 all get no movement at all.
        if (position < 0 || position >= adapter.items.size() || adapter.items.get(position).count != 2) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * The dragged row swaps places with the row it passes. It never goes above the first row nor
     * onto the final "new serie" button (count 4); clearView regroups the segments afterwards.
     */
    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        TrainingPlanAdapter adapter = (TrainingPlanAdapter) this.host;
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        // A target at position 0 is refused so nothing lands above the first row; for example,
        // dragging the row at 2 onto 0 returns false and nothing moves.
        if (fromPosition < 0 || toPosition <= 0 || toPosition >= adapter.items.size()
                || adapter.items.get(toPosition).count == 4) {
            return false;
        }
        // The list and the adapter notification change together, so RecyclerView animates the same
        // move the data made.
        java.util.Collections.swap(adapter.items, fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
    }

    /** Dragging starts from the row's handle (TouchHelperCallback.startDrag), not a long press. */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
        View v = vh.itemView;
        // The tag holds the elevation saved when the drag began. Restoring it, clearing the tag
        // and zeroing the translation return the view to its resting state.
        Object tag = v.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) {
            float f = (Float) tag;
            WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = null;
            androidx.core.view.ViewCompat.setElevation(v, f);
        }
        v.setTag(R.id.item_touch_helper_previous_elevation, null);
        v.setTranslationX(0.0f);
        v.setTranslationY(0.0f);
        if (vh instanceof TrainingPlanAdapter.ItemHolder) {
            TrainingPlanAdapter.ItemHolder holder = (TrainingPlanAdapter.ItemHolder) vh;
            TrainingPlanAdapter adapter = (TrainingPlanAdapter) this.host;
            String groupLabel = null;
            // -2 marks the surface color as not yet resolved; the first finished drag reads
            // colorSurface from the theme and caches it in the adapter.
            if (adapter.lastPosition == -2) {
                adapter.lastPosition = ThemeUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.colorSurface);
            }
            ((MaterialCardView) holder.itemView).setCardBackgroundColor(adapter.lastPosition);
            TrainingActivity listener = (TrainingActivity) adapter.dragHelper;
            // Type 1 rows start a group, type 2 rows belong to the last group seen
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();
            Iterator<SummaryRecord> it = adapter.items.iterator();
            // For example, rows [1 "A", 2 "p", 2 "q", 1 "B", 2 "r"] give the pairs (A, p), (A, q),
            // (B, r). A type 2 row before any type 1 row pairs with null, and rows of other types
            // are skipped.
            while (it.hasNext()) {
                SummaryRecord record = it.next();
                int type = record.count;
                if (type == 1) {
                    groupLabel = record.label;
                } else if (type == 2) {
                    pairs.add(new Pair<>(groupLabel, record.label));
                }
            }
            Objects.requireNonNull(listener);
            // Detach all points, then reattach them in the new order
            HashMap hashMap = new HashMap();
            Iterator<Comment> commentIt = listener.training.getSeries().iterator();
            while (commentIt.hasNext()) {
                Comment comment = commentIt.next();
                Iterator<GeoPoint2> pointIt = comment.getPoints().iterator();
                while (pointIt.hasNext()) {
                    GeoPoint2 point = pointIt.next();
                    hashMap.put(point.getId(), point);
                }
                comment.getPoints().clear();
            }
            Iterator<Pair<String, String>> pairIt = pairs.iterator();
            while (pairIt.hasNext()) {
                Pair<String, String> pair = pairIt.next();
                Iterator<Comment> targetIt = listener.training.getSeries().iterator();
                while (targetIt.hasNext()) {
                    Comment target = targetIt.next();
                    // A pair's first value is matched against series ids and its second picks the
                    // point by id, so points are re-added in row order under their group's series.
                    // A pair whose group matches no series adds nothing.
                    if (target.getId().equals(pair.first)) {
                        target.getPoints().add((GeoPoint2) hashMap.get(pair.second));
                        break;
                    }
                }
            }
        }
    }
}
