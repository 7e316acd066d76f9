package app.util2;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.TrainingActivity;
import com.google.android.material.card.MaterialCardView;

import i1.a0_2;

import app.ui.adapter.TrainingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

import app.model2.SummaryRecord;
import app.data.model.Comment;
import app.data.model.GeoPoint2;
import h1.b_2;

/**
 * After a drag ends, restores the row's view and rebuilds the point lists of the training's
 * comments from the adapter's new row order.
 */
public class TrainingItemTouchCallback extends ItemTouchHelper.Callback {
    public final TrainingItemHost host;

    public interface TrainingItemHost {
    }

    public TrainingItemTouchCallback(TrainingItemHost host) {
        this.host = host;
    }

    @Override
    public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
        View v = vh.itemView;
        // The saved elevation is applied back only when the tag holds a Float. The tag is cleared
        // either way, so a reused view starts without one.
        Object tag = v.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) {
            float f = (Float) tag;
            WeakHashMap<View, a0_2> animatorMap = i1.x_2.a;
            i1.x_2.i_2.s(v, f);
        }
        v.setTag(R.id.item_touch_helper_previous_elevation, null);
        // Translation is zeroed so a recycled holder does not keep the drag offset.
        v.setTranslationX(0.0f);
        v.setTranslationY(0.0f);
        if (vh instanceof TrainingAdapter.ItemHolder) {
            TrainingAdapter.ItemHolder holder = (TrainingAdapter.ItemHolder) vh;
            // The host must be the TrainingAdapter itself; any other host fails this cast.
            TrainingAdapter adapter = (TrainingAdapter) this.host;
            String groupLabel = null;
            // -2 means the surface colour is not resolved yet. It is resolved once from the theme
            // and reused on later calls.
            if (adapter.lastPosition == -2) {
                adapter.lastPosition = ThemeUtils.resolveColorAttr(holder.cardView.getContext(), R.attr.colorSurface);
            }
            ((MaterialCardView) holder.cardView).setCardBackgroundColor(adapter.lastPosition);
            TrainingActivity.SegmentHandler listener = (TrainingActivity.SegmentHandler) adapter.segmentListener;
            // Type 1 rows start a group, type 2 rows belong to the last group seen
            ArrayList<b_2> pairs = new ArrayList<>();
            Iterator<SummaryRecord> it = adapter.items.iterator();
            while (it.hasNext()) {
                SummaryRecord record = it.next();
                int type = record.count;
                // A type 2 row seen before any type 1 row pairs with a null label. That pair
                // matches no comment id, so its point stays detached.
                if (type == 1) {
                    groupLabel = record.label;
                } else if (type == 2) {
                    pairs.add(new b_2(groupLabel, record.label));
                }
            }
            // Checked after pairs are built but before any comment loses its points, so a null
            // listener leaves the comments untouched.
            Objects.requireNonNull(listener);
            // Detach all points, then reattach them in the new order
            HashMap hashMap = new HashMap();
            Iterator<Comment> commentIt = listener.activity.training.getComments().iterator();
            while (commentIt.hasNext()) {
                Comment comment = commentIt.next();
                Iterator<GeoPoint2> pointIt = comment.getPoints().iterator();
                while (pointIt.hasNext()) {
                    GeoPoint2 point = pointIt.next();
                    hashMap.put(point.getId(), point);
                }
                comment.getPoints().clear();
            }
            Iterator<b_2> pairIt = pairs.iterator();
            while (pairIt.hasNext()) {
                b_2 pair = pairIt.next();
                Iterator<Comment> targetIt = listener.activity.training.getComments().iterator();
                while (targetIt.hasNext()) {
                    Comment target = targetIt.next();
                    // Only the first comment with a matching id receives the point.
                    if (target.getId().equals(pair.a)) {
                        target.getPoints().add((GeoPoint2) hashMap.get(pair.b));
                        break;
                    }
                }
            }
        }
    }
}
