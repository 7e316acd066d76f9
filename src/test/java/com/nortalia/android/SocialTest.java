/*
 * Tests the social features: friend requests and their answers, user search, the shared feed with
 * likes and comments, push messages, notifications, the leaderboard, friend picking, profile links
 * and device tokens. Each test makes several accounts with user(). The last one made stays signed
 * in, and switchTo changes accounts with a fixed password. Friend state is read back from
 * Firestore with friendEntry. Work that finishes in the background is waited for with settle or
 * search, and lists are measured and laid out by hand before their child rows are read.
 */
package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.nortalia.android.activities.FeedActivity;
import com.nortalia.android.activities.FriendListActivity;
import com.nortalia.android.activities.FriendManagerActivity;
import com.nortalia.android.activities.FriendProfileActivity;
import com.nortalia.android.activities.FriendsLeaderboardActivity;
import com.nortalia.android.activities.NotificationActivity;
import com.nortalia.android.broadcastreceiver.NotificationBroadcastReceiver;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.nortalia.android.instantsearch.FriendSearchFriendModel;
import com.nortalia.android.services.CopySharedFriendActivityJobIntentService;
import com.nortalia.android.services.SyncJobService;
import com.nortalia.android.services.MyFirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.ui.dialog.CommentsBottomSheet;
import app.ui.dialog.LikesBottomSheet;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import app.util2.SyncJobScheduler;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** A signed-in user with a finished profile and the public document that sign-up writes. */
    static final class User {
        /**
         * Filled by user(): uid and email come from the auth user that is signed in at the time,
         * and name is the display name it was given.
         */
        String uid;
        String email;
        String name;
    }

    /**
     * Each call signs in a new profile and leaves it signed in, so in a test the user made last is
     * the current one. The display name is set locally in a realm transaction, the account
     * documents are written with the same name, and a 4x4 PNG in the cache directory, named after
     * the uid, becomes the public picture URL as a file URI.
     */
    static User user(String name) {
        UserProfile profile = MainScreenTest.signIn();
        Realm realm = AppUtils.getCurrentUserRealm();
        realm.beginTransaction();
        profile.setDisplayName(name);
        realm.commitTransaction();
        Context context = RuntimeEnvironment.getApplication();
        CloudFunctionApi.createAccount(context, true, name, "CZ", 0L, 1, 180.0, 70.0, 0L);
        idle();
        User user = new User();
        user.uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The picture that the profile screen would have uploaded, as a local file.
        File picture = new File(context.getCacheDir(), user.uid + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        FirebaseFirestore.getInstance().collection("usersPublic").document(user.uid)
                .update("profilePictureURL", Uri.fromFile(picture).toString());
        idle();
        user.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        user.name = name;
        return user;
    }

    /**
     * Signs in with the fixed password secret123. It therefore works only for accounts that were
     * created with that password.
     */
    static void switchTo(User user) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(user.email, "secret123");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background searches and page loads finish and their results reach the main thread. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * The list is 1000 px wide and at most 4000 px tall. Only rows that fit in that height become
     * children, so row and names cannot see rows further down.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
    }

    /** The rows of a list, found by the name that each shows. */
    static View row(RecyclerView list, String name) {
        // Returns the first laid-out row whose tv_display_name equals the name exactly. It returns
        // null when there is none, and rows without that view are skipped.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.tv_display_name);
            if (text != null && name.equals(text.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Names in child order, top to bottom. Unlike row, every child must have tv_display_name.
     */
    static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_display_name);
            names.add(text.getText().toString());
        }
        return names;
    }

    /**
     * The tests use mode 1 for friends, 2 for received requests, 3 for refused users and 4 for
     * sent requests, as their assertions show.
     */
    static FriendManagerActivity manager(int mode) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FriendManagerActivity.class);
        intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, mode);
        FriendManagerActivity activity = Robolectric.buildActivity(FriendManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Searches for the text and waits until the search in the background has shown what it found. */
    static FriendSearchActivity search(String text, Predicate<FriendSearchActivity> found) {
        FriendSearchActivity activity = Robolectric.buildActivity(FriendSearchActivity.class).setup().visible().get();
        settle();
        // Submits the query. The loop then settles up to 200 times, about 40 s of wall time, until
        // the predicate holds, and fails with the query text if it never does.
        activity.binding.searchView.setQuery(text, true);
        for (int i = 0; i < 200 && !found.test(activity); i++) {
            settle();
        }
        assertTrue("no search result shown for '" + text + "'", found.test(activity));
        return activity;
    }

    static Predicate<FriendSearchActivity> shows(String name) {
        return activity -> row(activity.binding.rvFriendManager, name) != null;
    }

    static Predicate<FriendSearchActivity> showsNothing() {
        // Relies on the empty text becoming visible once a search that found nothing has finished.
        return activity -> activity.binding.emptyText.getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> friendEntry(User of, User other) {
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users").document(of.uid).get().getResult();
        Map<String, Object> fl = (Map<String, Object>) doc.get("fl");
        return fl == null ? null : (Map<String, Object>) fl.get(other.uid);
    }

    @Test
    public void searchedUserGetsRequestAcceptsItAndBothAreFriends() {
        // Adam is made last, so he is the one signed in and searching.
        User bea = user("Bea Runner");
        User adam = user("Adam Walker");

        // A lower-case query finds the name in its own case.
        FriendSearchActivity search = search("bea runner", shows("Bea Runner"));
        RecyclerView results = search.binding.rvFriendManager;
        View beaRow = row(results, "Bea Runner");
        assertNotNull(names(results).toString(), beaRow);
        MaterialButton add = beaRow.findViewById(R.id.mbtn_add_user);
        assertEquals(search.getString(R.string.g_add), add.getText().toString());
        add.performClick();
        settle();
        // Sending the request writes 2 on Adam's side and 3 on Bea's.
        assertEquals(2L, friendEntry(adam, bea).get("state"));
        assertEquals(3L, friendEntry(bea, adam).get("state"));
        assertEquals(List.of("Bea Runner"), names(manager(4).recyclerView));

        switchTo(bea);
        FriendSearchActivity beaSearch = Robolectric.buildActivity(FriendSearchActivity.class).setup().visible().get();
        // Creates the options menu first so that invalidateOptionsMenu can rebuild it with the
        // count of Bea's single pending request.
        shadowOf(beaSearch).getOptionsMenu();
        beaSearch.invalidateOptionsMenu();
        idle();
        assertEquals(View.VISIBLE, beaSearch.getAlertCircle().getVisibility());
        assertEquals("1", beaSearch.getAlertCountText().getText().toString());
        ((View) beaSearch.getAlertCircle().getParent()).performClick();
        Intent requests = shadowOf(beaSearch).getNextStartedActivity();
        assertEquals(FriendManagerActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals(2, requests.getIntExtra(FriendManagerActivity.EXTRA_FM_MODE, 0));

        FriendManagerActivity received = manager(2);
        View adamRow = row(received.recyclerView, "Adam Walker");
        assertNotNull(adamRow);
        // On a received request, the add button accepts it and both sides become 1.
        adamRow.findViewById(R.id.mbtn_add_user).performClick();
        settle();
        assertEquals(1L, friendEntry(bea, adam).get("state"));
        assertEquals(1L, friendEntry(adam, bea).get("state"));
        assertEquals(List.of("Adam Walker"), names(manager(1).recyclerView));

        switchTo(adam);
        // Adam's friend list, read from his own side, shows Bea too.
        assertEquals(List.of("Bea Runner"), names(manager(1).recyclerView));
    }

    /** Makes two users friends through the app's own request and accept calls. */
    static void befriend(User from, User to) {
        switchTo(from);
        Context context = RuntimeEnvironment.getApplication();
        CloudFunctionApi.sendFriendRequest(context, to.uid, to.name, picture(to), () -> { });
        idle();
        switchTo(to);
        CloudFunctionApi.acceptFriendRequest(context, from.uid, from.name, picture(from), () -> { });
        idle();
        switchTo(from);
        CloudFunctionApi.acceptFriendRequest(context, to.uid, to.name, picture(to), () -> { });
        idle();
    }

    static String picture(User user) {
        return FirebaseFirestore.getInstance().collection("usersPublic").document(user.uid).get().getResult()
                .getString("profilePictureURL");
    }

    @Test
    public void refusedRequestIsBlockedThenAcceptedAndUnfriended() {
        User bea = user("Bea Refuser");
        User adam = user("Adam Asker");
        // Adam is still signed in, so the request goes from Adam to Bea.
        CloudFunctionApi.sendFriendRequest(RuntimeEnvironment.getApplication(), bea.uid, bea.name, picture(bea), () -> { });
        idle();

        switchTo(bea);
        FriendManagerActivity received = manager(2);
        View adamRow = row(received.recyclerView, "Adam Asker");
        MaterialButton refuse = adamRow.findViewById(R.id.mbtn_refuse_user);
        assertEquals(received.getString(R.string.g_refuse), refuse.getText().toString());
        refuse.performClick();
        settle();
        // Refusing marks Adam -1 on Bea's side and removes Bea's entry from Adam's document.
        assertEquals(-1L, friendEntry(bea, adam).get("state"));
        assertNull(friendEntry(adam, bea));
        assertTrue(names(received.recyclerView).isEmpty());
        // Adam leaves the received list and appears in the refused list (mode 3).
        assertEquals(List.of("Adam Asker"), names(manager(3).recyclerView));

        // The search offers to accept a refused user again.
        FriendSearchActivity search = search("adam asker", shows("Adam Asker"));
        MaterialButton accept = row(search.binding.rvFriendManager, "Adam Asker").findViewById(R.id.mbtn_add_user);
        // For a refused user, the search labels the add button as accept instead of add.
        assertEquals(search.getString(R.string.g_accept), accept.getText().toString());
        accept.performClick();
        settle();
        assertEquals(1L, friendEntry(bea, adam).get("state"));
        assertEquals(1L, friendEntry(adam, bea).get("state"));

        FriendManagerActivity friends = manager(1);
        // In the friends list the same add button is labelled unfriend, and clicking it removes
        // the entries on both sides.
        MaterialButton unfriend = row(friends.recyclerView, "Adam Asker").findViewById(R.id.mbtn_add_user);
        assertEquals(friends.getString(R.string.g_unfriend), unfriend.getText().toString());
        unfriend.performClick();
        settle();
        assertNull(friendEntry(bea, adam));
        assertNull(friendEntry(adam, bea));
        FriendManagerActivity none = manager(1);
        // An empty friends list shows its own message in noDataText.
        assertEquals(View.VISIBLE, none.noDataText.getVisibility());
        assertEquals(none.getString(R.string.empty_list_current_friend), none.noDataText.getText().toString());
    }

    @Test
    public void refuseThatFailsGivesTheRowItsButtonsBack() {
        User bea = user("Bea Offline");
        User adam = user("Adam Gone");
        CloudFunctionApi.sendFriendRequest(RuntimeEnvironment.getApplication(), bea.uid, bea.name, picture(bea), () -> { });
        idle();
        // Adam's account is deleted before Bea answers, so the refuse call fails.
        FirebaseFirestore.getInstance().collection("usersPublic").document(adam.uid).delete();
        idle();

        switchTo(bea);
        FriendManagerActivity received = manager(2);
        row(received.recyclerView, "Adam Gone").findViewById(R.id.mbtn_refuse_user).performClick();
        settle();
        View adamRow = row(received.recyclerView, "Adam Gone");
        // After the failure, the row shows its refuse button again and hides the progress bar.
        assertEquals(View.VISIBLE, adamRow.findViewById(R.id.mbtn_refuse_user).getVisibility());
        assertEquals(View.GONE, adamRow.findViewById(R.id.pb_add_user).getVisibility());
    }

    @Test
    public void searchLeavesOutOneselfAndFriendsAndEmptyTextListsEveryoneElse() {
        User bea = user("Bea Friend");
        User cleo = user("Cleo Stranger");
        User adam = user("Adam Self");
        // Adam ends signed in, so the search below runs as Adam, with Bea as his friend.
        befriend(adam, bea);

        List<String> ids = new ArrayList<>();
        // The empty query collects the objectId of every hit on each check and waits until Cleo is
        // among them; the last collection is then checked below.
        search("", activity -> {
            ids.clear();
            if (activity.getFriendAdapter().getCurrentList() != null) {
                for (Object hit : activity.getFriendAdapter().getCurrentList()) {
                    ids.add(((FriendSearchFriendModel) hit).objectId);
                }
            }
            return ids.contains(cleo.uid);
        });
        assertTrue(ids.contains(cleo.uid));
        assertFalse(ids.contains(adam.uid));
        assertFalse(ids.contains(bea.uid));

        FriendSearchActivity self = search("adam self", showsNothing());
        assertEquals(View.VISIBLE, self.binding.emptyText.getVisibility());
        assertEquals(View.GONE, self.binding.rvFriendManager.getVisibility());
        // The no-result text quotes the query as it was typed.
        assertEquals(AppUtils.formatString(self, R.string.g_msg_search_query_no_result, "adam self").toString(),
                self.binding.emptyText.getText().toString());
        FriendSearchActivity friend = search("bea friend", showsNothing());
        assertEquals(View.VISIBLE, friend.binding.emptyText.getVisibility());

        // The server turns down a request to oneself, and the app then leaves everything as it was.
        boolean[] called = {false};
        // A request to oneself: the callback must never run and no fl entry may appear.
        CloudFunctionApi.sendFriendRequest(RuntimeEnvironment.getApplication(), adam.uid, adam.name, null, () -> called[0] = true);
        idle();
        assertFalse(called[0]);
        assertNull(friendEntry(adam, adam));
    }

    @Test
    public void friendsActivityInFeedIsLikedAndCommentedAndOwnerIsNotified() {
        User bea = user("Bea Reader");
        User adam = user("Adam Poster");
        befriend(adam, bea);
        // Published while Adam is still signed in after befriend, with only Bea in the entry's fl
        // list.
        SyncRecord activity = publish(adam, bea);
        User cleo = user("Cleo Outsider");
        // Cleo's entry lists only Cleo in fl, so Bea's feed below must hold just Adam's activity.
        publish(cleo, cleo);

        switchTo(bea);
        FeedActivity feed = Robolectric.buildActivity(
                FeedActivity.class).setup().visible().get();
        settle();
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
        assertEquals(1, feed.adapter.getItemCount());
        layout(feed.recyclerView);
        View card = feed.recyclerView.getChildAt(0);
        assertEquals("Adam Poster", ((TextView) card.findViewById(R.id.tv_feed_name)).getText().toString());
        assertEquals("Morning loop", ((TextView) card.findViewById(R.id.tv_feed_title)).getText().toString());
        // A page for the picture and one for the map.
        ViewPager pager = card.findViewById(R.id.vp_feed_media);
        // Two pages, the picture and the map; with more than one page the page indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tl_feed_page_indicator).getVisibility());
        pager.setCurrentItem(1);
        // Laid out again and settled after switching pages, so the map page can load the activity
        // document.
        layout(feed.recyclerView);
        settle();
        // The map page reads the activity's document and draws it on a map kept out of sight.
        ViewGroup content = feed.findViewById(android.R.id.content);
        SyncRecord drawn = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MapView) {
                // Takes the tag of the last MapView found in the content view. drawn stays null if
                // there is none, and the assertion below then throws.
                drawn = (SyncRecord) content.getChildAt(i).getTag();
            }
        }
        assertEquals(activity.getUuid(), drawn.getIdentifier());
        shadowOf(feed).clickMenuItem(R.id.action_add_friends);
        assertEquals(FriendSearchActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        // The like button toggles: the first click likes, the second unlikes (empty text, empty
        // likes list) and the third likes again for the checks that follow.
        card.findViewById(R.id.mbtn_feed_like).performClick();
        idle();
        assertEquals(feed.getString(R.string.g_msg_liked_by_you), ((TextView) card.findViewById(R.id.tv_feed_likes)).getText().toString());
        DocumentSnapshot liked = FirebaseFirestore.getInstance().collection("users").document(adam.uid)
                .collection("feed").document(activity.getUuid()).get().getResult();
        assertEquals(List.of(bea.uid), liked.get("likes"));
        card.findViewById(R.id.mbtn_feed_like).performClick();
        idle();
        assertEquals("", ((TextView) card.findViewById(R.id.tv_feed_likes)).getText().toString());
        assertEquals(List.of(), FirebaseFirestore.getInstance().collection("users").document(adam.uid)
                .collection("feed").document(activity.getUuid()).get().getResult().get("likes"));
        card.findViewById(R.id.mbtn_feed_like).performClick();
        idle();
        // The likes text opens the list of who liked it.
        card.findViewById(R.id.tv_feed_likes).performClick();
        idle();
        // The likes sheet is found by its fragment tag, and its first row names Bea.
        LikesBottomSheet likes = (LikesBottomSheet) feed.getSupportFragmentManager().findFragmentByTag("like_tag");
        layout(likes.likesList);
        assertEquals("Bea Reader", ((TextView) likes.likesList.getChildAt(0).findViewById(R.id.tv_friend_name)).getText().toString());
        likes.dismiss();
        idle();

        card.findViewById(R.id.mbtn_feed_comment).performClick();
        idle();
        CommentsBottomSheet sheet = (CommentsBottomSheet)
                feed.getSupportFragmentManager().findFragmentByTag("comment_tag");
        sheet.commentInput.setText("Nice pace!");
        sheet.sendButton.performClick();
        settle();
        layout(sheet.commentsList);
        assertEquals(1, sheet.commentsList.getChildCount());
        assertEquals("Nice pace!", ((TextView) sheet.commentsList.getChildAt(0).findViewById(R.id.tv_comments)).getText().toString());
        assertEquals("Bea Reader", ((TextView) sheet.commentsList.getChildAt(0).findViewById(R.id.tv_comments_author)).getText().toString());
        // After one comment, the card's count reads as the plural for 1.
        assertEquals(feed.getResources().getQuantityString(R.plurals.g_msg_comments_count, 1, 1),
                ((TextView) card.findViewById(R.id.tv_feed_comments)).getText().toString());
        // A feed opened again reads the like and the count from the shared entry.
        FeedActivity reopened = Robolectric.buildActivity(FeedActivity.class).setup().visible().get();
        settle();
        layout(reopened.recyclerView);
        View again = reopened.recyclerView.getChildAt(0);
        // A new feed screen shows Bea's like and the comment count, read again from the stored
        // entry.
        assertEquals(feed.getString(R.string.g_msg_liked_by_you), ((TextView) again.findViewById(R.id.tv_feed_likes)).getText().toString());
        assertEquals(feed.getResources().getQuantityString(R.plurals.g_msg_comments_count, 1, 1),
                ((TextView) again.findViewById(R.id.tv_feed_comments)).getText().toString());

        // The server tells Adam of the like and the comment with push messages.
        switchTo(adam);
        MyFirebaseMessagingService service = Robolectric.setupService(
                MyFirebaseMessagingService.class);
        // A like message for Adam's own account, with feedType 1, which the expected text words
        // with the lower-cased activity label.
        service.onMessageReceived(new RemoteMessage.Builder(adam.uid)
                .addData("messageId", "feedLike").addData("targetUserId", adam.uid)
                .addData("requesterUserId", bea.uid).addData("feedId", activity.getUuid()).addData("feedType", "1").build());
        service.onMessageReceived(new RemoteMessage.Builder(adam.uid)
                .addData("messageId", "feedComment").addData("targetUserId", adam.uid)
                .addData("requesterUserId", bea.uid).addData("feedId", activity.getUuid()).build());
        NotificationManager manager = (NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE);
        // The like is posted under notification id 7 and the comment under id 6.
        Notification like = shadowOf(manager).getNotification(7);
        assertEquals(feed.getString(R.string.notification_msg_feed_like, "Bea Reader", feed.getString(R.string.g_activity).toLowerCase()),
                shadowOf(like).getContentText().toString());
        Notification comment = shadowOf(manager).getNotification(6);
        assertEquals(feed.getString(R.string.notification_msg_feed_comment, "Bea Reader", feed.getString(R.string.g_activity).toLowerCase()),
                shadowOf(comment).getContentText().toString());
    }

    @Test
    public void pushedFriendRequestIsAcceptedFromTheNotification() {
        User bea = user("Bea Pushed");
        User adam = user("Adam Pusher");
        CloudFunctionApi.sendFriendRequest(RuntimeEnvironment.getApplication(), bea.uid, bea.name, picture(bea), () -> { });
        idle();

        switchTo(bea);
        MyFirebaseMessagingService service = Robolectric.setupService(
                MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder(bea.uid)
                .addData("messageId", "friendRequest").addData("targetUserId", bea.uid)
                .addData("requesterUserId", adam.uid).addData("requesterDisplayName", adam.name)
                .addData("requesterProfilePictureURL", picture(adam)).build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The friend request uses notification id 2, and the message alone sets the local friend
        // status to 3 (received).
        Notification request = shadowOf(manager).getNotification(2);
        assertEquals(service.getString(R.string.notification_msg_friend_request, adam.name), shadowOf(request).getContentText().toString());
        assertEquals(3L, AppUtils.getFriend(AppUtils.getCurrentUserProfile(AppUtils.getCurrentUserRealm()), adam.uid).getStatus());

        // The notification's accept button.
        Notification.Action accept = request.actions[1];
        assertEquals(service.getString(R.string.g_accept), accept.title.toString());
        Intent broadcast = shadowOf(accept.actionIntent).getSavedIntent();
        new NotificationBroadcastReceiver().onReceive(service, broadcast);
        idle();
        assertEquals(1L, friendEntry(bea, adam).get("state"));
        assertEquals(1L, friendEntry(adam, bea).get("state"));
        // The accept replaces notification 2 with a success text.
        assertEquals("Friend request accepted successfully!",
                shadowOf(shadowOf(manager).getNotification(2)).getContentText().toString());

        // A shared activity is offered, and its import button starts the copy job.
        service.onMessageReceived(new RemoteMessage.Builder(bea.uid)
                .addData("messageId", "sharedFriendActivity").addData("targetUserId", bea.uid)
                .addData("requesterUserId", adam.uid).addData("requesterDisplayName", adam.name)
                .addData("requesterProfilePictureURL", picture(adam)).addData("requesterActivityId", "run-1").build());
        Notification shared = shadowOf(manager).getNotification(5);
        assertEquals(service.getString(R.string.notification_msg_shared_friend_activity, adam.name), shadowOf(shared).getContentText().toString());
        // Action 0 of the shared-activity notification is the import. It schedules the copy
        // service as job 2 and rewrites notification 5 into a download message.
        Intent importBroadcast = shadowOf(shared.actions[0].actionIntent).getSavedIntent();
        new NotificationBroadcastReceiver().onReceive(service, importBroadcast);
        JobScheduler jobs = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(CopySharedFriendActivityJobIntentService.class.getName(),
                jobs.getPendingJob(2).getService().getClassName());
        assertEquals(service.getString(R.string.notification_msg_shared_friend_activity_download),
                shadowOf(shadowOf(manager).getNotification(5)).getContentText().toString());

        // A message for another account is left alone.
        service.onMessageReceived(new RemoteMessage.Builder(adam.uid)
                .addData("messageId", "acceptedFriendRequest").addData("targetUserId", adam.uid)
                .addData("requesterUserId", bea.uid).build());
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void notificationsListRequestsAndOpenWhatTheyAreAbout() {
        User bea = user("Bea Noticed");
        User adam = user("Adam Noticer");
        CloudFunctionApi.sendFriendRequest(RuntimeEnvironment.getApplication(), bea.uid, bea.name, picture(bea), () -> { });
        idle();

        switchTo(bea);
        NotificationActivity screen = Robolectric.buildActivity(
                NotificationActivity.class).setup().visible().get();
        settle();
        layout(screen.recyclerView);
        layout(screen.recyclerView);
        View row = screen.recyclerView.getChildAt(0);
        assertEquals(screen.getString(R.string.notification_msg_friend_request, "Adam Noticer"),
                ((TextView) row.findViewById(R.id.tv_notification)).getText().toString());
        // Showing the row marks the first notification document as seen.
        assertEquals(Boolean.TRUE, FirebaseFirestore.getInstance().collection("users").document(bea.uid)
                .collection("notifications").get().getResult().getDocuments().get(0).get("isSeen"));
        // A click on the row opens the received requests; a click on the picture opens the
        // requester's profile.
        row.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendManagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra(FriendManagerActivity.EXTRA_FM_MODE, 0));
        row.findViewById(R.id.spv_notification).performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(adam.uid, opened.getStringExtra(FriendProfileActivity.EXTRA_FRIEND_ID));

        // Bea accepts, so Adam's notifications then lead with the accepted message.
        CloudFunctionApi.acceptFriendRequest(screen, adam.uid, adam.name, picture(adam), () -> { });
        idle();
        switchTo(adam);
        NotificationActivity adamScreen = Robolectric.buildActivity(
                NotificationActivity.class).setup().visible().get();
        settle();
        layout(adamScreen.recyclerView);
        layout(adamScreen.recyclerView);
        assertEquals(adamScreen.getString(R.string.notification_msg_friend_request_accepted, "Bea Noticed"),
                ((TextView) adamScreen.recyclerView.getChildAt(0).findViewById(R.id.tv_notification)).getText().toString());
    }

    @Test
    public void aFriendsSyncedActivityReachesTheFeedButAPrivateOneDoesNot() throws Exception {
        User bea = user("Bea Follower");
        User adam = user("Adam Synced");
        befriend(adam, bea);
        // befriend leaves Adam signed in, so both runs are stored in his profile.
        UserProfile profile = AppUtils.getCurrentUserProfile(AppUtils.getCurrentUserRealm());
        SyncRecord shared = ActivitySummaryTest.storeRecordedRun(profile);
        SyncRecord hidden = ActivitySummaryTest.storeRecordedRun(profile);
        Realm realm = AppUtils.getCurrentUserRealm();
        realm.beginTransaction();
        shared.setName("Shared loop");
        hidden.setName("Hidden loop");
        // Only the second run is made private, with privacy -1.
        hidden.setPrivacy(-1L);
        realm.commitTransaction();
        SyncJobScheduler.scheduleSync(RuntimeEnvironment.getApplication(), 0, false, true);
        // The sync has to upload both runs. Bea's feed then holds only the shared one.
        ActivitySummaryTest.runJob(SyncJobService.class, 1);

        switchTo(bea);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().visible().get();
        settle();
        assertEquals(1, feed.adapter.getItemCount());
        layout(feed.recyclerView);
        View card = feed.recyclerView.getChildAt(0);
        assertEquals("Adam Synced", ((TextView) card.findViewById(R.id.tv_feed_name)).getText().toString());
        assertEquals("Shared loop", ((TextView) card.findViewById(R.id.tv_feed_title)).getText().toString());
    }

    /**
     * Saves an activity of the signed-in owner, and writes the feed entry that the server makes of
     * it for the owner's friends: in the shared feed and in the owner's own feed.
     */
    static SyncRecord publish(User owner, User friend) {
        Realm realm = AppUtils.getCurrentUserRealm();
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        realm.beginTransaction();
        SyncRecord activity = new SyncRecord();
        activity.setUuid(UUID.randomUUID().toString());
        activity.setName("Morning loop");
        activity.setActivityType(1L);
        activity.setDistance(5000);
        activity.setChronoTime(1800000L);
        activity.setStartTimestamp(1700000000000L);
        // copyToRealmOrUpdate stores a managed copy. The unmanaged object is what is returned, and
        // callers use it only for its uuid.
        profile.getSyncRecords().add(realm.copyToRealmOrUpdate(activity));
        realm.commitTransaction();
        Map<String, Object> entry = new HashMap<>();
        entry.put("userId", owner.uid);
        entry.put("type", 1L);
        entry.put("ts", 1700000100000L);
        entry.put("startTimestamp", 1700000000000L);
        entry.put("activityType", 1L);
        entry.put("chronoTime", 1800000L);
        entry.put("distance", 5000.0);
        entry.put("name", "Morning loop");
        entry.put("privacy", 1L);
        entry.put("fl", List.of(friend.uid));
        entry.put("cppList", List.of(picture(owner)));
        entry.put("hasLocationData", true);
        // The activity's document that the sync wrote, without a track.
        FirebaseFirestore.getInstance().collection("users").document(owner.uid).collection("activities")
                .document(activity.getUuid()).set(Map.of("syncId", "sync-1", "activityType", 1L, "distance", 5000.0));
        FirebaseFirestore.getInstance().collection("feed").document(activity.getUuid()).set(entry);
        FirebaseFirestore.getInstance().collection("users").document(owner.uid).collection("feed")
                .document(activity.getUuid()).set(entry);
        idle();
        return activity;
    }

    @Test
    public void friendProfileShowsPublicProfileAndActivitiesAndUnfriends() {
        User bea = user("Bea Viewer");
        User adam = user("Adam Viewed");
        befriend(adam, bea);
        publish(adam, bea);

        switchTo(bea);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity.class);
        open.putExtra(FriendProfileActivity.EXTRA_FRIEND_ID, adam.uid);
        FriendProfileActivity profile = Robolectric.buildActivity(
                FriendProfileActivity.class, open).setup().visible().get();
        settle();
        assertEquals("Adam Viewed", profile.nameText.getText().toString());
        assertEquals(View.VISIBLE, profile.profileLayout.getVisibility());
        // For someone who is already a friend, the friend button is hidden.
        assertEquals(View.GONE, profile.friendButton.getVisibility());
        layout(profile.feedRecyclerView);
        View card = profile.feedRecyclerView.getChildAt(0);
        assertEquals("Morning loop", ((TextView) card.findViewById(R.id.tv_feed_title)).getText().toString());
        assertEquals("Adam Viewed", ((TextView) card.findViewById(R.id.tv_feed_name)).getText().toString());
        // The page read counts toward the feed reads that the next sync reports.
        assertTrue(profile.userProfile.getFeedReadCount() > 0);

        // Unfriending is confirmed in a dialog, and the profile then finishes itself.
        shadowOf(profile).clickMenuItem(R.id.action_unfriend);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertNull(friendEntry(bea, adam));
        assertNull(friendEntry(adam, bea));

        // A stranger's profile offers to add him.
        FriendProfileActivity stranger = Robolectric.buildActivity(
                FriendProfileActivity.class, open).setup().get();
        settle();
        assertEquals(stranger.getString(R.string.g_add_friend), stranger.friendButton.getText().toString());
        stranger.friendButton.performClick();
        idle();
        // Adding from a stranger's profile sends a request, state 2 on Bea's side.
        assertEquals(2L, friendEntry(bea, adam).get("state"));
    }

    @Test
    public void leaderboardRanksFriendsByThisWeeksDistance() {
        User bea = user("Bea Ranked");
        User adam = user("Adam Ranked");
        befriend(adam, bea);
        Map<String, Object> week = new HashMap<>();
        // Adam's week: 12000 for type 1 and 3000 for type 2, stamped with the start of the current
        // week so that it counts.
        week.put("weeklyDistanceMap", Map.of("1", 12000.0, "2", 3000.0));
        week.put("weeklyDistanceTimestamp", AppUtils.startOfWeekMillis(0));
        FirebaseFirestore.getInstance().collection("usersPublic").document(adam.uid).update(week);
        idle();

        switchTo(bea);
        Realm realm = AppUtils.getCurrentUserRealm();
        UserProfile profile = AppUtils.getCurrentUserProfile(realm);
        realm.beginTransaction();
        SyncRecord run = new SyncRecord();
        run.setUuid(UUID.randomUUID().toString());
        run.setActivityType(1L);
        // Bea's run is read from the local realm: type 1, 14000, one hour into this week.
        run.setDistance(14000);
        run.setStartTimestamp(AppUtils.startOfWeekMillis(0) + 3600000L);
        profile.getSyncRecords().add(realm.copyToRealmOrUpdate(run));
        realm.commitTransaction();

        FriendsLeaderboardActivity board = Robolectric.buildActivity(
                FriendsLeaderboardActivity.class).setup().visible().get();
        settle();
        assertEquals(View.VISIBLE, board.leaderboardView.getVisibility());
        assertEquals(List.of("Adam Ranked", "Bea Ranked"), names(board.leaderboardView));
        // All types: Adam 12000 + 3000 = 15000 ranks above Bea's 14000.
        assertEquals(15000.0, board.adapter.entries.get(0).rating, 1e-9);
        assertEquals(14000.0, board.adapter.entries.get(1).rating, 1e-9);

        // Only running: Bea comes first.
        board.selectedActivityTypeId = 1L;
        FriendsLeaderboardActivity.updateLeaderboard(board);
        assertEquals(List.of("Bea Ranked", "Adam Ranked"), names(board.leaderboardView));

        // A click on a row's picture opens that friend's profile.
        board.leaderboardView.getChildAt(1).findViewById(R.id.spv_profile_picture).performClick();
        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(adam.uid, opened.getStringExtra(FriendProfileActivity.EXTRA_FRIEND_ID));
    }

    @Test
    public void friendListReturnsTheCheckedFriends() {
        User bea = user("Bea Tagged");
        User cleo = user("Cleo Tagged");
        User adam = user("Adam Tagger");
        // Adam is made last and befriend leaves him signed in, so the list shows his two friends.
        befriend(adam, bea);
        befriend(adam, cleo);

        ActivityController<FriendListActivity> controller =
                Robolectric.buildActivity(FriendListActivity.class).setup();
        FriendListActivity list = controller.get();
        idle();
        layout(list.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString();
            shown.add(name);
            if (name.equals("Cleo Tagged")) {
                row.findViewById(R.id.cb_friend).performClick();
            }
        }
        // Sorted first, because only the set of names is checked, not their order.
        Collections.sort(shown);
        assertEquals(List.of("Bea Tagged", "Cleo Tagged"), shown);
        list.selectButton.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Only the checked friend's uid is returned with RESULT_OK.
        assertEquals(List.of(cleo.uid), shadowOf(list).getResultIntent()
                .getStringArrayListExtra(FriendListActivity.EXTRA_SELECTED_FRIEND_LIST));
    }

    @Test
    public void searchScreenSharesProfileLinkAndReadsContactsOnceAllowed() {
        User cleo = user("Cleo Shared");
        User adam = user("Adam Sharer");
        FriendSearchActivity search = search("cleo shared", shows("Cleo Shared"));
        shadowOf(search).clickMenuItem(R.id.action_friend_share);
        idle();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is a URI whose link parameter points at the signed-in user's (Adam's)
        // profile.
        String link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link");
        assertTrue(link, link.endsWith("/friend-profile?user=" + adam.uid));

        assertEquals(View.VISIBLE, search.binding.contactsButton.getVisibility());
        search.binding.contactsButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        // The contacts button asks only for READ_CONTACTS and reads no contacts before the grant.
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(asked.requestedPermissions));
        // One contact with an e-mail address on the phone.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(List.of(ContactsContract.Contacts._ID));
        contacts.setResults(new Object[][] {{"7"}});
        RoboCursor emails = new RoboCursor();
        emails.setColumnNames(List.of(ContactsContract.CommonDataKinds.Email.DATA));
        emails.setResults(new Object[][] {{"cleo@example.com"}});
        // The resolver answers each URI with its own cursor: one contact id, then one email
        // address.
        shadowOf(search.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        shadowOf(search.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emails);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted before the result is delivered. The screen then hides the
        // button and turns the email into one search filter.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(View.GONE, search.binding.contactsButton.getVisibility());
        assertEquals(List.of("email:cleo@example.com<score=2>"), search.getEmailFilters());
    }

    @Test
    public void refreshedTokenIsStoredUnderThisDevice() {
        User bea = user("Bea Token");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token is kept in the settings realm and written under this device's id in
        // devicesMap.
        service.onNewToken("token-2");
        idle();
        Realm settings = AppUtils.openSettingsRealm();
        String deviceId = settings.where(app.data.model.LivestreamSettings.class).findFirst().getDeviceId();
        // Kept as the token that the sync compares with the remote one and pushes.
        assertEquals("token-2", settings.where(app.data.model.LivestreamSettings.class).findFirst().getFcmToken());
        // Closed after reading, because openSettingsRealm returns a realm that the caller owns.
        settings.close();
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("users").document(bea.uid).get().getResult();
        Map<String, Object> device = (Map<String, Object>) ((Map<String, Object>) user.get("devicesMap")).get(deviceId);
        assertEquals("token-2", device.get("fcmToken"));
    }
}
