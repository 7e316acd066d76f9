package app.util2;

import com.nortalia.android.models.FeedModel;

import app.ui.dialog.CommentsBottomSheet;
import app.viewholder.ActivityViewHolder;

/**
 * The feed row that a comments sheet was opened from. After a comment is written the sheet uses
 * it to raise the row's comment count (cached in the adapter and on the model) and redraw it.
 */
public class CommentItemHolder implements CommentsBottomSheet.CommentTarget {
    public final Listener listener;

    public CommentItemHolder(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** The row's adapter, model and views. */
    public static class Listener {
        public final FeedAdapter adapter;
        public final FeedModel comment;
        public final ActivityViewHolder holder;

        public Listener(FeedAdapter adapter, FeedModel comment, ActivityViewHolder holder) {
            this.adapter = adapter;
            this.comment = comment;
            this.holder = holder;
        }
    }
}
