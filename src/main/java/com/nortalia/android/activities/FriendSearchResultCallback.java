/*
 * Completion handler for a friend search request. It acts only when task.u() holds and the task is
 * the same object as activity.searchTask, so an older search that finishes after a newer one has
 * started is ignored. It converts the string form of the result with a type token for
 * ArrayList<FriendModel> and passes the list and the original query to
 * FriendSearchActivity.showSearchResults.
 */
package com.nortalia.android.activities;

import com.nortalia.android.models.FriendModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendSearchResultCallback implements pc.c_2<gg.i_2> {
    public final FriendSearchActivity activity;
    public final String query;

    public FriendSearchResultCallback(FriendSearchActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void a(pc.g_2<gg.i_2> task) {
        if (task.u()) {
            // Comparing by reference means only the latest search started by the activity can
            // replace the shown results.
            if (task == activity.searchTask) {
                bh.i_2 mapper = new bh.j_2().a();
                // The anonymous subclass captures the full generic type ArrayList<FriendModel>,
                // which a plain class literal could not carry.
                Type type = new ih.a_2<ArrayList<FriendModel>>(){}.b;
                final List<FriendModel> users = mapper.c(task.q().a.toString(), type);
                FriendSearchActivity.showSearchResults(activity, query, users);
            }
        }
    }
}
