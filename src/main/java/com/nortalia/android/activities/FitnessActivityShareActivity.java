/*
 * Builds a shareable image of one recorded activity and sends it to other apps through the system
 * chooser. onCreate looks up the SyncRecord named by the UUID extra, binds its stats, lists its
 * pictures as thumbnails and wires up the background choices. The background is a styled map
 * behind sdvShare when the record has a route, a picked and square-cropped photo, or a plain
 * theme-coloured frame. Picking a photo runs through the permission callback, ImagePickerHelper,
 * onActivityResult and startCrop, and the crop result comes back to onActivityResult with code 4.
 * Label colour, the dragged view and the drag start values live in public fields that the label
 * listener classes in this package read and write.
 */
package com.nortalia.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.realm.RealmQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.listeners.BaseActivity;
import app.listeners.ShareUriClickListener;
import databinding.ShareActivityBinding;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.MapStyleOptions;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.util2.ActivityHelper;
import app.util2.ActivityStatsBinder;
import app.util2.AppUtils;
import app.util2.ImagePickerHelper;
import app.util2.ThemeUtils;

/**
 * Activity to share a fitness activity with an image of the route and other activity related data.
 */
public class FitnessActivityShareActivity extends BaseActivity {

    /**
     * onCreate passes this extra, together with the field name "uuid", into the query over the
     * user's activities. If no record comes back, the activity finishes at once.
     */
    public static final String EXTRA_ACTIVITY_UUID =
            FitnessActivityShareActivity.class.getName() + ".EXTRA_ACTIVITY_UUID";

    /**
     * The font is loaded once in onCreate and set again on the caption text view after every
     * background change.
     */
    public Typeface typeface;
    /**
     * This is replaced by each picker or crop start. onActivityResult code 1 reads photoPath from
     * whichever instance is current at that moment.
     */
    public ImagePickerHelper imagePicker = null;
    public ShareActivityBinding binding;
    /**
     * Holds the last colour passed to applyTextColor. LabelTextListener reads it so that a new
     * label matches the text already on the image.
     */
    public int labelColor = Color.BLACK;
    /**
     * Non-null once onCreate gets past its lookup, because onCreate finishes the activity when the
     * lookup finds nothing.
     */
    public SyncRecord record;
    /**
     * The label last pressed, set by LabelTouchListener on ACTION_DOWN. LabelDragListener moves it
     * or clicks it when the drag is dropped.
     */
    public View touchedView;
    /**
     * These three fields are written by LabelDragListener at ACTION_DRAG_STARTED. They are
     * compared with the drop to tell a tap from a move.
     */
    public long dragStartTime;
    public float dragStartX;
    public float dragStartY;

    /**
     * Used both for sharing the rendered image and by shareUri. It is registered in a field
     * initializer because the result API needs registration before the activity is started. The
     * share event is logged only when the chooser returns RESULT_OK.
     */
    public final ActivityResultLauncher<Intent> shareLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            FirebaseAnalytics.getInstance(this).a("activity_share", null);
                        }
                    }
            );

    // Adds an offscreen lite map with the given style behind the share image.
    public static void loadMapBackground(FitnessActivityShareActivity activity, MapStyleOptions mapStyleLoader) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The map is inflated without a parent, so its layout params are built by hand below.
        MapView mapView = (MapView) layoutInflater.inflate(R.layout.view_lite_map, null);
        MapsInitializer.initialize(mapView.getContext().getApplicationContext());
        mapView.setVisibility(View.INVISIBLE);
        // The map takes sdvShare's current size, so sdvShare must already be laid out. Before the
        // first layout pass both sizes are 0, which is why onCreate makes its first call from a
        // global layout listener.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(activity.binding.sdvShare.getWidth(), activity.binding.sdvShare.getHeight());
        // Negative margins equal to that size push the map fully above and to the left of the
        // content area. For example, a 1080 by 1080 sdvShare gives margins of -1080 and -1080.
        params.topMargin = -activity.binding.sdvShare.getHeight();
        params.leftMargin = -activity.binding.sdvShare.getWidth();
        mapView.setLayoutParams(params);
        mapView.setClickable(false);
        mapView.b(null);
        mapView.c();
        mapView.setElevation(100f);
        // The map child tagged GoogleWatermark is moved from the bottom-left corner to the top-end
        // corner. addRule with 0 clears the old anchors, and TRUE sets the new ones.
        View watermark = mapView.findViewWithTag("GoogleWatermark");
        RelativeLayout.LayoutParams watermarkParams = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        watermark.setLayoutParams(watermarkParams);
        // The map is added to the window's content frame, not inside clShareChild, so it is not
        // drawn when clShareChild is captured for sharing.
        ViewGroup root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        root.addView(mapView);
        mapView.forceLayout();
        mapView.a(new RouteMapReadyCallback(activity, mapStyleLoader, root, mapView));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 are the ones passed to ImagePickerHelper, and both go on to startCrop. For
        // code 1 the source is the file at imagePicker.photoPath, which is read before startCrop
        // replaces imagePicker.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startCrop(Uri.fromFile(new File(imagePicker.photoPath)));
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Code 2 takes the picked content URI from the result intent.
            startCrop(data.getData());
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Evicting the URI from the image pipeline cache first makes setImageURI decode the
            // new crop, even if an earlier crop used the same URI.
            Uri resultUri = UCrop.getOutput(data);
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(resultUri);
            binding.sdvShare.setImageURI(resultUri);
            binding.sdvShare.setVisibility(View.VISIBLE);
            // Clearing the frame's background leaves the cropped photo as the only backdrop.
            binding.flShare.setBackground(null);
        } else if (requestCode == 5 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled code 5 puts the progress bar and the share button back to their idle
            // state.
            binding.pbMain.setVisibility(View.GONE);
            binding.mbtnShare.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before anything is inflated if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        binding = ShareActivityBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Prepare toolbar
        setupToolbar(R.string.g_share);
        typeface = ResourcesCompat.getFont(this, R.font.orbitron_black);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        binding.pbMain.setVisibility(View.GONE);
        String activityUuid = getIntent().getStringExtra(EXTRA_ACTIVITY_UUID);
        // userProfile comes from BaseActivity, so the search covers only that profile's
        // activities.
        RealmQuery<SyncRecord> query = userProfile.getActivities().where();
        query.f("uuid", activityUuid);
        record = query.h();

        // Closes before any view is bound to data when no record matches.
        if (record == null) {
            finish();
            return;
        }
        // Prepare record activity stats.
        ActivityStatsBinder.bindActivitySummary(this, binding.llValues, record, userProfile);

        // These six style thumbnails are hidden again below when the record has no route.
        binding.sdvMapStandard.setImageResource(R.drawable.ic_map_style_standard);
        binding.sdvMapDark.setImageResource(R.drawable.ic_map_style_dark);
        binding.sdvMapNight.setImageResource(R.drawable.ic_map_style_night);
        binding.sdvMapRetro.setImageResource(R.drawable.ic_map_style_retro);
        binding.sdvMapSilver.setImageResource(R.drawable.ic_map_style_silver);
        binding.sdvMapAubergine.setImageResource(R.drawable.ic_map_style_aubergine);

        // Add all run activities images.
        if (!record.getPictures().isEmpty()) {
            for (RunActivity runActivity : record.getPictures()) {
                // Deleted pictures get no thumbnail.
                if (runActivity.isDeleted()) {
                    continue;
                }
                // A local file is used first, exposed through FileProvider, but only if it still
                // exists on disk. Otherwise the remote URL is used. With neither, the thumbnail
                // gets a null URI.
                Uri pictureUri = null;
                if (runActivity.getFilePath() != null) {
                    String filePath = runActivity.getFilePath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        pictureUri = FileProvider.getUriForFile(this, "com.nortalia.android.fileprovider", file);
                    }
                }
                if (pictureUri == null && runActivity.getUrl() != null) {
                    pictureUri = Uri.parse(runActivity.getUrl());
                }
                // Thumbnails are 96 dp square with a 4 dp left gap. At density 2.75 that is 264 px
                // and 11 px after the int cast truncates.
                float dip = 96f;
                Resources r = getResources();
                int px = (int) (dip * r.getDisplayMetrics().density);
                LinearLayout.LayoutParams imageViewParams;
                imageViewParams = new LinearLayout.LayoutParams(px, px);
                int margin = (int) (4 * r.getDisplayMetrics().density);
                imageViewParams.leftMargin = margin;

                SimpleDraweeView imageView = new SimpleDraweeView(this);
                imageView.setId(View.generateViewId());
                imageView.setLayoutParams(imageViewParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageURI(pictureUri);
                imageView.setOnClickListener(new ShareUriClickListener(this, pictureUri));
                // Inserting at index 1 keeps child 0 first and puts each later picture ahead of
                // the earlier ones, so pictures appear in reverse order. The container must
                // already hold at least one child, or addView with this index throws.
                binding.llBackgroundImage.addView(imageView, 1);
            }
        }

        binding.mbtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Log the share click
                FirebaseAnalytics reportFA = FirebaseAnalytics.getInstance(FitnessActivityShareActivity.this);
                reportFA.a("activity_share_click", null);

                // The progress bar is shown and the button disabled while the image is built. Both
                // are restored straight after the chooser is launched, not when it returns.
                binding.pbMain.setVisibility(View.VISIBLE);
                binding.mbtnShare.setEnabled(false);
                // View capture.

                View v1 = binding.clShareChild;
                // The bitmap matches clShareChild's current size, so the view must be laid out.
                // createBitmap rejects a width or height of 0.
                Bitmap b = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                v1.layout(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
                v1.draw(canvas);

                File saveFile = null;
                try {
                    // The file name is fixed, so each share overwrites the previous image instead
                    // of piling up files.
                    File tempDir = new File(getFilesDir().getAbsolutePath() + "/shared_images");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    saveFile = new File(tempDir.getAbsolutePath() + "/share_activity.png");
                    // createNewFile just returns false when the file already exists, and the
                    // stream below truncates it anyway.
                    saveFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // PNG is lossless, so the quality value 100 has no effect. If writing fails, the
                // UI is restored and an error snackbar is shown instead of opening the chooser.
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    binding.pbMain.setVisibility(View.GONE);
                    binding.mbtnShare.setEnabled(true);
                    ActivityStatsBinder.showErrorSnackbar(FitnessActivityShareActivity.this, getString(R.string.g_msg_unexpected_error));
                    return;
                }
                // A FileProvider content URI lets receiving apps read a file from the app's
                // private files directory.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                String authority = "com.nortalia.android.fileprovider";
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(FitnessActivityShareActivity.this,
                                authority, saveFile));

                shareLauncher.launch(
                        Intent.createChooser(shareIntent, getString(R.string.dynamic_link_activity_sharing_title)),
                        null);
                binding.pbMain.setVisibility(View.GONE);
                binding.mbtnShare.setEnabled(true);
            }
        });
        binding.mbtnBackgroundPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Request code 3 ties this call to onRequestPermissionsResult. When the method
                // returns false, the picker is opened from there once every permission is granted.
                if (AppUtils.requestMediaPermissions(FitnessActivityShareActivity.this, 3)) {
                    // Codes 2 and 1 are the request codes that onActivityResult handles: a
                    // returned URI and a file at photoPath.
                    imagePicker = new ImagePickerHelper(FitnessActivityShareActivity.this,
                            2, 1,
                            getString(R.string.g_picture), null);
                    imagePicker.showPickerDialog();
                }
            }
        });
        binding.mbtnWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        binding.mbtnHeartRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        binding.mbtnElevation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        // Each added label becomes a view on flShare that can be moved and edited.
        binding.mbtnAddLabel.setOnClickListener(new AddLabelClickListener(this));

        // Reset to default
        binding.flBgNortalia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Resetting hides the map or photo and shows white text on the theme's primary
                // colour.
                binding.sdvShare.setVisibility(View.GONE);
                applyTextColor(Color.WHITE);
                binding.tvBgNortalia.setTextColor(Color.WHITE);
                binding.tvBgNortalia.setTypeface(typeface);
                binding.flShare.setBackgroundColor(
                        ThemeUtils.resolveColor(
                                FitnessActivityShareActivity.this,
                                R.attr.colorPrimary));
            }
        });

        // Disable map if invalid.
        if (ActivityHelper.hasRoute(record)) {
            binding.sdvMapStandard.setVisibility(View.VISIBLE);
            binding.sdvMapDark.setVisibility(View.VISIBLE);
            binding.sdvMapNight.setVisibility(View.VISIBLE);
            binding.sdvMapRetro.setVisibility(View.VISIBLE);
            binding.sdvMapSilver.setVisibility(View.VISIBLE);
            binding.sdvMapAubergine.setVisibility(View.VISIBLE);

            // Standard, retro and silver styles use black text, while dark, night and aubergine
            // use white. Each click calls loadMapBackground again, which inflates and adds a new
            // map view.
            binding.sdvMapStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_standard));
                }
            });
            binding.sdvMapDark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_dark));
                }
            });
            binding.sdvMapNight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_night));
                }
            });
            binding.sdvMapRetro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_retro));
                }
            });
            binding.sdvMapSilver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_silver));
                }
            });
            binding.sdvMapAubergine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    applyTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTextColor(Color.WHITE);
                    binding.tvBgNortalia.setTypeface(typeface);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_aubergine));
                }
            });

            // The listener removes itself first, so it runs once, after the first layout pass
            // gives sdvShare a size. It then loads the standard style with black text as the
            // default background.
            binding.sdvShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.sdvShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    applyTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTextColor(Color.BLACK);
                    binding.tvBgNortalia.setTypeface(typeface);
                    binding.sdvShare.setVisibility(View.VISIBLE);
                    binding.flShare.setBackground(null);
                    loadMapBackground(FitnessActivityShareActivity.this,
                            MapStyleOptions.loadRawResourceStyle(FitnessActivityShareActivity.this, R.raw.map_style_standard));
                }
            });
        } else {
            // Without a route there is nothing to draw on a map, so the style thumbnails and
            // sdvShare are hidden and the reset look is applied.
            binding.sdvMapStandard.setVisibility(View.GONE);
            binding.sdvMapDark.setVisibility(View.GONE);
            binding.sdvMapNight.setVisibility(View.GONE);
            binding.sdvMapRetro.setVisibility(View.GONE);
            binding.sdvMapSilver.setVisibility(View.GONE);
            binding.sdvMapAubergine.setVisibility(View.GONE);
            binding.sdvShare.setVisibility(View.GONE);
            applyTextColor(Color.WHITE);
            binding.tvBgNortalia.setTextColor(Color.WHITE);
            binding.tvBgNortalia.setTypeface(typeface);
            binding.flShare.setBackgroundColor(
                    ThemeUtils.resolveColor(
                            FitnessActivityShareActivity.this,
                            R.attr.colorPrimary));
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // An empty result means the request was interrupted; treat it as a denial.
            if (grantResults.length == 0) {
                return;
            }
            // Check if all permissions granted and start media activity.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            // Same picker setup as the background picture button, now that every permission is
            // granted.
            imagePicker = new ImagePickerHelper(FitnessActivityShareActivity.this,
                    2, 1,
                    getString(R.string.g_picture), null);
            imagePicker.showPickerDialog();
        }
    }

    /**
     * Stores the colour for labels added later, then recolours every TextView that
     * AppUtils.collectTextViews gathers under clShareChild. setTypeface(null, BOLD) switches each
     * of those views to the default bold face, dropping any custom font set on it earlier.
     */
    public final void applyTextColor(int color) {
        labelColor = color;
        ArrayList<TextView> allTextViews = new ArrayList<>();
        AppUtils.collectTextViews(binding.clShareChild, allTextViews);
        for (int i = 0; i < allTextViews.size(); i++) {
            TextView textView = allTextViews.get(i);
            textView.setTextColor(color);
            textView.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Replaces imagePicker with a helper used only to create the crop destination file. If that
     * file cannot be created, the crop is not started and the background stays as it was.
     */
    public final void startCrop(@NonNull Uri uri) {
        @SuppressLint("SdCardPath") String phCRR = "share-thumb.png";
        imagePicker = new ImagePickerHelper(this, 0, 0, null, phCRR);
        File cropImageFile = null;
        try {
            cropImageFile = imagePicker.createImageFile();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        if (cropImageFile != null) {
            Uri destinationUri = Uri.fromFile(cropImageFile);
            float density = getResources().getDisplayMetrics().density;
            // The crop frame stroke is 2 dp; for example, density 3 gives 6 px.
            float cropFrameStrokeWidth = density * 2;
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setCircleDimmedLayer(false);
            options.setShowCropGrid(false);
            options.setHideBottomControls(true);
            // Scaling is the only gesture on the first tab, and the other two tabs allow none.
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
            options.setToolbarColor(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
            options.setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.colorPrimaryDark));
            options.setToolbarWidgetColor(ThemeUtils.resolveColor(this, R.attr.colorOnPrimary));
            options.setToolbarTitle(getString(R.string.g_crop_picture));
            options.setCropFrameColor(ThemeUtils.resolveColor(this, R.attr.colorAccent));
            options.setShowCropFrame(true);
            options.setCropFrameStrokeWidth((int) cropFrameStrokeWidth);
            options.setRootViewBackgroundColor(ThemeUtils.resolveColor(this, android.R.attr.colorBackground));
            // Forces a square crop written as full-quality PNG. The result comes back to
            // onActivityResult with request code 4.
            UCrop
                    .of(uri, destinationUri)
                    .withAspectRatio(1, 1)
                    .withOptions(options)
                    .start(this, 4);
        }
    }

    /** Shares one of the activity's pictures as it is, through the chooser. */
    public void shareUri(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to a content URI without giving it a permanent
        // grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareLauncher.launch(
                Intent.createChooser(shareIntent, getString(R.string.dynamic_link_activity_sharing_title)),
                null);
    }
}
