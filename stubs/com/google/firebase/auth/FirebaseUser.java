// Stand-in for Firebase Auth (not served): one in-memory account (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseUser implements UserInfo {

    private final String uid;
    String email;
    String password;
    String displayName;
    Uri photoUrl;
    boolean emailVerified;
    boolean deleted;
    final Set<String> providers = new LinkedHashSet<>();
    Map<String, Object> claims = new HashMap<>();
    final long created = System.currentTimeMillis();
    long lastSignIn = created;
    private int tokenCount;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getEmail() {
        synchronized (FirebaseAuth.LOCK) {
            return email;
        }
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.LOCK) {
            return emailVerified;
        }
    }

    public boolean isAnonymous() {
        // Always false in this stub, which has no anonymous sign-in; the real user reports true
        // for an anonymous account.
        return false;
    }

    public FirebaseUserMetadata getMetadata() {
        final long lastSignInAt = lastSignIn;
        return new FirebaseUserMetadata() {
            @Override
            public long getCreationTimestamp() {
                return created;
            }

            @Override
            public long getLastSignInTimestamp() {
                return lastSignInAt;
            }
        };
    }

    /** One entry per linked provider. */
    public List<? extends UserInfo> getProviderData() {
        synchronized (FirebaseAuth.LOCK) {
            List<UserInfo> data = new ArrayList<>();
            // Only linked providers are listed; the real list also holds an entry for the firebase
            // provider itself.
            for (final String provider : providers) {
                final String providerUid = EmailAuthProvider.PROVIDER_ID.equals(provider) ? email : provider + ":" + uid;
                final String providerEmail = email;
                data.add(new UserInfo() {
                    @Override
                    public String getUid() {
                        return providerUid;
                    }

                    @Override
                    public String getProviderId() {
                        return provider;
                    }

                    @Override
                    public String getEmail() {
                        return providerEmail;
                    }

                    @Override
                    public String getDisplayName() {
                        return displayName;
                    }

                    @Override
                    public Uri getPhotoUrl() {
                        return photoUrl;
                    }
                });
            }
            return data;
        }
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                tokenCount++;
                // The token is an opaque string, not a signed JWT as the real service issues, and
                // forceRefresh is ignored: each call builds a new token with the next count, for
                // example token-uid-1 and then token-uid-2.
                return new GetTokenResult("token-" + uid + "-" + tokenCount, new HashMap<>(claims),
                        System.currentTimeMillis() / 1000L);
            }
        });
    }

    /** The account data is live in memory, so this only checks that the account still exists. */
    public Task<Void> reload() {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                return null;
            }
        });
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                FirebaseAuth.OUTBOX.add("verifyEmail " + email);
                return null;
            }
        });
    }

    public Task<Void> updateEmail(final String newEmail) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                // No recent-sign-in check is made here, nor in updatePassword or delete; the real
                // calls can fail with FirebaseAuthRecentLoginRequiredException when the last
                // sign-in is too old.
                checkExists();
                FirebaseAuth.checkEmail(newEmail);
                FirebaseUser other = FirebaseAuth.ACCOUNTS.get(FirebaseAuth.key(newEmail));
                if (other != null && other != this) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.", newEmail);
                }
                String oldEmail = email;
                FirebaseAuth.ACCOUNTS.remove(FirebaseAuth.key(oldEmail));
                email = newEmail.trim();
                emailVerified = false;
                FirebaseAuth.ACCOUNTS.put(FirebaseAuth.key(email), this);
                FirebaseAuth.OUTBOX.add("emailChanged " + oldEmail + " " + email);
                return null;
            }
        });
    }

    /** Sets the password, adding the email and password provider when the account lacks it. */
    public Task<Void> updatePassword(final String newPassword) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                FirebaseAuth.checkPassword(newPassword);
                password = newPassword;
                providers.add(EmailAuthProvider.PROVIDER_ID);
                return null;
            }
        });
    }

    public Task<Void> reauthenticate(final AuthCredential credential) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                FirebaseUser owner;
                if (credential instanceof EmailAuthCredential) {
                    owner = FirebaseAuth.checkPasswordCredential((EmailAuthCredential) credential);
                } else {
                    owner = FirebaseAuth.ACCOUNTS.get(FirebaseAuth.key(FirebaseAuth.socialEmail(credential)));
                    if (owner != null && !owner.providers.contains(credential.getProvider())) {
                        owner = null;
                    }
                }
                if (owner != this) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                            "The supplied credentials do not correspond to the signed-in user.");
                }
                lastSignIn = System.currentTimeMillis();
                return null;
            }
        });
    }

    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                String provider = credential.getProvider();
                if (providers.contains(provider)) {
                    throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                            "User has already been linked to the given provider.");
                }
                if (credential instanceof EmailAuthCredential) {
                    EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
                    FirebaseAuth.checkEmail(emailCredential.email);
                    FirebaseAuth.checkPassword(emailCredential.password);
                    FirebaseUser other = FirebaseAuth.ACCOUNTS.get(FirebaseAuth.key(emailCredential.email));
                    if (other != null && other != this) {
                        throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                                "The email address is already in use by another account.", emailCredential.email);
                    }
                    password = emailCredential.password;
                } else {
                    String socialEmail = FirebaseAuth.socialEmail(credential);
                    FirebaseUser other = FirebaseAuth.ACCOUNTS.get(FirebaseAuth.key(socialEmail));
                    if (other != null && other != this && other.providers.contains(provider)) {
                        throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                                "This credential is already associated with a different user account.", socialEmail);
                    }
                }
                providers.add(provider);
                return FirebaseAuth.result(this, credential);
            }
        });
    }

    public Task<AuthResult> unlink(final String provider) {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                if (!providers.remove(provider)) {
                    throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                            "User was not linked to an account with the given provider.");
                }
                if (EmailAuthProvider.PROVIDER_ID.equals(provider)) {
                    password = null;
                }
                return FirebaseAuth.result(this, null);
            }
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.onMain(() -> {
            synchronized (FirebaseAuth.LOCK) {
                checkExists();
                deleted = true;
                FirebaseAuth.ACCOUNTS.remove(FirebaseAuth.key(email));
                return null;
            }
        });
    }

    private void checkExists() throws FirebaseAuthException {
        if (deleted) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier.");
        }
    }

    // Short names under which the app's code calls the same members.
    public String f() {
        return getUid();
    }

    public String getId() {
        return getUid();
    }

    public Task<AuthResult> U(final AuthCredential credential) {
        return linkWithCredential(credential);
    }

    public String K() {
        return getEmail();
    }

    public Uri O() {
        return getPhotoUrl();
    }

    public Task<Void> X() {
        return reload();
    }

    public Task<AuthResult> Z(final String provider) {
        return unlink(provider);
    }

    public boolean T() {
        return isAnonymous();
    }

    public Task<GetTokenResult> L(boolean forceRefresh) {
        return getIdToken(forceRefresh);
    }

    public FirebaseUserMetadata M() {
        return getMetadata();
    }

    public Task<Void> b0(final String newEmail) {
        return updateEmail(newEmail);
    }

    public String J() {
        return getDisplayName();
    }

    public Task<Void> Y() {
        return sendEmailVerification();
    }
}
