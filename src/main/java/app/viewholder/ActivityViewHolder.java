/*
 * Holds direct references to the views of one activity row, looked up once when the row is
 * created, so binding a recycled row touches these fields instead of searching the view tree
 * again. The constructor also gives each row its own picture pager with an adapter and ties the
 * page dots to that pager. Everything else is left to the code that binds a row, which works on
 * these public fields.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nortalia.android.R;

import java.util.ArrayList;

import app.feed.FeedItem;
import app.ui.adapter.ContentPagerAdapter;

/**
 * Feed row of one activity (item_feed_activity): author, date, title and type, the summary
 * values, a pager of the activity's pictures and map with its page dots, and the like and comment
 * counts and buttons.
 */
public class ActivityViewHolder extends BaseViewHolder {
    /**
     * Public and non-final so binding code can reach each view directly; each holds whatever
     * findViewById returned, which is null when the inflated layout lacks that id.
     */
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView dateView;
    public TextView titleView;
    public ImageView activityTypeIcon;
    public View contentView;
    public View statsView;
    public ViewPager mediaContainer;
    public TabLayout pageIndicator;
    public ContentPagerAdapter mediaAdapter;
    public View countsRow;
    public TextView likesText;
    public TextView commentsText;
    public View actionsRow;
    public MaterialButton likeButton;
    public MaterialButton commentButton;

    /**
     * itemView must be the inflated activity row: mediaContainer and pageIndicator are used right
     * after their lookup, so a layout without vp_feed_media or tl_feed_page_indicator fails here
     * with a NullPointerException.
     */
    public ActivityViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.spv_feed_avatar);
        nameView = itemView.findViewById(R.id.tv_feed_name);
        dateView = itemView.findViewById(R.id.tv_feed_date);
        titleView = itemView.findViewById(R.id.tv_feed_title);
        activityTypeIcon = itemView.findViewById(R.id.iv_feed_activity_type);
        contentView = itemView.findViewById(R.id.ll_feed_content);
        statsView = itemView.findViewById(R.id.ll_feed_stats);
        mediaContainer = itemView.findViewById(R.id.vp_feed_media);
        pageIndicator = itemView.findViewById(R.id.tl_feed_page_indicator);
        countsRow = itemView.findViewById(R.id.ll_feed_counts);
        likesText = itemView.findViewById(R.id.tv_feed_likes);
        commentsText = itemView.findViewById(R.id.tv_feed_comments);
        actionsRow = itemView.findViewById(R.id.ll_feed_actions);
        likeButton = itemView.findViewById(R.id.mbtn_feed_like);
        commentButton = itemView.findViewById(R.id.mbtn_feed_comment);

        // The adapter is created with an empty list and stays with this holder for its whole life,
        // so a recycled row reuses the same adapter.
        mediaAdapter = new ContentPagerAdapter(itemView.getContext(), new ArrayList<FeedItem>());
        mediaContainer.setAdapter(mediaAdapter);
        // Passing true makes the tab layout rebuild its dots whenever the pager's adapter reports
        // a data change, so the number of dots follows the number of pages.
        pageIndicator.setupWithViewPager(mediaContainer, true);
    }
}
