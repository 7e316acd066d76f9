// Stand-in for Fresco (needs native code): the placeholder and actual image of a drawee view.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    /** Tells the owning view to show the placeholder while it has no actual image. */
    public interface Host {
        void onPlaceholderChanged();
    }

    private final Host host;
    private Drawable placeholder;
    private ImageView.ScaleType placeholderScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private ImageView.ScaleType actualScaleType = ImageView.ScaleType.CENTER_CROP;

    public GenericDraweeHierarchy(Host host) {
        this.host = host;
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholder = drawable;
        host.onPlaceholderChanged();
    }

    public void setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        placeholder = drawable;
        placeholderScaleType = scaleType.toImageViewScaleType();
        host.onPlaceholderChanged();
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualScaleType = scaleType.toImageViewScaleType();
        host.onPlaceholderChanged();
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public ImageView.ScaleType getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public ImageView.ScaleType getActualScaleType() {
        return actualScaleType;
    }

    // Short names under which the app's code calls the same members.
    public void o(Drawable drawable) {
        setPlaceholderImage(drawable);
    }

    public void o(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        setPlaceholderImage(drawable, scaleType);
    }
}
