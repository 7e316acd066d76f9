package app.friends

import android.view.View
import com.nortalia.android.R
import com.nortalia.android.instantsearch.FriendSearchActivity
import com.facebook.FacebookException
import com.google.firebase.auth.FirebaseAuth

/**
 * Both outcomes that carry no login result still run the plain friend search.
 */
class FacebookLoginCallback(val user: te.g_2, val activity: FriendSearchActivity) : d6.j_2<z8.y_2> {
        override fun a() {
            activity.searchFriends()
        }

        override fun b(error: FacebookException) {
            activity.searchFriends()
        }

        override fun e(loginResult: z8.y_2) {
            // Firebase credential built from the token on the Facebook login result.
            val facebookCredential = te.f_2(loginResult.a.E)

            val currentUser = FirebaseAuth.getInstance().f
            var facebookId: String? = null

            // Facebook account already linked to the signed-in user, if any
            if (currentUser != null) {
                for (e in currentUser.P()){
                    if (e.h() == "facebook.com"){
                        facebookId = e.f()
                        break
                    }
                }
            }
            // No signed-in user, or no Facebook provider on it: the credential is passed to
            // user.U, and the task result goes to DispatchingTaskListener with code 0.
            if (facebookId == null){
                user.U(facebookCredential).c(activity,
                    DispatchingTaskListener(
                        activity,
                        user,
                        0
                    )
                )
            } else {
                // A different Facebook account than the one already linked: show an error instead
                // of loading its friends.
                if (facebookId != loginResult.a.I){
                    z8.u_2.a().e()

                    val dialog = j5.a_2(activity)
                    dialog.a.e = activity.getString(R.string.g_error)
                    dialog.o(R.drawable.ic_error)
                    dialog.a.g = activity.getString(R.string.g_msg_facebook_login_do_not_match_nortalia_account)
                    dialog.i(activity.getString(R.string.g_ok), NoOpDialogClickListener)

                    dialog.a().show()
                } else {
                    activity.loadFacebookFriends()

                    // Accounts match, so the connect prompt is no longer needed.
                    activity.binding.connectFacebookLayout.visibility = View.GONE
                }
            }
        }
}
