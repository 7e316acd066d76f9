// Stand-in for the Algolia Kotlin client (not on the class path): the common shape of its string value types.
package com.algolia.search.model;

public abstract class RawValue {

    private final String raw;

    protected RawValue(String raw, String typeName) {
        if (raw == null || raw.trim().isEmpty()) {
            throw new IllegalArgumentException(typeName + " must not have an empty string value.");
        }
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((RawValue) o).raw.equals(raw);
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
