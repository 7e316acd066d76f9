// Stand-in for the Algolia Kotlin client (not on the class path): the APIKey value type.
package com.algolia.search.model;

public final class APIKey extends RawValue {

    public APIKey(String raw) {
        super(raw, "APIKey");
    }
}
