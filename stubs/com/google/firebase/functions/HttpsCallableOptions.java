// Stand-in for Cloud Functions' HttpsCallableOptions (not served): per-call options.
package com.google.firebase.functions;

public class HttpsCallableOptions {
    /**
     * No call reads this here; the SDK then uses limited-use App Check tokens.
     */
    private final boolean limitedUseAppCheckTokens;

    private HttpsCallableOptions(boolean limitedUseAppCheckTokens) {
        this.limitedUseAppCheckTokens = limitedUseAppCheckTokens;
    }

    public boolean getLimitedUseAppCheckTokens() {
        return limitedUseAppCheckTokens;
    }

    public static class Builder {
        private boolean limitedUseAppCheckTokens;

        public Builder setLimitedUseAppCheckTokens(boolean limitedUse) {
            this.limitedUseAppCheckTokens = limitedUse;
            return this;
        }

        public HttpsCallableOptions build() {
            return new HttpsCallableOptions(limitedUseAppCheckTokens);
        }
    }
}
