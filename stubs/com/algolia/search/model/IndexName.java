// Stand-in for the Algolia Kotlin client (not on the class path): the IndexName value type.
package com.algolia.search.model;

public final class IndexName extends RawValue {

    public IndexName(String raw) {
        super(raw, "IndexName");
    }
}
