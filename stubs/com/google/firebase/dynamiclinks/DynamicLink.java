// Stand-in for Firebase Dynamic Links (not served here): links built locally as long links
// (prefix/?link=...&apn=...&st=...&sd=...); there is no server to shorten them.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Only the package name goes into the link, whereas Firebase's Android parameters can also
         * carry a fallback link and a minimum version.
         */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.put("apn", androidParameters.packageName);
            return this;
        }

        /**
         * Only title and description go into the link, and this stub offers no image URL, which
         * Firebase's social parameters also support.
         */
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialParameters) {
            if (socialParameters.title != null) {
                parameters.put("st", socialParameters.title);
            }
            if (socialParameters.description != null) {
                parameters.put("sd", socialParameters.description);
            }
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/");
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return new DynamicLink(builder.build());
        }

        /** Completes with the long link, since nothing can shorten it here. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // The suffix argument is ignored, whereas Firebase uses it to choose between a short
            // and an unguessable link.
            try {
                Uri link = buildDynamicLink().getUri();
                return Tasks.forResult(() -> link);
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
        }

        // Short names under which the app's code calls the same members.
        public Builder c(Uri link) {
            return setLink(link);
        }

        public Builder b(String domainUriPrefix) {
            return setDomainUriPrefix(domainUriPrefix);
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;

        private SocialMetaTagParameters(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public static final class Builder {
            private String title;
            private String description;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description);
            }
        }
    }
}
