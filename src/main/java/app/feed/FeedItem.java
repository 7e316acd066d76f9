/*
 * Base for one page of a feed entry's pager: callers fill the public fields, then createView
 * builds the page's view from them, with state as the shared FeedAdapter.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortalia.android.models.FeedModel;

import app.data.model.SyncRecord;

import app.util2.FeedAdapter;

public abstract class FeedItem {

    public FeedModel feed;
    public SyncRecord place;
    public View rootView;
    public FeedAdapter state;
    public boolean isRemote;
    public int position;

    public abstract View createView(Context context, ViewGroup viewGroup);

    public View.OnClickListener clickListener;
}
