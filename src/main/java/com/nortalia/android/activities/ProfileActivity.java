/*
 * Shows the user's profile screen: avatar, subscription badge, name, join date, activity count and
 * total distance, and a feed of the user's activity records that can be refreshed by swiping.
 * onCreate reads a live Realm query from queryActivities, computes the summary texts from it, and
 * builds the feed adapter only when records exist. A change listener and the swipe refresh keep
 * the feed in step with the database. Tapping the picture starts a chain of callbacks: permission
 * check, image picker, cropProfilePicture, then onActivityResult with request code 4, which stores
 * the crop in Realm, schedules a sync and copies the image into the shared pictures collection.
 */
package com.nortalia.android.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.listeners.BaseActivity;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.ui.adapter.FeedAdapter;
import app.util2.AppLogger;
import app.util2.AppUtils;

import app.util2.ImagePickerHelper;
import app.util2.SyncJobScheduler;
import app.util2.ThemeUtils;
import account.ViewFinder;
import com.facebook.drawee.backends.pipeline.Fresco;

public class ProfileActivity extends BaseActivity {

    public SimpleDraweeView profilePicture;
    public ImageView pictureUpdateButton;
    public TextView vipStatusText;
    public TextView nameText;
    public TextView memberSinceText;
    public TextView activitiesCountText;
    public TextView activitiesDistanceText;
    public ConstraintLayout profileLayout;
    public TextView noDataText;
    public MaterialButton addFriendButton;

    public RecyclerView feedRecyclerView;
    /**
     * Live, auto-updating Realm results from queryActivities. The same object is handed to the
     * feed adapter, so it must be swapped on both sides when re-queried.
     */
    public RealmResults<SyncRecord> activities;
    /**
     * Stays null until createFeedAdapter runs; the change listener and onActivityResult both check
     * for null before touching it.
     */
    public FeedAdapter feedAdapter;
    public SwipeRefreshLayout feedRefreshLayout;
    /**
     * Holds the helper between launching the picker or crop and the matching onActivityResult,
     * which reads its photoPath. It is replaced by cropProfilePicture and cleared after a crop
     * result is stored.
     */
    public ImagePickerHelper pictureRequest;

    public ProfileActivity() {
        super();

        pictureRequest = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity was already finished during super.onCreate, no layout or listeners are
        // set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_profile);

        // Set the action bar content
        setActionBarTitle(R.string.g_profile);

        // Find the views
        ProgressBar progressBar = findViewById(R.id.pb_profile);
        profilePicture = findViewById(R.id.spv_profile_picture);
        pictureUpdateButton = findViewById(R.id.iv_profile_picture_update);
        vipStatusText = findViewById(R.id.tv_profile_status_vip);
        nameText = findViewById(R.id.tv_profile_name);
        memberSinceText = findViewById(R.id.tv_profile_member_since);
        ConstraintLayout activitiesCountLayout = findViewById(R.id.cl_activities_count_distance);
        activitiesCountText = findViewById(R.id.tv_activities_count);
        activitiesDistanceText = findViewById(R.id.tv_activities_distance);
        profileLayout = findViewById(R.id.cl_profile);
        noDataText = findViewById(R.id.tv_no_data);
        addFriendButton = findViewById(R.id.mbtn_add_friend);
        feedRefreshLayout = findViewById(R.id.srl_feed);
        feedRecyclerView = findViewById(R.id.rv_feed);

        // Update layout visibility
        progressBar.setVisibility(View.GONE);
        // The feed list stays hidden until the activity count is known further down, which then
        // picks between the feed and the no-data text.
        profileLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        feedRecyclerView.setVisibility(View.GONE);
        addFriendButton.setVisibility(View.GONE);

        // Set the profile picture
        profilePicture.setImageURI(AppUtils.getAvatarUri(user));

        // Initialize the profile picture click listeners
        View.OnClickListener onPictureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for permissions
                if (AppUtils.requestMediaPermissions(ProfileActivity.this, 3)) {
                    pictureRequest = new ImagePickerHelper(
                            ProfileActivity.this,
                            2,
                            1,
                            getString(R.string.g_profile_picture),
                            "profile_picture.jpg"
                    );

                    pictureRequest.showPickerDialog();
                }
            }
        };
        profilePicture.setOnClickListener(onPictureClickListener);
        pictureUpdateButton.setOnClickListener(onPictureClickListener);

        // Toggle on VIP status
        if (ViewFinder.hasActiveSubscription(userProfile)) {
            vipStatusText.setVisibility(View.VISIBLE);

        } else {
            vipStatusText.setVisibility(View.GONE);
        }

        // Set the name text
        nameText.setText(user.getName());

        // Set the member since text
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date memberDate = new Date();
        // The account's creation timestamp is treated as epoch milliseconds, and it is formatted
        // with the device's default locale and time zone.
        memberDate.setTime(account.getMetadata().getCreationTimestamp());
        String memberDateString = sdf.format(memberDate);
        memberSinceText.setText(getString(R.string.g_msg_member_since, memberDateString));

        // Retrieve all user activites
        activities = queryActivities();

        // Trigger on UI refresh on database change
        RealmChangeListener<RealmResults<SyncRecord>> listener = new RealmChangeListener<RealmResults<SyncRecord>>() {
            @Override
            public void onChange(RealmResults<SyncRecord> records) {
                // The feed only exists once an adapter has been created
                if (feedAdapter == null) {
                    return;
                }
                app.util2.FeedAdapter feedHelper = feedAdapter.feedHelper;
                // Per-item feed state such as progressByPosition is cleared on every change, so it
                // does not stick to rows whose records have moved or vanished.
                feedHelper.expandedIds.clear();
                feedHelper.hiddenIds.clear();
                feedHelper.progressByPosition.clear();
                feedHelper.showComments = false;
                feedAdapter.notifyDataSetChanged();
            }
        };
        activities.addChangeListener(listener);

        // Set the activities count
        String activitiesCountTextString = null;
        // Chooses the singular label for exactly one record: 1 gives "1" plus the g_activity
        // string, and 3 gives "3" plus g_activities. With no records the count text is empty, and
        // this null string later also blanks the distance text.
        if (!activities.isEmpty()) {
            if (activities.size() == 1) {
                activitiesCountTextString = activities.size() + " " + getString(R.string.g_activity);
            } else {
                activitiesCountTextString = activities.size() + " " + getString(R.string.g_activities);
            }
            activitiesCountText.setText(activitiesCountTextString);
        } else {
            activitiesCountText.setText(null);
        }

        // Sum the distance of all activities
        double totalDistance = 0.0;
        for (SyncRecord activity : activities) {
            totalDistance += activity.getDistance();
        }

        // Convert meters to kilometers
        totalDistance /= 1000.0;

        // Convert to imperial if applicable
        if (user.getSettings().getUnitSystem() == 2L) {
            // Only unit system 2 converts to miles, so 2.5 km becomes about 1.553 mi.
            totalDistance /= 1.609344;
        }

        // Format the distance text
        String activitiesDistanceTextString = null;
        // The result is truncated toward zero, not rounded: 2.5 km shows as 2 and 1.553 mi as 1.
        // Any value of 1 or less, including 0, takes the singular label. A unit system other than
        // 1 or 2 leaves the distance string null.
        int formattedDistance = new BigDecimal(totalDistance)
                .setScale(0, BigDecimal.ROUND_DOWN)
                .intValue();
        if (user.getSettings().getUnitSystem() == 1L) {
            // Singular kilometer
            if (formattedDistance <= 1) {
                activitiesDistanceTextString =
                        formattedDistance + " " + getString(R.string.fullname_unit_distance_kilometer);

                // Plural kilometers
            } else {
                activitiesDistanceTextString =
                        formattedDistance + " " + getString(R.string.fullname_unit_distance_kilometers);
            }

            // Imperial system
        } else if (user.getSettings().getUnitSystem() == 2L) {
            // Singular mile
            if (formattedDistance <= 1) {
                activitiesDistanceTextString =
                        formattedDistance + " " + getString(R.string.fullname_unit_distance_mile);

                // Plural miles
            } else {
                activitiesDistanceTextString =
                        formattedDistance + " " + getString(R.string.fullname_unit_distance_miles);
            }
        }

        // Set the activities distance
        if (activitiesCountTextString != null) {
            activitiesDistanceText.setText(activitiesDistanceTextString);
        } else {
            activitiesDistanceText.setText(null);
        }

        // If no activities exist, show the no data text
        if (activities.isEmpty()) {
            noDataText.setVisibility(View.VISIBLE);
            feedRecyclerView.setVisibility(View.GONE);

            // Otherwise, show the activities feed
        } else {
            noDataText.setVisibility(View.GONE);
            feedRecyclerView.setVisibility(View.VISIBLE);

            // The adapter is created here when records exist at creation time; otherwise
            // feedAdapter stays null until the first swipe refresh.
            createFeedAdapter();
        }

        // Set the swipe refresh listener
        feedRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The old results are detached before re-querying so that they no longer fire
                    // the listener. The same listener is then attached to the new results.
                    activities.removeAllChangeListeners();
                    activities = queryActivities();
                    activities.addChangeListener(listener);
                    if (feedAdapter == null) {
                        createFeedAdapter();
                    } else {
                        // The existing adapter is pointed at the new results instead of being
                        // rebuilt, so the list's layout manager and adapter are set only once, in
                        // createFeedAdapter.
                        feedAdapter.results = activities;
                        feedAdapter.notifyDataSetChanged();
                    }
                    noDataText.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
                    feedRecyclerView.setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
                    feedRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    // Any failure during the refresh is only logged.
                    AppLogger.logException(e);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_mass_history) {
            // Each of the three menu items opens its own screen and reports the event as handled.
            // Any other item falls through to the base class.
            startActivity(new Intent(this, MassListActivity.class));
            return true;

        } else if (id == R.id.action_statistics) {
            startActivity(new Intent(this, StatisticsActivity.class));
            return true;

        } else if (id == R.id.action_personal_bests) {
            startActivity(new Intent(this, PersonalBestsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (activities != null) {
            // Detaches the listener so that database changes after destruction no longer reach
            // this activity's adapter and helper.
            activities.removeAllChangeListeners();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 reads the file at pictureRequest.photoPath, while code 2 reads the Uri
        // returned in data. Both go on to cropping.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            cropProfilePicture(Uri.fromFile(new File(pictureRequest.photoPath)));

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            cropProfilePicture(data.getData());

        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Request code 4 is the crop result started by cropProfilePicture; UCrop.getOutput
            // gives the destination file it wrote.
            Uri resultUri = UCrop.getOutput(data);

            // The profile picture record is created on first use and attached to the user inside
            // the same transaction. It is then marked with sync status 1, the current time and the
            // new photo path, with no video, before commit.
            realm.beginTransaction();
            RunActivity run = user.getProfilePicture();
            if (run == null) {
                run = realm.copyToRealm(new RunActivity());
                user.setProfilePicture(run);
            }
            run.setDirty(false);
            run.setSyncStatus(1L);
            run.setStartTime(Calendar.getInstance().getTimeInMillis());
            run.setPhotoPath(resultUri.getPath());
            run.setVideoPath(null);

            realm.commitTransaction();
            // The sync is scheduled after the commit, so it sees the stored picture.
            SyncJobScheduler.scheduleSync(this, 0, false, false);

            // The crop output may reuse a Uri that Fresco already cached, so the cache entry is
            // evicted before the view is pointed at it again.
            Fresco.getImagePipeline()
                    .evictFromCache(resultUri);
            profilePicture.setImageURI(resultUri);

            // At this point pictureRequest is the helper created in cropProfilePicture, so this
            // copies that helper's file into the shared pictures collection. The file name is the
            // app name, a dash, and the record's display name.
            if (pictureRequest != null && pictureRequest.photoPath != null) {
                Uri tempFileUri = Uri.fromFile(new File(pictureRequest.photoPath));
                String imageName = getString(R.string.app_name) + "-" + run.getDisplayName() + ".jpg";

                // Store the profile picture into the filesystem
                ContentValues image_data = new ContentValues();
                image_data.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);
                image_data.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android Q and later the new row is inserted as pending, which hides the
                    // half-written file from other apps until IS_PENDING is set back to 0 after a
                    // successful copy.
                    image_data.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                    image_data.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }

                // Create the image file placeholder within the file system
                ContentResolver resolver = getApplicationContext().getContentResolver();
                Uri uri = null;
                OutputStream os = null;
                InputStream is = null;
                boolean writeFail = false;

                try {
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_data);

                    if (uri == null) {
                        throw new IOException("Failed to create new MediaStore record.");
                    }

                    os = resolver.openOutputStream(uri);
                    is = resolver.openInputStream(tempFileUri);

                    if (os == null) {
                        throw new IOException("Failed to get output stream.");
                    }
                    if (is == null) {
                        throw new IOException("Failed to get input stream.");
                    }

                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // If the copy fails after the row was inserted, the row is deleted so that no
                    // empty or partial image is left behind.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }

                    writeFail = true;

                } finally {
                    // Each stream is closed separately, so a failure closing one still lets the
                    // other close.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!writeFail) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        image_data.clear();
                        image_data.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                        resolver.update(uri, image_data, null, null);
                    }
                }
            }

            // Redraws the feed so that rows showing the user's avatar pick up the new picture.
            if (feedAdapter != null) {
                feedAdapter.notifyDataSetChanged();
            }
            // Cleared so that a later result cannot reuse this request's photoPath.
            pictureRequest = null;
        }
    }

    /** Builds the feed's adapter on the current activities and hands it to the list. */
    private void createFeedAdapter() {
        // Passes the same live results held in the activities field; the refresh handler later
        // replaces both together.
        feedAdapter = new FeedAdapter(this, realm, activities, user);

        feedRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        feedRecyclerView.setHasFixedSize(true);
        feedRecyclerView.setAdapter(feedAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result must be granted. An empty grantResults array (an interrupted request)
        // counts as a denial.
        if (requestCode == 3) {
            // For example, results {granted, denied} leave allGranted false, and so does an empty
            // array.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }

            if (allGranted) {
                // Opens the same picker the picture click would have opened, so the user does not
                // need to tap again after granting.
                pictureRequest = new ImagePickerHelper(
                        this,
                        2,
                        1,
                        getString(R.string.g_profile_picture),
                        "profile_picture.jpg"
                );

                pictureRequest.showPickerDialog();
            }
        }
    }

    /**
     * Takes the picked image, either a file Uri (request code 1) or a content Uri (request code
     * 2), and starts a square crop into a new temporary file. The result comes back to
     * onActivityResult under request code 4. The helper created here replaces pictureRequest and
     * is used only to create the destination file.
     */
    public final void cropProfilePicture(Uri tempFileUri) {
        // Generate the temporary file
        pictureRequest = new ImagePickerHelper(
                this,
                0,
                0,
                null,
                "profile_picture-thumb.jpg"
        );
        File tempFile = null;
        // If the file cannot be created, the error is only printed and no crop screen is launched.
        try {
            tempFile = pictureRequest.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Crop only if the temporary file was created
        if (tempFile != null) {
            // Setup UCrop options
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setShowCropGrid(false);
            options.setHideBottomControls(true);
            // Only scaling is allowed, on each of UCrop's three gesture tabs, so the image cannot
            // be rotated or stretched inside the fixed square frame.
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);

            // Style the UI
            options.setToolbarColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
            options.setStatusBarColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark));
            options.setToolbarWidgetColor(ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary));
            options.setRootViewBackgroundColor(ThemeUtils.getThemeColor(this, android.R.attr.colorBackground));

            // Localize the UI titles
            options.setToolbarTitle(getString(R.string.g_crop_profile_picture));

            // Launch UCrop
            UCrop.of(tempFileUri, Uri.fromFile(tempFile))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(360, 360)
                    .withOptions(options)
                    .start(this, 4);
        }
    }

    /**
     * Returns the user's records that are neither deleted nor temporary saves, newest start time
     * first. The results are live, so the change listener in onCreate fires when matching records
     * change.
     */
    public final RealmResults<SyncRecord> queryActivities() {
        RealmQuery<SyncRecord> query = user.getActivities().where();
        query.equalTo("isDeleted", Boolean.FALSE);
        query.equalTo("isTemporarySave", Boolean.FALSE);
        RealmResults<SyncRecord> records = query.findAll();
        records = records.sort("startTimestamp", Sort.DESCENDING);

        return records;
    }
}
