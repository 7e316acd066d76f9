// Stand-in for Firebase Auth (not served): an opaque ID token and the account's custom claims.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {

    private final String token;
    private final Map<String, Object> claims;
    private final long issuedAt;

    GetTokenResult(String token, Map<String, Object> claims, long issuedAt) {
        this.token = token;
        this.claims = claims;
        this.issuedAt = issuedAt;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }

    /** Seconds since the epoch. */
    public long getIssuedAtTimestamp() {
        return issuedAt;
    }
}
