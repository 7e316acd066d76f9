// Stand-in for Google Sign-In (Play services auth, not served here): extra scopes that an API
// (e.g. Google Fit) asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public interface GoogleSignInOptionsExtension {

    List<Scope> getImpliedScopes();
}
