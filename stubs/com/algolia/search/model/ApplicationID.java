// Stand-in for the Algolia Kotlin client (not on the class path): the ApplicationID value type.
package com.algolia.search.model;

public final class ApplicationID extends RawValue {

    public ApplicationID(String raw) {
        super(raw, "ApplicationID");
    }
}
