/*
 * Builds a photo page: a tinted person placeholder, then the photo from its local file if that
 * exists, otherwise from its remote URL.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import com.facebook.drawee.drawable.ScalingUtils;

import app.data.model.RunActivity;

import app.util2.ThemeUtils;

public class PictureFeedItem extends FeedItem {
    /**
     * Must be set before createView, which dereferences it without a null check.
     */
    public RunActivity photo;
    public SimpleDraweeView pictureView;

    @Override
    public View createView(Context context, ViewGroup viewGroup) {
        boolean imageSet = false;
        pictureView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.item_feed_pager_item_picture,
                viewGroup, false);
        Drawable placeholderMap = context.getResources().getDrawable(R.drawable.ic_person, null);
        placeholderMap.setTint(ThemeUtils.resolveColor(context, R.attr.colorOnSurface));
        pictureView.getHierarchy().o(
                placeholderMap,
                ScalingUtils.ScaleType.CENTER_INSIDE);
        // A dirty photo keeps only the placeholder; neither source is loaded.
        if (!photo.isDirty()) {
            // The local file wins when its path is set and the file exists, so the remote URL is
            // only a fallback.
            if (photo.getLocalPhotoPath() != null && (new File(photo.getLocalPhotoPath()).exists())) {
                imageSet = true;
                Uri uri = Uri.fromFile(new File(photo.getLocalPhotoPath()));
                pictureView.setImageURI(uri);
            }
            if (!imageSet) {
                // With no local file and a null remote URL, the placeholder stays.
                if (photo.getRemotePhotoUrl() != null) {
                    Uri uri = Uri.parse(photo.getRemotePhotoUrl());
                    pictureView.setImageURI(uri);
                }
            }
        }
        return pictureView;
    }

}
