// Stand-in for the Algolia Kotlin client (not on the class path): the Attribute value type.
package com.algolia.search.model;

public final class Attribute extends RawValue {

    public Attribute(String raw) {
        super(raw, "Attribute");
    }
}
