// Stand-in for Play services auth Credentials (Smart Lock, not served): options for a credentials client.
package com.google.android.gms.auth.api.credentials;

public final class CredentialsOptions {

    private final boolean forceEnableSaveDialog;

    CredentialsOptions(Builder builder) {
        this.forceEnableSaveDialog = builder.forceEnableSaveDialog;
    }

    public boolean isForceEnableSaveDialog() {
        return forceEnableSaveDialog;
    }

    public static final class Builder {
        private boolean forceEnableSaveDialog;

        public Builder forceEnableSaveDialog() {
            forceEnableSaveDialog = true;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(this);
        }
    }
}
