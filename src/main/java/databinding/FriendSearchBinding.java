/*
 * Binds the friend search screen: inflate builds activity_friend_search, bind looks up each
 * required view by id and the constructor stores them in final fields. Three views get a second
 * field under another name, resultsList for rvFriendManager, facebookConnectView for
 * connectFacebookLayout and progressBar for loadingBar, each holding the same object. Both inflate
 * paths end in bind, so a missing view throws NullPointerException naming the layout instead of
 * yielding a binding with a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.nortalia.android.R;

/**
 * View binding for the views of layout activity_friend_search.xml (the friend search screen): the root and each view the screen uses, found once.
 */
public final class FriendSearchBinding {

    public final View root;
    public final SearchView searchView;
    public final TextView emptyText;
    public final LinearLayout connectFacebookLayout;
    public final MaterialButton facebookButton;
    public final MaterialButton contactsButton;
    public final ProgressBar loadingBar;
    public final RecyclerView rvFriendManager;
    /** The same views under the names that the search callbacks use. */
    public final RecyclerView resultsList;
    public final LinearLayout facebookConnectView;
    public final ProgressBar progressBar;

    public FriendSearchBinding(@NonNull View root, @NonNull SearchView searchView, @NonNull TextView emptyText, @NonNull LinearLayout connectFacebookLayout, @NonNull MaterialButton facebookButton, @NonNull MaterialButton contactsButton, @NonNull ProgressBar loadingBar, @NonNull RecyclerView rvFriendManager) {
        this.root = root;
        this.searchView = searchView;
        this.emptyText = emptyText;
        this.connectFacebookLayout = connectFacebookLayout;
        this.facebookButton = facebookButton;
        this.contactsButton = contactsButton;
        this.loadingBar = loadingBar;
        this.rvFriendManager = rvFriendManager;
        this.resultsList = rvFriendManager;
        this.facebookConnectView = connectFacebookLayout;
        this.progressBar = loadingBar;
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static FriendSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for the three-argument form with no parent; the caller must add the returned
        // root to a view tree itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FriendSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the root by hand when asked, so the returned root is
        // the layout's own top view rather than the parent; when a parent is given it still
        // supplies the root's layout params, and parent must be non-null whenever attachToParent
        // is true.
        View root = inflater.inflate(R.layout.activity_friend_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds the views in an inflated activity_friend_search layout; a missing one throws NullPointerException. */
    @NonNull
    public static FriendSearchBinding bind(@NonNull View root) {
        // Each cast runs before the null check, so a view found under the id but of another type
        // throws ClassCastException here.
        SearchView searchView = (SearchView) root.findViewById(R.id.search_view);
        TextView emptyText = (TextView) root.findViewById(R.id.empty_text);
        LinearLayout connectFacebookLayout = (LinearLayout) root.findViewById(R.id.connect_facebook_layout);
        MaterialButton facebookButton = (MaterialButton) root.findViewById(R.id.facebook_button);
        MaterialButton contactsButton = (MaterialButton) root.findViewById(R.id.contacts_button);
        ProgressBar loadingBar = (ProgressBar) root.findViewById(R.id.loading_bar);
        RecyclerView rvFriendManager = (RecyclerView) root.findViewById(R.id.rv_friend_manager);
        // Any one missing view fails the whole bind; the message names only the layout, not which
        // id was missing.
        if (searchView == null || emptyText == null || connectFacebookLayout == null || facebookButton == null
                || contactsButton == null || loadingBar == null || rvFriendManager == null) {
            throw new NullPointerException("Missing required view in activity_friend_search");
        }
        return new FriendSearchBinding(root, searchView, emptyText, connectFacebookLayout, facebookButton, contactsButton, loadingBar, rvFriendManager);
    }
}
