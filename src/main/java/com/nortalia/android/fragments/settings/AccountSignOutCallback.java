package com.nortalia.android.fragments.settings;

import android.content.Intent;

import com.nortalia.android.activities.auth.SignInActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.functions.HttpsCallableResult;

import app.util2.AuthHelper;

/**
 * Completion handler for a task of type HttpsCallableResult. Only on success does it sign out, open sign-in and
 * close every activity in this affinity. On failure it does nothing.
 */
public class AccountSignOutCallback implements OnCompleteListener<HttpsCallableResult> {
    
    public final AccountPreferenceFragment fragment;
    
    
    public AccountSignOutCallback(AccountPreferenceFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onComplete(Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            // Sign-in opens in the completion listener, so it waits for sign-out to finish but not
            // for it to succeed.
            AuthHelper.signOut(fragment.getActivity()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent intent = new Intent(fragment.getActivity(), SignInActivity.class);
                    fragment.startActivity(intent);
                    fragment.getActivity().finishAffinity();
                }
            });
        }
    }
    
}
