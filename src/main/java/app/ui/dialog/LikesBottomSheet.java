/*
 * Shows a bottom sheet listing the users whose ids are in userIds, one row per id, in the given
 * order. The caller sets userIds and currentUser before showing it. onCreateDialog sizes the sheet
 * to the screen below the status bar, turns each id into a FriendModel and hands the list to a
 * FriendsAdapter, and onStart then opens the sheet fully.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.UserAccount;
import app.data.model.UserProfile;
import app.ui.adapter.FriendsAdapter;
import app.util2.AppUtils;

import com.nortalia.android.R;
import com.nortalia.android.models.FriendModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class LikesBottomSheet extends BottomSheetDialogFragment {
    public List<String> userIds;
    public UserProfile currentUser;
    public Realm realm;

    public BottomSheetBehavior behavior;
    public RecyclerView likesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost what the caller
        // set, so it closes before a dialog is built.
        if (userIds == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(),getTheme());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_dialog_fragment_feed_likes, null);

        likesList = contentView.findViewById(R.id.rv_likes);

        ConstraintLayout rootLayout = contentView.findViewById(R.id.cl_root);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
        if (params == null) {
            // The inflated root may have no layout params, so new ones are made at full width; the
            // height is the available height either way.
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getAvailableHeight());
        } else {
            params.height = getAvailableHeight();
        }
        rootLayout.setLayoutParams(params);
        dialog.setContentView(contentView);

        // Fetched from the container that setContentView wraps around contentView, so it must come
        // after that call.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        behavior.setFitToContents(true);
        behavior.setHideable(true);

        ArrayList<FriendModel> friends = new ArrayList<>();
        // A duplicate id gives a duplicate row, and an empty list gives an empty sheet.
        for(String uuid :userIds) {
            // The current user's own row is filled from currentUser instead of a lookup, using the
            // same avatar URI the comments sheet shows.
            if(uuid.equals(currentUser.getUuid())) {
                FriendModel friend = new FriendModel();
                friend.setUserId(uuid);
                friend.setDisplayName(currentUser.getDisplayName());
                friend.setProfilePictureURL(AppUtils.getAvatarUri(currentUser).toString());
                friends.add(friend);
            } else {
                FriendModel friend = new FriendModel();
                UserAccount account = AppUtils.findRecordById(currentUser, uuid);
                friend.setUserId(uuid);
                // When no record is found for the id, the row keeps only the id, with no name or
                // picture set.
                if (account != null) {
                    friend.setDisplayName(account.getDisplayName());
                    friend.setProfilePictureURL(account.getAvatarUrl());
                }
                friends.add(friend);
            }
        }

        FriendsAdapter adapter = new FriendsAdapter(friends);
        likesList.setAdapter(adapter);
        likesList.setLayoutManager(new LinearLayoutManager(getContext()));
        likesList.setHasFixedSize(true);
        likesList.addItemDecoration(new DividerItemDecoration(likesList.getContext(), DividerItemDecoration.VERTICAL));

        return dialog;
    }

    /**
     * Same calculation as in CommentsBottomSheet: display height in pixels less the status bar
     * height, or the whole height when that dimension is missing.
     */
    public final int getAvailableHeight() {
        Resources resources = getResources();
        int statusBarHeight = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = resources.getDimensionPixelSize(resourceId);
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels - statusBarHeight);
    }

    @Override
    public void onStart() {
        super.onStart();
        // behavior is set in onCreateDialog, which runs before onStart, so the sheet opens fully
        // expanded.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
