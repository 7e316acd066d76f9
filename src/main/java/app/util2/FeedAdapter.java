/*
 * Fills an ActivityViewHolder with one feed post: author avatar and name, a swipeable media pager,
 * like and comment controls, title, date and summary stats. bind follows one of two paths. For a
 * friend's post, media comes from the FeedModel's own photo URLs and location flags. For the
 * session user's own post, values and media are read from the local Realm SyncRecord with the same
 * uuid. Entries in likesByUuid and commentCounts take priority over the model's values on later
 * binds, and LikeClickListener writes into likesByUuid. session, activity and realm must be set
 * before bind runs, because bind and the listeners it installs dereference them.
 */
package app.util2;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.activities.ProfileActivity;
import com.nortalia.android.models.FeedModel;

import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.feed.FeedItem;
import app.feed.MapFeedItem;
import app.feed.PictureFeedItem;
import app.listeners.RealmQueryFactory;
import app.ui.dialog.CommentsBottomSheet;
import app.ui.dialog.LikesBottomSheet;
import org.parceler.Parcels;
import app.viewholder.ActivityViewHolder;
import app.viewholder.BaseViewHolder;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FeedAdapter {
    /**
     * The signed-in user; its id decides the friend-or-self path, which like icon is shown and
     * which like string formatLikes picks.
     */
    public UserProfile session;
    public AppCompatActivity activity;
    public RecyclerView recyclerView;
    public boolean isRefreshing;
    public Realm realm;
    public Set<Integer> expandedIds = new HashSet<>();
    public Set<Integer> hiddenIds = new HashSet<>();
    public boolean showComments = false;

    public Map<Integer, Float> progressByPosition = new HashMap<>();

    /**
     * When true, map pages of friend posts whose map privacy value is 2 are left out; other
     * privacy values are unaffected by this flag.
     */
    public boolean hidePrivate = false;

    /**
     * Comment counts keyed by post uuid; a present entry replaces the model's own count in bind,
     * so a locally changed count survives rebinding.
     */
    public Map<String, Long> commentCounts = new HashMap<>();

    /**
     * Like lists keyed by post uuid, filled by LikeClickListener after a tap; bind prefers an
     * entry here over the model's likes, so a toggled like stays visible when the row is rebound.
     */
    public Map<String, List<String>> likesByUuid = new HashMap<>();

    /**
     * isPreview hides the actions row and installs no avatar click; friendFullName and
     * friendPhotoUrl are used only when both are non-null.
     */
    public void bind(BaseViewHolder vH, int pos, FeedModel currModel, boolean isFriend, boolean isPreview,
                   String friendFullName, String friendPhotoUrl) {
        // Storing the model as the root view's tag lets anything holding that view read back the
        // bound FeedModel.
        vH.rootView.setTag(currModel);
        if(vH instanceof ActivityViewHolder) {
            ActivityViewHolder activityViewHolder = (ActivityViewHolder) vH;
            if(isPreview) {
                activityViewHolder.actionsRow.setVisibility(View.GONE);
            }
            Uri photoUri;

            String fullname;
            // The friend path needs both isFriend and a post owner different from the session
            // user; a friend-mode list showing the user's own post falls through to the self path.
            if(isFriend && !Objects.equals(session.getUserId(), currModel.getUserId())) {
                // The overrides are used only as a pair: if either is null, both name and photo
                // come from the account lookup, and if that finds nothing both are null, so the
                // name is blank.
                if(friendPhotoUrl != null && friendFullName != null) {
                    photoUri = Uri.parse(friendPhotoUrl);
                    fullname = friendFullName;
                } else {
                    UserAccount friendAccount = AppUtils.findRecordById(session, currModel.getUserId());
                    if(friendAccount != null) {
                        fullname = friendAccount.getFullName();
                        photoUri = Uri.parse(friendAccount.getPhotoUrl());
                    } else {
                        fullname = null;
                        photoUri = null;
                    }
                }
                activityViewHolder.avatarView.setImageURI(photoUri);
                if(!isPreview) {
                    activityViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent val = new Intent(activity, FriendProfileActivity.class);
                            val.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, currModel.getUserId());
                            activity.startActivity(val);
                        }
                    });
                }
                activityViewHolder.nameView.setText(fullname);

                // One listener opens the friend summary and is shared by the content area and
                // every media page, so a tap anywhere leads to the same screen; the display
                // overrides are forwarded under the same both-non-null rule.
                View.OnClickListener summaryClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent atIntent = new Intent(activity, FriendFitnessActivitySummaryActivity.class);
                        atIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_USER_ID, currModel.getUserId());
                        atIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_ACTIVITY_UUID, currModel.getUuid());
                        atIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_FEED_MODEL, Parcels.wrap(currModel));
                        if(friendFullName != null && friendPhotoUrl != null) {
                            atIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_DISPLAY_NAME_OVERRIDE, friendFullName);
                            atIntent.putExtra(FriendFitnessActivitySummaryActivity.EXTRA_PROFILE_PICTURE_OVERRIDE, friendPhotoUrl);
                        }
                        activity.startActivity(atIntent);
                    }
                };

                activityViewHolder.contentView.setOnClickListener(summaryClick);

                // Each photo URL becomes a picture page wrapped around a fresh RunActivity built
                // only from the URL and the post uuid; no local record backs these pages, so place
                // is null.
                ArrayList<FeedItem> iList = new ArrayList<>();
                if(currModel.getCppList() != null && !currModel.getCppList().isEmpty()) {
                    for(String photoUrl : currModel.getCppList()) {
                        RunActivity photo = new RunActivity();
                        photo.setActivityUuid(currModel.getUuid());
                        photo.setType(2L);
                        photo.setUrl(photoUrl);
                        PictureFeedItem picFI = new PictureFeedItem();
                        picFI.state = this;
                        picFI.isRemote = false;
                        picFI.feed = currModel;
                        picFI.place = null;
                        picFI.position = pos;
                        picFI.clickListener = summaryClick;
                        picFI.photo = photo;
                        iList.add(picFI);
                    }
                }

                // the map is skipped for privacy -1, and for privacy 2 while private maps are hidden
                if(currModel.hasLocationData() && !currModel.isIndoor()) {
                    if(currModel.getPrivacyMap() != -1) {
                        if(currModel.getPrivacyMap() != 2 || !hidePrivate) {
                            MapFeedItem map = new MapFeedItem();
                            map.state = this;
                            // isFriend is always true on this path, so friend map pages are marked
                            // remote while their picture pages are not.
                            map.isRemote = isFriend;
                            map.feed = currModel;
                            map.place = null;
                            map.clickListener = summaryClick;
                            map.position = pos;
                            iList.add(map);
                        }
                    }
                }

                // Pages run photos first, map last; the indicator appears only for two or more
                // pages and the container is hidden when there are none, e.g. one photo and no map
                // gives a visible pager without an indicator.
                if(!iList.isEmpty()) {
                    if(iList.size() > 1) {
                        activityViewHolder.pageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        activityViewHolder.pageIndicator.setVisibility(View.GONE);
                    }
                    activityViewHolder.mediaContainer.setVisibility(View.VISIBLE);
                    activityViewHolder.mediaAdapter.pages = iList;
                    activityViewHolder.mediaAdapter.notifyDataSetChanged();
                } else {
                    activityViewHolder.pageIndicator.setVisibility(View.GONE);
                    activityViewHolder.mediaContainer.setVisibility(View.GONE);
                }
            } else {
                /*
                    SelfActivity
                 */
                activityViewHolder.avatarView.setImageURI(AppUtils.getAvatarUri(session));
                if(!isPreview) {
                    activityViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent val = new Intent(activity, ProfileActivity.class);
                            activity.startActivity(val);
                        }
                    });
                }

                activityViewHolder.nameView.setText(session.getFullName());

                // Own posts are read from the local SyncRecord for the post's uuid rather than
                // from the feed model.
                RealmQuery<SyncRecord> sQ = RealmQueryFactory.where(realm, realm, SyncRecord.class);

                sQ.f("uuid", currModel.getUuid());

                SyncRecord xCRecord = sQ.h();

                // Without a matching record binding ends here, so likes, comments, title, date and
                // stats keep whatever this recycled holder showed before.
                if(xCRecord == null)
                    return;

                // Copying these four values into the model makes the date and stats below, and
                // anything else holding this model, use the locally stored numbers.
                currModel.setDistance(xCRecord.getDistance());
                currModel.setChronoTime(xCRecord.getChronoTime());
                currModel.setActivityType(xCRecord.getActivityType());
                currModel.setStartTimestamp(xCRecord.getStartTimestamp());

                View.OnClickListener atOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent atIntent = new Intent(activity, FitnessActivitySummaryActivity.class);
                        atIntent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, currModel.getUuid());
                        activity.startActivity(atIntent);
                    }
                };

                activityViewHolder.contentView.setOnClickListener(atOnClickListener);
                ArrayList<FeedItem> iList = new ArrayList<>();
                RealmList<RunActivity> photosList = xCRecord.getPhotos();
                for(RunActivity photo : photosList) {
                    // A photo gets a page only if it is not hidden and has a caption or audio; a
                    // visible photo with neither is skipped.
                    if(photo.isHidden()) continue;
                    if(photo.getCaption() == null && photo.getAudio() == null)
                        continue;
                    PictureFeedItem picFI = new PictureFeedItem();
                    picFI.state = this;
                    picFI.isRemote = false;
                    picFI.feed = currModel;
                    picFI.place = xCRecord;
                    picFI.position = pos;
                    picFI.clickListener = atOnClickListener;
                    picFI.photo = photo;
                    iList.add(picFI);
                }
                // The map page is added after all photos and only when ActivityHelper reports map
                // data; own map pages are never marked remote.
                if(ActivityHelper.hasMapData(xCRecord)) {
                    MapFeedItem map = new MapFeedItem();
                    map.state = this;
                    map.isRemote = false;
                    map.feed = currModel;
                    map.place = xCRecord;
                    map.position = pos;
                    map.clickListener = atOnClickListener;
                    iList.add(map);
                }
                if(!iList.isEmpty()) {
                    if(iList.size() > 1) {
                        activityViewHolder.pageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        activityViewHolder.pageIndicator.setVisibility(View.GONE);
                    }
                    activityViewHolder.mediaContainer.setVisibility(View.VISIBLE);
                    activityViewHolder.mediaAdapter.pages = iList;
                    activityViewHolder.mediaAdapter.notifyDataSetChanged();
                } else {
                    activityViewHolder.pageIndicator.setVisibility(View.GONE);
                    activityViewHolder.mediaContainer.setVisibility(View.GONE);
                }
            }
            // The start time in epoch milliseconds is shown in the device's default zone as
            // abbreviated month, day and year, then a 12-hour hour and minute with an AM/PM
            // marker.
            ZonedDateTime zonedDateTime =
                    Instant.ofEpochMilli(currModel.getStartTimestamp())
                            .atZone(ZoneId.systemDefault());

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm a");
            ZonedDateTime withMinute = zonedDateTime.withSecond(0).withNano(0);
            String activityDateStr = formatter.format(withMinute);
            activityViewHolder.activityTypeIcon.setImageDrawable(ActivityHelper.getActivityIcon(activity, currModel.getActivityType()));

            // Likes come from likesByUuid first, then the model, then a new empty list; this one
            // list object is handed to the likes sheet and LikeClickListener, so a toggle changes
            // what both see.
            List<String> likes = likesByUuid.get(currModel.getUuid());
            if (likes == null) {
                likes = currModel.getLikes();
                if (likes == null) {
                    likes = new ArrayList<>();
                }
            }

            if (likes.contains(session.getUserId())) {
                activityViewHolder.likeButton.setIconResource(R.drawable.ic_like);
            } else {
                activityViewHolder.likeButton.setIconResource(R.drawable.ic_like_outline);
            }
            final List finalLikes = likes;
            activityViewHolder.likesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currModel.getUserId();
                    currModel.getUuid();
                    LikesBottomSheet dialog = new LikesBottomSheet();
                    dialog.realm = realm;
                    dialog.currentUser = session;
                    dialog.userIds = finalLikes;
                    dialog.show(activity.getSupportFragmentManager(), "like_tag");
                }
            });
            activityViewHolder.likesText.setText(formatLikes(likes));


            // A local count in commentCounts wins over the model's count.
            Long commentCount = commentCounts.get(currModel.getUuid());
            if (commentCount == null) {
                commentCount = currModel.getcCount();
            }

            activityViewHolder.commentsText.setText(formatCommentCount(commentCount));
            // Zero comments gets the outline icon; formatCommentCount also returns null for zero,
            // leaving the count text empty.
            if (commentCount == 0) {
                activityViewHolder.commentButton.setIconResource(R.drawable.ic_comments_from_left_outline);
            } else {
                activityViewHolder.commentButton.setIconResource(R.drawable.ic_comments_from_left);
            }

            // The listener gets the same likes list and holder, so it can update the icon, text
            // and counts row in place without a rebind.
            activityViewHolder.likeButton.setOnClickListener(new LikeClickListener(this, currModel, likes, activityViewHolder));
            View.OnClickListener openComments = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsBottomSheet firestoreCommunity = new CommentsBottomSheet();
                    firestoreCommunity.realm = realm;
                    firestoreCommunity.currentUser = session;
                    CommentsBottomSheet.CommentTarget target = new CommentItemHolder(
                            new CommentItemHolder.Listener(FeedAdapter.this, currModel, activityViewHolder));
                    firestoreCommunity.postUserId = currModel.getUserId();
                    firestoreCommunity.postId = currModel.getUuid();
                    firestoreCommunity.target = target;
                    firestoreCommunity.show(activity.getSupportFragmentManager(), "comment_tag");
                }
            };
            // The count text and the comment button open the same sheet.
            activityViewHolder.commentsText.setOnClickListener(openComments);
            activityViewHolder.commentButton.setOnClickListener(openComments);

            // A post without a name falls back to the display name of its activity type.
            if(currModel.getName() == null) {
                activityViewHolder.titleView.setText(ActivityHelper.getActivityName(activity, currModel.getActivityType()));
            } else {
                activityViewHolder.titleView.setText(currModel.getName());
            }

            activityViewHolder.dateView.setText(activityDateStr);

            // Both formatters return null for zero, which leaves the text empty, so a post with no
            // likes and no comments hides the counts row; LikeClickListener repeats this check
            // after each toggle.
            if (activityViewHolder.commentsText.getText().toString().isEmpty() && activityViewHolder.likesText.getText().toString().isEmpty()) {
                activityViewHolder.countsRow.setVisibility(View.GONE);
            } else {
                activityViewHolder.countsRow.setVisibility(View.VISIBLE);
            }

            // On the self path, chrono time and distance here are the values copied from the
            // SyncRecord above.
            ActivityStatsBinder.bindSummaryViews(activity, activityViewHolder.statsView, currModel.getChronoTime(), currModel.getDistance(), session);
        }
    }

    /**
     * Returns null for zero or negative counts so the text shows empty; otherwise the plural
     * resource picks its form from the count cast to int, e.g. 3 selects the form for 3 and
     * inserts 3.
     */
    public final String formatCommentCount(long count) {
        if (count <= 0) return null;

        Resources res = activity.getResources();
        return res.getQuantityString(R.plurals.g_msg_comments_count, (int)count, (int)count);
    }

    /**
     * Returns null for a null or empty list. If the session user is among the likes, no number is
     * shown: 1 like gives the liked-by-you string, 2 gives you-and-one-other, 3 or more gives
     * you-and-multiple-others. Otherwise the plural count is used, e.g. two ids without the
     * session id give the plural form for 2.
     */
    public final String formatLikes(List<String> likes) {
        if (likes == null) return null;

        int likeCount = likes.size();
        Resources res = activity.getResources();

        if (likeCount == 0) {
            return null;
        }
        if (likes.contains(session.getUserId())) {
            if (likeCount == 1) {
                return activity.getString(R.string.g_msg_liked_by_you);
            } else if (likeCount == 2) {
                return activity.getString(R.string.g_msg_liked_by_you_and_one_other);
            } else {
                return activity.getString(R.string.g_msg_liked_by_you_and_multiple_others);
            }
        }

        return res.getQuantityString(R.plurals.g_msg_likes_count, likeCount, likeCount);
    }

    /**
     * Value placed in LikeResultListener's local flag on both outcomes.
     */
    public static final int NO_FLAG = 0;
}
