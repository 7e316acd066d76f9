/*
 * Binds the share screen's views: inflate builds share_activity with no parent and hands the root
 * to the private constructor, which fetches each view through required and stores it in a final
 * field. required throws NullPointerException naming the missing id's resource, so construction
 * stops at the first absent view and no binding with a null field is returned. inflate is the only
 * way to get an instance, as the constructor is private.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.nortalia.android.R;

/**
 * View binding for layout share_activity (the share-an-activity screen). The map-style previews
 * (sdvMap*) and the shared picture (sdvShare) are image views.
 */
public final class ShareActivityBinding {

    public final View root;
    public final ConstraintLayout clShareChild;
    public final FrameLayout flBgNortalia;
    public final FrameLayout flShare;
    public final LinearLayout llBackgroundImage;
    public final LinearLayout llValues;
    public final MaterialButton mbtnAddLabel;
    public final MaterialButton mbtnBackgroundPicture;
    public final MaterialButton mbtnElevation;
    public final MaterialButton mbtnHeartRate;
    public final MaterialButton mbtnShare;
    public final MaterialButton mbtnWeather;
    public final ProgressBar pbMain;
    public final ImageView sdvMapAubergine;
    public final ImageView sdvMapDark;
    public final ImageView sdvMapNight;
    public final ImageView sdvMapRetro;
    public final ImageView sdvMapSilver;
    public final ImageView sdvMapStandard;
    public final ImageView sdvShare;
    public final TextView tvBgNortalia;

    /**
     * Lookups run in field order, so when several views are missing the exception names the first
     * one in this list.
     */
    private ShareActivityBinding(View root) {
        this.root = root;
        this.clShareChild = required(root, R.id.cl_share_child);
        this.flBgNortalia = required(root, R.id.fl_bg_nortalia);
        this.flShare = required(root, R.id.fl_share);
        this.llBackgroundImage = required(root, R.id.ll_background_image);
        this.llValues = required(root, R.id.ll_values);
        this.mbtnAddLabel = required(root, R.id.mbtn_add_label);
        this.mbtnBackgroundPicture = required(root, R.id.mbtn_background_picture);
        this.mbtnElevation = required(root, R.id.mbtn_elevation);
        this.mbtnHeartRate = required(root, R.id.mbtn_heart_rate);
        this.mbtnShare = required(root, R.id.mbtn_share);
        this.mbtnWeather = required(root, R.id.mbtn_weather);
        this.pbMain = required(root, R.id.pb_main);
        this.sdvMapAubergine = required(root, R.id.sdv_map_aubergine);
        this.sdvMapDark = required(root, R.id.sdv_map_dark);
        this.sdvMapNight = required(root, R.id.sdv_map_night);
        this.sdvMapRetro = required(root, R.id.sdv_map_retro);
        this.sdvMapSilver = required(root, R.id.sdv_map_silver);
        this.sdvMapStandard = required(root, R.id.sdv_map_standard);
        this.sdvShare = required(root, R.id.sdv_share);
        this.tvBgNortalia = required(root, R.id.tv_bg_nortalia);
    }

    @NonNull
    public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed and nothing is attached; the caller must place the returned root in
        // a view tree.
        return new ShareActivityBinding(inflater.inflate(R.layout.share_activity, null, false));
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            // getResourceName turns the id into its full resource name for the message; it is
            // called only on this failure path.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
