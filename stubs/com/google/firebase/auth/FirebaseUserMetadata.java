// Stand-in for Firebase Auth (not served): when an account was made and last signed in.
package com.google.firebase.auth;

public interface FirebaseUserMetadata {

    long getCreationTimestamp();

    long getLastSignInTimestamp();
}
