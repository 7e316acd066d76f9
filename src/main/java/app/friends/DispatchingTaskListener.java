/*
 * Reacts to a finished Google Play Services task in one of two ways. In the friend search branch,
 * a successful task stores the current Facebook user id in two places: first on the local Realm
 * user inside a transaction, then as the facebookId field of the Firestore document users/<uid>.
 * It then loads Facebook friends or shows the Facebook connect view, depending on whether a
 * Facebook token is present. A failed task logs out of Facebook and, only for an account
 * collision, shows an error dialog. The other branch just forwards an Intent.
 */
package app.friends;

import android.view.View;
import android.content.ContextWrapper;
import android.content.Intent;

import com.nortalia.android.R;
import com.nortalia.android.instantsearch.FriendSearchActivity;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Objects;

import app.data.model.UserProfile;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.gms.common.internal.Preconditions;
import kotlin.jvm.internal.Intrinsics;
import databinding.FriendSearchBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.firestore.model.DocumentKey;

/**
 * One listener for two tasks, chosen by which. 0 handles the result on the friend search screen.
 * Any other value passes the payload intent to FirebaseMessagingService. owner and payload must have
 * the matching types, or the casts throw.
 */
public final class DispatchingTaskListener implements OnCompleteListener {
    public final int which;
    public final Object owner;
    public final Object payload;

    /**
     * The owner is typed as ContextWrapper, which covers both an Activity and a Service. The
     * payload stays untyped until onComplete casts it.
     */
    public DispatchingTaskListener(ContextWrapper contextWrapper, Object obj, int which) {
        this.which = which;
        this.owner = contextWrapper;
        this.payload = obj;
    }

    @Override // OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.which) {
            case 0:
                FriendSearchActivity this$0 = (FriendSearchActivity) this.owner;
                FirebaseUser firebaseUser = (FirebaseUser) this.payload;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(firebaseUser, "$firebaseUser");
                Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    int addFriendViewType = FriendSearchActivity.VIEW_TYPE_ADD_FRIEND;
                    // The local write happens inside begin and commit, and it finishes before the
                    // remote write starts.
                    this$0.realm.beginTransaction();
                    UserProfile userProfile = this$0.user;
                    AccessToken.Companion tokens = AccessToken.Companion;
                    AccessToken token = tokens.getCurrentAccessToken();
                    // checkNotNull throws when no Facebook token is current, so a successful task
                    // here must follow a Facebook login.
                    Intrinsics.checkNotNull(token);
                    userProfile.setFacebookId(token.getUserId());
                    this$0.realm.commitTransaction();
                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                    firestore.d();
                    // These segment checks enforce what a Firestore reference needs. "users" has
                    // one segment, which is odd, so it is a collection. Appending a uid such as
                    // "abc" gives users/abc, two segments, which is even, so it is a document.
                    // fromString splits on slashes, so a uid containing a slash adds segments and
                    // can make the count odd, which throws.
                    ResourcePath usersPath = ResourcePath.fromString("users");
                    com.google.firebase.firestore.core.Query builder = com.google.firebase.firestore.core.Query.atPath(usersPath);
                    Objects.requireNonNull(builder);
                    Objects.requireNonNull(firestore);
                    if (usersPath.length() % 2 == 1) {
                        String documentPath = firebaseUser.getUid();
                        Preconditions.checkNotNull(documentPath, "Provided document path must not be null.");
                        ResourcePath userDocumentPath = (ResourcePath) builder.getPath().append(
                                ResourcePath.fromString(documentPath));
                        if (userDocumentPath.length() % 2 != 0) {
                            throw new IllegalArgumentException(
                                    "Invalid document reference. Document references must have an even " +
                                            "number of segments, but " + userDocumentPath.canonicalString() +
                                            " has " + userDocumentPath.length());
                        }
                        DocumentReference documentReference = new DocumentReference(
                                new DocumentKey(userDocumentPath), firestore);
                        AccessToken currentToken = tokens.getCurrentAccessToken();
                        Intrinsics.checkNotNull(currentToken);
                        // The update is not awaited and its result is not checked, so the screen
                        // changes below happen whether or not the write succeeds.
                        documentReference.update("facebookId", currentToken.getUserId());

                        AccessToken latestToken = tokens.getCurrentAccessToken();
                        if (latestToken == null) {
                            // Both branches read binding. If the activity has not set it yet, this
                            // throws UninitializedPropertyAccessException instead of changing the
                            // view.
                            FriendSearchBinding friendSearchBinding = this$0.binding;
                            if (friendSearchBinding != null) {
                                friendSearchBinding.facebookConnectView.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        } else {
                            this$0.loadFacebookFriends();
                            FriendSearchBinding friendSearchBinding2 = this$0.binding;
                            if (friendSearchBinding2 != null) {
                                friendSearchBinding2.facebookConnectView.setVisibility(View.GONE);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        }
                    } else {
                        throw new IllegalArgumentException(
                                "Invalid collection reference. Collection references must have an odd " +
                                        "number of segments, but " + usersPath.canonicalString() +
                                        " has " + usersPath.length());
                    }
                } else {
                    // Every failure logs out of Facebook. Only a
                    // FirebaseAuthUserCollisionException produces a dialog; any other failure
                    // returns without telling the user.
                    LoginManager.getInstance().logOut();
                    if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this$0);

                        alert.setTitle(this$0.getString(R.string.g_error));
                        alert.setIcon(R.drawable.ic_error);
                        alert.setMessage(this$0.getString(R.string.g_msg_link_account_credential_already_in_use));

                        // The OK button uses the shared no-op listener, so pressing it only closes
                        // the dialog.
                        NoOpDialogClickListener listener = NoOpDialogClickListener.INSTANCE;
                        alert.setPositiveButton(this$0.getString(R.string.g_ok), listener);
                        alert.create().show();
                    }
                    return;
                }
            // Every path in case 0 either returns or throws, so case 0 never falls through into
            // this branch.
            default:
                FirebaseMessagingService receiver = (FirebaseMessagingService) this.owner;
                Intent intent = (Intent) this.payload;
                receiver.handleIntent(intent);
                return;
        }
    }
}
