/*
 * Handles the result of the batched write that posts a comment from a CommentsBottomSheet, held in
 * owner. On success it raises the comment count shown on the sheet's target item by one, keeping
 * the adapter's commentCounts map and the comment object in step, then updates that item's counts
 * row and button icon and reloads the sheet's list. On failure with an exception it shows the
 * error message as a toast.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.util2.CommentItemHolder;

import com.nortalia.android.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CommentWriteListener implements OnCompleteListener<Void> {
    public final CommentsBottomSheet owner;

    public CommentWriteListener(CommentsBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        owner.emptyText.setVisibility(View.GONE);
        if (task.isSuccessful()) {
            // Update cached children count with cloud
            CommentItemHolder targetComment = (CommentItemHolder) owner.target;
            CommentItemHolder.Listener listener = targetComment.getListener();
            // A cached count takes precedence over the comment's stored cCount; e.g. with nothing
            // cached and cCount 3, children becomes 4 and is written to both the map and the
            // comment.
            Long c = listener.adapter.commentCounts.get(listener.comment.getUuid());
            if(c == null) c = listener.comment.getcCount();
            long children = c + 1;
            listener.adapter.commentCounts.put(listener.comment.getUuid(), children);

            listener.comment.setcCount(children);
            listener.holder.commentsText.setText(listener.adapter.formatCommentCount(children));

            // Detect if children is empty
            if(listener.holder.commentsText.getText().toString().isEmpty() && listener.holder.likesText.getText().toString().isEmpty()){
                listener.holder.countsRow.setVisibility(View.GONE);
            } else {
                listener.holder.countsRow.setVisibility(View.VISIBLE);
            }

            // Set comment button icon
            if (children == 0L) {
                listener.holder.commentButton.setIconResource(R.drawable.ic_comments_from_left_outline);
            } else {
                listener.holder.commentButton.setIconResource(R.drawable.ic_comments_from_left);
            }

            // Reloads the sheet's paging adapter so the newly written comment is fetched into the
            // list.
            owner.adapter.refresh();
        } else if (task.getException() != null) {
            Toast.makeText(owner.emptyText.getContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
