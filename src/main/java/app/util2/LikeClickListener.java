/*
 * Toggles the session user's like on a post optimistically. The shared like list, icon, text,
 * counts row and likesByUuid are updated at once. Then a merge write adds or removes the user id
 * in the post's Firestore document, and LikeResultListener receives the direction of that change.
 */
package app.util2;

import android.view.View;

import app.viewholder.ActivityViewHolder;

import com.nortalia.android.R;
import com.nortalia.android.models.FeedModel;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;

public class LikeClickListener implements View.OnClickListener {
    public final FeedAdapter adapter;
    public final FeedModel model;
    /**
     * The same list object bind chose and handed to the likes sheet; mutating it here changes what
     * every holder of it sees.
     */
    public final List likes;
    public final ActivityViewHolder holder;

    public LikeClickListener(FeedAdapter adapter, FeedModel model, List likes, ActivityViewHolder holder) {
        this.adapter = adapter;
        this.model = model;
        this.likes = likes;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        FirebaseFirestore db = FirebaseFirestore.e();
        DocumentReference activityRef = db.b("users").o(model.getUserId()).b("feed").o(model.getUuid());
        Map<String, Object> update = new HashMap<>();

        boolean adding = false;
        // The direction comes from current membership: an id already present means this tap
        // removes the like.
        if (likes.contains(adapter.session.getUserId())) {
            adding = false;
            likes.remove(adapter.session.getUserId());
            Object[] objArr = new Object[]{adapter.session.getUserId()};
            // arrayRemove and arrayUnion with SetOptions.merge change only this user's entry in
            // the likes array, so other fields and other users' likes in the document are kept.
            update.put("likes", FieldValue.arrayRemove(Arrays.asList(objArr).toArray()));
            holder.likeButton.setIconResource(R.drawable.ic_like_outline);
        } else {
            adding = true;
            likes.add(adapter.session.getUserId());
            Object[] objArr = new Object[]{adapter.session.getUserId()};
            update.put("likes", FieldValue.arrayUnion(Arrays.asList(objArr).toArray()));
            holder.likeButton.setIconResource(R.drawable.ic_like);
        }

        holder.likesText.setText(adapter.formatLikes(likes));

        if (holder.commentsText.getText().toString().isEmpty() && holder.likesText.getText().toString().isEmpty()) {
            holder.countsRow.setVisibility(View.GONE);
        } else {
            holder.countsRow.setVisibility(View.VISIBLE);
        }

        // Stored so that a rebind before the feed reloads reads this list instead of the model's
        // older likes.
        adapter.likesByUuid.put(model.getUuid(), likes);
        // The direction chosen now travels with the completion callback.
        activityRef.set(update, SetOptions.merge())
.addOnCompleteListener(new LikeResultListener(this, adding));
    }
}
