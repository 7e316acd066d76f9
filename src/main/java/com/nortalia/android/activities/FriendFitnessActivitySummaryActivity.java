/*
 * Shows another user's activity in the same tabbed summary layout as the owner screen. onCreate
 * forwards to FitnessActivitySummaryActivity when the given user id is the current user.
 * Otherwise, full access, the feed model's privacy value and friend status decide whether the
 * record is built only from feed model fields or loaded from Firestore. Either path ends in
 * setupContent, which creates the five tab fragments, fills the bottom navigation from
 * ActivityHelper and attaches the first entry's fragment. A failed load or a record that stays
 * null finishes the screen.
 */
package com.nortalia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.listeners.BaseActivity;
import app.data.model.SyncRecord;
import app.data.model.UserAccount;
import app.model2.IconEntry;
import app.activitysummary.ActivitySummaryFragment;
import app.activitysummary.FitnessSummaryChartsFragment;
import app.activitysummary.PicturePagerFragment;
import app.activitysummary.SplitsFragment;
import app.activitysummary.SummaryMapFragment;
import app.sync.SyncTask;
import app.util2.ActivityHelper;

import com.nortalia.android.R;
import com.nortalia.android.models.FeedModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;

public class FriendFitnessActivitySummaryActivity extends BaseActivity {
    /**
     * Intent extra keys built from the class name; the aliases at the end of the class reuse these
     * same strings.
     */
    public static final String EXTRA_FRIEND_ID =
            FriendFitnessActivitySummaryActivity.class.getName() + ".EXTRA_FRIEND_ID";
    public static final String EXTRA_CREATE_FROM_ACTIVITY_UUID =
            FriendFitnessActivitySummaryActivity.class.getName() + ".EXTRA_CREATE_FROM_ACTIVITY_UUID";
    public static final String EXTRA_DISPLAY_NAME_OVERRIDE =
            FriendFitnessActivitySummaryActivity.class.getName() + ".EXTRA_DISPLAY_NAME_OVERRIDE";
    public static final String EXTRA_PROFILE_PICTURE_OVERRIDE =
            FriendFitnessActivitySummaryActivity.class.getName() + ".EXTRA_PROFILE_PICTURE_OVERRIDE";
    public static final String EXTRA_FEED_MODEL =
            FriendFitnessActivitySummaryActivity.class.getName() + ".EXTRA_FEED_MODEL";

    public String friendId;
    /**
     * In the restricted path this is an unsaved record built in memory; otherwise it comes from
     * parsing the Firestore document.
     */
    public SyncRecord activity;
    public Fragment currentFragment;
    public String displayNameOverride;
    public String profilePictureOverride;
    public FeedModel feedModel;

    public FragmentManager fragmentManager = getSupportFragmentManager();
    public Set<Integer> addedIds = new HashSet<>();
    public Map<Integer, Fragment> fragments = new HashMap<>();
    public List<IconEntry> navItems;
    /**
     * -1 is the value before any tab is chosen; setupContent falls back to the first entry when no
     * item id equals activeId.
     */
    public int activeId = -1;

    public BottomNavigationView bottomNavigation;

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_fitness_activity_summary);
        setupToolbar(R.string.g_friend_activity);

        friendId = getIntent().getStringExtra(EXTRA_FRIEND_ID);
        final String activityUuid = getIntent().getStringExtra(EXTRA_CREATE_FROM_ACTIVITY_UUID);
        displayNameOverride = getIntent().getStringExtra(EXTRA_DISPLAY_NAME_OVERRIDE);
        profilePictureOverride = getIntent().getStringExtra(EXTRA_PROFILE_PICTURE_OVERRIDE);
        // The feed model is unwrapped with Parceler; it may be absent, and the code below checks
        // for null before using it.
        feedModel = org.parceler.Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_FEED_MODEL));

        bottomNavigation = findViewById(R.id.bottom_navigation);

        // Own activities are shown by the regular summary screen
        if (dataStore.getUserId().equals(friendId)) {
            // The uuid is passed under the owner screen's key, and this screen finishes so that
            // Back does not return to it.
            Intent intent = new Intent(this, FitnessActivitySummaryActivity.class);
            intent.putExtra(FitnessActivitySummaryActivity.EXTRA_RUN_ACTIVITY_UUID, activityUuid);
            startActivity(intent);
            finish();
            return;
        }

        RealmQuery<UserAccount> query = dataStore.getUsers().where();
        query.f("id", friendId);
        UserAccount friendAccount = query.h();

        // A missing account counts as not a friend; only friend status 1 counts as a friend.
        boolean isFriend = friendAccount != null && friendAccount.getFriendStatus() == 1;
        // default to 2 when there is no feed model
        long privacyMap = feedModel != null ? feedModel.getPrivacyMap() : 2L;

        // Without full access, privacy -1 always takes the restricted path, and privacy 2 does so
        // when the user is not a friend. For example, a missing feed model gives 2, and with no
        // account row the record is built locally. Full access always goes to Firestore.
        if (!dataStore.hasFullAccess()
                && (privacyMap == -1 || (privacyMap == 2 && !isFriend))) {
            // Build the activity from the feed model only
            if(feedModel != null && feedModel.getType() == 1) {
                // Only a type 1 feed model is copied into a new record. Any other type, or no feed
                // model, leaves activity null and finishes the screen below.
                activity = new SyncRecord();
                activity.setUuid(feedModel.getUuid());
                activity.setCreatedTimestamp(feedModel.getTimestamp());
                activity.setName(feedModel.getName());
                activity.setStartTimestamp(feedModel.getStartTimestamp());
                activity.setActivityType(feedModel.getActivityType());
                activity.setIndoor(feedModel.isIndoor());
                activity.setManual(feedModel.isManual());
                activity.setDistance(feedModel.getDistance());
                activity.setChronoTime(feedModel.getChronoTime());
                activity.setGhostActivityUuid(feedModel.getGhostActivityUUID());
                activity.setRouteUuid(feedModel.getRouteUUID());
                // The run-with user ids are appended to the list the new record returns.
                activity.getRunWithUserIds().addAll(feedModel.getRunWithUserIDList());
                activity.setTrainingUuid(feedModel.getTrainingUUID());
                activity.setImportFromActivityUuid(feedModel.getImportedFromActivityUUID());
                activity.setImportFromUserId(feedModel.getImportedFromUserID());
            }

            if(activity == null) {
                finish();
                return;
            }
            setupContent();
        } else {
            // Load users/<friendId>/activities/<activityUuid> from Firestore
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.d();

            // Builds the users/<friendId> path by hand. "users" must have an odd q() and the
            // appended path an even one, otherwise IllegalArgumentException is thrown before any
            // request. A null friendId fails first, with a NullPointerException carrying the given
            // message.
            ResourcePath usersPath = ResourcePath.fromString("users");
            com.google.firebase.firestore.core.Query usersQuery = com.google.firebase.firestore.core.Query.atPath(usersPath);
            Objects.requireNonNull(usersQuery);
            Objects.requireNonNull(db);
            if (usersPath.q() % 2 != 1) {
                throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                        + usersPath.e() + " has " + usersPath.q());
            }
            java.util.Objects.requireNonNull(friendId, "Provided document path must not be null.");
            ResourcePath friendPath = (ResourcePath) usersQuery.getPath().append(ResourcePath.fromString(friendId));
            if (friendPath.q() % 2 != 0) {
                throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                        + friendPath.e() + " has " + friendPath.q());
            }

            // Fetches activities/<activityUuid> under that user document. Listeners registered
            // with this activity are removed when it stops, so late results are not delivered to a
            // stopped screen.
            new DocumentReference(new DocumentKey(friendPath), db).collection("activities").document(activityUuid).get()
                    .addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot doc = task.getResult();

                                // The document is parsed asynchronously by SyncTask.parseActivity.
                                // A failed fetch, a failed parse or a null result each finish the
                                // screen.
                                SyncTask.parseActivity(doc).addOnCompleteListener(
                                        FriendFitnessActivitySummaryActivity.this,
                                        new OnCompleteListener<SyncRecord>() {
                                            @Override
                                            public void onComplete(Task<SyncRecord> task) {
                                                if (task.isSuccessful()) {
                                                    activity = task.getResult();

                                                    if (activity == null) {
                                                        finish();
                                                        return;
                                                    }

                                                    setupContent();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        }
                                );
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Runs once the record is known: directly in the restricted path, and from the parse callback
     * in the Firestore path. It creates new fragments instead of looking them up by tag, which is
     * why the add step below clears whatever already sits in the container.
     */
    public final void setupContent() {
        FrameLayout container = findViewById(R.id.main_fragment_container);
        ProgressBar mProgressBar = findViewById(R.id.pb_summary);

        // Guards against a call with no record, closing the screen instead of building empty tabs.
        if (activity == null) {
            finish();
            return;
        }

        Fragment fragment = new ActivitySummaryFragment();
        fragments.put(1, fragment);

        fragment = new SummaryMapFragment();
        fragments.put(2, fragment);

        fragment = new FitnessSummaryChartsFragment();
        fragments.put(3, fragment);

        fragment = new SplitsFragment();
        fragments.put(4, fragment);

        fragment = new PicturePagerFragment();
        fragments.put(5, fragment);

        // The entries depend on the record, so a record built from a feed model may offer fewer
        // tabs.
        navItems = ActivityHelper.getNavigationItems(this, activity);

        bottomNavigation.getMenu().clear();
        boolean _activeExists = false;
        for (int n = 0; n < navItems.size(); n++) {
            IconEntry entry = navItems.get(n);
            if (entry.color == activeId) {
                _activeExists = true;
            }
            // The item id is entry.color and the order is n; the listener below relies on both.
            bottomNavigation.getMenu().add(Menu.NONE, entry.color, n, entry.label).setIcon(entry.icon);
        }

        // With activeId -1 the first entry becomes active. Before its fragment is added, any
        // fragments already in the container, such as ones the manager restored after recreation,
        // are removed so that only one copy shows.
        if (!_activeExists) {
            Fragment _currentFragment = currentFragment;
            activeId = navItems.get(0).color;
            currentFragment = fragments.get(activeId);

            if (!addedIds.contains(navItems.get(0).color)) {
                addedIds.add(navItems.get(0).color);

                FragmentTransaction addTransaction = fragmentManager.beginTransaction();
                for (Fragment restored : fragmentManager.getFragments()) {
                    if (restored.getId() == R.id.main_fragment_container) {
                        addTransaction.remove(restored);
                    }
                }
                addTransaction.add(R.id.main_fragment_container, currentFragment, String.valueOf(navItems.get(0).color));
                addTransaction.commit();
            } else {
                // When the key was already added, the previous fragment is hidden and the new one
                // shown in one transaction.
                FragmentTransaction switchTransaction = fragmentManager.beginTransaction();
                switchTransaction.hide(_currentFragment);
                switchTransaction.show(currentFragment);
                switchTransaction.commit();
            }
        }


        bottomNavigation.setSelectedItemId(activeId);

        // Don't display navigation if there's nothing to navigate between

        if (navItems.size() <= 1) {
            bottomNavigation.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);
        }

        // Display selected fragment
        BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The order equals the item's index in navItems, as set in the loop above.
                int p = item.getOrder();

                Fragment fragment1 = fragments.get(navItems.get(p).color);

                if (!addedIds.contains(navItems.get(p).color)) {
                    addedIds.add(navItems.get(p).color);

                    FragmentTransaction addTransaction = fragmentManager.beginTransaction();
                    // Only currentFragment is hidden before the tapped fragment is attached; a
                    // newly added fragment is tagged with its order p.
                    addTransaction.hide(currentFragment);
                    addTransaction.add(R.id.main_fragment_container, fragment1, String.valueOf(p));
                    addTransaction.commit();
                } else {
                    FragmentTransaction switchTransaction = fragmentManager.beginTransaction();
                    switchTransaction.hide(currentFragment);
                    switchTransaction.show(fragment1);
                    switchTransaction.commit();
                }

                currentFragment = fragment1;
                // The item id equals the color, so activeId stays usable as a fragments key.
                activeId = item.getItemId();

                return true;
            }
        };

        bottomNavigation.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);


        // The content is revealed and the progress bar hidden only after the tabs and the listener
        // are in place.
        container.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    // Names under which callers in other files call the same members.
    public static final String EXTRA_USER_ID = EXTRA_FRIEND_ID;

    /**
     * Same string as EXTRA_FRIEND_ID, so a value put under this name is read as the friend id.
     */
    public static final String EXTRA_USER_UUID = EXTRA_FRIEND_ID;

    /**
     * Same string as EXTRA_CREATE_FROM_ACTIVITY_UUID, read as the activity uuid.
     */
    public static final String EXTRA_ACTIVITY_UUID = EXTRA_CREATE_FROM_ACTIVITY_UUID;

    /**
     * Also EXTRA_CREATE_FROM_ACTIVITY_UUID, so it carries the activity uuid as well.
     */
    public static final String EXTRA_ACTIVITY_ID = EXTRA_CREATE_FROM_ACTIVITY_UUID;
}
