/*
 * Acts on an HTTPS callable task only when it succeeded. It works through the account fragment's
 * Realm and its object schemas, closes that Realm, deletes its files, signs the user out and
 * restarts at the sign-in screen. A failed task changes nothing.
 */
package com.nortalia.android.fragments.settings;

import android.content.Intent;

import com.nortalia.android.activities.auth.SignInActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.functions.HttpsCallableResult;

import io.realm.Realm;
import io.realm.RealmObjectSchema;

import app.util2.AuthHelper;

public class AccountDeleteCallback implements OnCompleteListener<HttpsCallableResult> {
    
    public final AccountPreferenceFragment fragment;
    
    
    public AccountDeleteCallback(AccountPreferenceFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onComplete(Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            fragment.realm.a();
            fragment.realm.d();
            for (RealmObjectSchema realmObjectSchema : fragment.realm.y().c()) {
                fragment.realm.y().h(realmObjectSchema.d()).d();
            }
            fragment.realm.i();
            // Closing must come before Realm.deleteRealm, which refuses to delete a Realm that
            // still has an open instance.
            fragment.realm.close();
            try {
                Realm.deleteRealm(fragment.realm.getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AuthHelper.signOut(fragment.getActivity()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs once sign-out completes, whatever its outcome. finishAffinity then
                    // drops every activity of this affinity, so Back cannot return to the old
                    // account's screens.
                    Intent intent = new Intent(fragment.getActivity(), SignInActivity.class);
                    fragment.startActivity(intent);
                    fragment.getActivity().finishAffinity();
                }
            });
        }
    }
    
}
