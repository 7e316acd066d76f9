/*
 * Binds one friend search result row: bind looks up each required view in a row inflated from
 * item_friend_manager and hands them to the constructor, which stores them in final fields. Three
 * of those views are also stored a second time under the names primaryButton, secondaryButton and
 * progressBar, so code can use either name for the same object. bind throws NullPointerException
 * naming the layout when any view is absent, so it never returns a binding with a null field.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.nortalia.android.R;

/**
 * View binding for the views of layout item_friend_manager.xml (a friend search result row): the root and each view the screen uses, found once.
 */
public final class FriendItemBinding {

    public final View root;
    public final SimpleDraweeView spvProfilePicture;
    public final TextView tvDisplayName;
    public final MaterialButton mbtnAddUser;
    public final MaterialButton mbtnRefuseUser;
    /**
     * The two source markers are held as plain View, so only View methods are available on them
     * without a cast.
     */
    public final View ivSourceFacebook;
    public final View ivSourceContacts;
    public final ProgressBar pbAddUser;
    /** The same views under the names that the friend row listeners use. */
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final ProgressBar progressBar;

    public FriendItemBinding(@NonNull View root, @NonNull SimpleDraweeView spvProfilePicture, @NonNull TextView tvDisplayName, @NonNull MaterialButton mbtnAddUser, @NonNull MaterialButton mbtnRefuseUser, @NonNull View ivSourceFacebook, @NonNull View ivSourceContacts, @NonNull ProgressBar pbAddUser) {
        this.root = root;
        this.spvProfilePicture = spvProfilePicture;
        this.tvDisplayName = tvDisplayName;
        this.mbtnAddUser = mbtnAddUser;
        this.mbtnRefuseUser = mbtnRefuseUser;
        this.ivSourceFacebook = ivSourceFacebook;
        this.ivSourceContacts = ivSourceContacts;
        this.pbAddUser = pbAddUser;
        // Aliases, not copies: primaryButton is mbtnAddUser, secondaryButton is mbtnRefuseUser and
        // progressBar is pbAddUser, so a change made through either name shows on the same view.
        this.primaryButton = mbtnAddUser;
        this.secondaryButton = mbtnRefuseUser;
        this.progressBar = pbAddUser;
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    /** Finds the views in a row inflated from R.layout.item_friend_manager; a missing one throws NullPointerException. */
    @NonNull
    public static FriendItemBinding bind(@NonNull View root) {
        // The casts run before the null check; a view found under the id but of another type fails
        // here with ClassCastException rather than the NullPointerException below.
        SimpleDraweeView spvProfilePicture = (SimpleDraweeView) root.findViewById(R.id.spv_profile_picture);
        TextView tvDisplayName = (TextView) root.findViewById(R.id.tv_display_name);
        MaterialButton mbtnAddUser = (MaterialButton) root.findViewById(R.id.mbtn_add_user);
        MaterialButton mbtnRefuseUser = (MaterialButton) root.findViewById(R.id.mbtn_refuse_user);
        View ivSourceFacebook = root.findViewById(R.id.iv_source_facebook);
        View ivSourceContacts = root.findViewById(R.id.iv_source_contacts);
        ProgressBar pbAddUser = (ProgressBar) root.findViewById(R.id.pb_add_user);
        if (spvProfilePicture == null || tvDisplayName == null || mbtnAddUser == null || mbtnRefuseUser == null
                || ivSourceFacebook == null || ivSourceContacts == null || pbAddUser == null) {
            throw new NullPointerException("Missing required view in item_friend_manager");
        }
        return new FriendItemBinding(root, spvProfilePicture, tvDisplayName, mbtnAddUser, mbtnRefuseUser, ivSourceFacebook, ivSourceContacts, pbAddUser);
    }
}
