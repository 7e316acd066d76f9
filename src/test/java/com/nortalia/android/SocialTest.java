package com.nortalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortalia.android.activities.FriendManagerActivity;
import com.nortalia.android.instantsearch.FriendSearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.model.UserProfile;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** A signed-in user with a finished profile and the public document that sign-up writes. */
    static final class User {
        String uid;
        String email;
        String name;
    }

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
        user.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        user.name = name;
        return user;
    }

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
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
    }

    /** The rows of a list, found by the name that each shows. */
    static View row(RecyclerView list, String name) {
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

    static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_display_name);
            names.add(text.getText().toString());
        }
        return names;
    }

    static FriendManagerActivity manager(int mode) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FriendManagerActivity.class);
        intent.putExtra(FriendManagerActivity.EXTRA_FM_MODE, mode);
        FriendManagerActivity activity = Robolectric.buildActivity(FriendManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static FriendSearchActivity search(String text) {
        FriendSearchActivity activity = Robolectric.buildActivity(FriendSearchActivity.class).setup().visible().get();
        settle();
        activity.binding.searchView.setQuery(text, true);
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> friendEntry(User of, User other) {
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users").document(of.uid).get().getResult();
        Map<String, Object> fl = (Map<String, Object>) doc.get("fl");
        return fl == null ? null : (Map<String, Object>) fl.get(other.uid);
    }

    @Test
    public void searchedUserGetsRequestAcceptsItAndBothAreFriends() {
        User bea = user("Bea Runner");
        User adam = user("Adam Walker");

        FriendSearchActivity search = search("bea");
        RecyclerView results = search.binding.rvFriendManager;
        View beaRow = row(results, "Bea Runner");
        assertNotNull(names(results).toString(), beaRow);
        MaterialButton add = beaRow.findViewById(R.id.mbtn_add_user);
        assertEquals(search.getString(R.string.g_add), add.getText().toString());
        add.performClick();
        settle();
        assertEquals(2L, friendEntry(adam, bea).get("state"));
        assertEquals(3L, friendEntry(bea, adam).get("state"));

        switchTo(bea);
        FriendSearchActivity beaSearch = Robolectric.buildActivity(FriendSearchActivity.class).setup().visible().get();
        shadowOf(beaSearch).getOptionsMenu();
        beaSearch.invalidateOptionsMenu();
        idle();
        assertEquals(View.VISIBLE, beaSearch.getAlertCircle().getVisibility());
        assertEquals("1", beaSearch.getAlertCountText().getText().toString());

        FriendManagerActivity received = manager(2);
        View adamRow = row(received.recyclerView, "Adam Walker");
        assertNotNull(adamRow);
        adamRow.findViewById(R.id.mbtn_add_user).performClick();
        settle();
        assertEquals(1L, friendEntry(bea, adam).get("state"));
        assertEquals(1L, friendEntry(adam, bea).get("state"));
        assertEquals(List.of("Adam Walker"), names(manager(1).recyclerView));

        switchTo(adam);
        assertEquals(List.of("Bea Runner"), names(manager(1).recyclerView));
    }
}
