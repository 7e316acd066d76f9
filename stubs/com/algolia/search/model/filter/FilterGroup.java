// Stand-in for the Algolia Kotlin client (not on the class path): filters combined by AND or OR.
package com.algolia.search.model.filter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FilterGroup<T extends Filter> {

    private final Set<T> filters;
    private final boolean and;

    /** With and true a record must pass every filter, otherwise any one of them. */
    public FilterGroup(Set<T> filters, boolean and) {
        this.filters = Collections.unmodifiableSet(new LinkedHashSet<>(filters));
        this.and = and;
    }

    public Set<T> getFilters() {
        return filters;
    }

    public boolean isAnd() {
        return and;
    }
}
