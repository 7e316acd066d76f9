/*
 * Pages a list of FeedItem objects in a ViewPager and uses each FeedItem itself as the page key.
 * instantiateItem asks the item to build its view, then stores that view both on the item and as
 * the view's tag. destroyItem and isViewFromObject read the view back from those two places.
 */
package app.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.feed.FeedItem;
import app.util2.AppLogger;

public class ContentPagerAdapter extends PagerAdapter {
    public Context context;
    public List<FeedItem> pages;

    public ContentPagerAdapter(Context context, List<FeedItem> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = ((FeedItem) object).rootView;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        for(FeedItem page: pages) {
            if(object == page) {
                return POSITION_UNCHANGED;
            }
        }
        Application application = AppLogger.application;
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FeedItem feedItem = pages.get(position);
        View view = feedItem.createView(context, container);
        view.setOnClickListener(feedItem.clickListener);
        // destroyItem later removes exactly this stored view, so it has to be set before the item
        // is handed back to the pager.
        feedItem.rootView = view;

        container.addView(view);
        view.setTag(feedItem);

        return feedItem;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        view.getTag();
        Application application = AppLogger.application;
        // Matches by identity against the FeedItem set as the tag in instantiateItem.
        boolean result = object == view.getTag();
        return result;
    }
}
