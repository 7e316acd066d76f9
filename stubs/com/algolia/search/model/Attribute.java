// Stand-in for the Algolia Kotlin client (not on the class path): the Attribute value type.
package com.algolia.search.model;

public final class Attribute {

    private final String raw;

    public Attribute(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            throw new IllegalArgumentException("Attribute must not have an empty string value.");
        }
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Attribute && ((Attribute) o).raw.equals(raw);
    }

    @Override
    public int hashCode() {
        return raw.hashCode();
    }

    @Override
    public String toString() {
        return raw;
    }
}
