/*
 * Carries the friend search activity and the query it was built for as a k4.f_2, declaring no
 * methods of its own.
 */
package app.listeners;

import com.nortalia.android.instantsearch.FriendSearchActivity;

public class FriendSearchResultCallback implements k4.f_2 {

    public final FriendSearchActivity activity;
    public final String query;

    public FriendSearchResultCallback(FriendSearchActivity act, String query) {
        this.activity = act;
        this.query = query;
    }
}
