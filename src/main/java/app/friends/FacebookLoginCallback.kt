/*
 * Handles the outcome of a Facebook login started from the friend search screen. Cancel and error
 * both return to activity.searchFriends(). On success a Firebase credential is built from the
 * access token and compared with the Facebook account already on the signed-in Firebase user. With
 * none, the credential is linked to user. With a different one, Facebook is logged out and an
 * error dialog is shown. With the same one, Facebook friends load and the connect prompt is
 * hidden.
 */
package app.friends

import android.view.View
import com.nortalia.android.R
import com.nortalia.android.instantsearch.FriendSearchActivity
import com.facebook.FacebookException
import com.google.firebase.auth.FirebaseAuth

class FacebookLoginCallback(val user: com.google.firebase.auth.FirebaseUser, val activity: FriendSearchActivity) : com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
        override fun onCancel() {
            activity.searchFriends()
        }

        override fun onError(error: FacebookException) {
            activity.searchFriends()
        }

        override fun onSuccess(loginResult: com.facebook.login.LoginResult) {
            val facebookCredential = com.google.firebase.auth.FacebookAuthCredential(loginResult.accessToken.token)

            val currentUser = FirebaseAuth.getInstance().currentUser
            var facebookId: String? = null

            // Facebook account already linked to the signed-in user, if any
            if (currentUser != null) {
                // The uid of the facebook.com provider entry is the Facebook user id, which is
                // compared below with the token's userId.
                for (e in currentUser.providerData){
                    if (e.providerId == "facebook.com"){
                        facebookId = e.uid
                        break
                    }
                }
            }
            if (facebookId == null){
                // This branch also runs when no Firebase user is signed in, because facebookId
                // then stays null. Registering with activity lets the Tasks API drop the listener
                // once the activity stops.
                user.linkWithCredential(facebookCredential).addOnCompleteListener(activity,
                    DispatchingTaskListener(
                        activity,
                        user,
                        0
                    ) as com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>
                )
            } else {
                if (facebookId != loginResult.accessToken.userId){
                    com.facebook.login.LoginManager.getInstance().logOut()

                    val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    dialog.setTitle(activity.getString(R.string.g_error))
                    dialog.setIcon(R.drawable.ic_error)
                    dialog.setMessage(activity.getString(R.string.g_msg_facebook_login_do_not_match_nortalia_account))
                    dialog.setPositiveButton(activity.getString(R.string.g_ok), NoOpDialogClickListener.INSTANCE)

                    dialog.create().show()
                } else {
                    activity.loadFacebookFriends()

                    activity.binding.connectFacebookLayout.visibility = View.GONE
                }
            }
        }
}
