// Stand-in for the Algolia Kotlin client (not on the class path): a search filter.
package com.algolia.search.model.filter;

import com.algolia.search.model.Attribute;

public abstract class Filter {

    private final Attribute attribute;
    private final boolean isNegated;

    Filter(Attribute attribute, boolean isNegated) {
        this.attribute = attribute;
        this.isNegated = isNegated;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public boolean isNegated() {
        return isNegated;
    }

    /** Keeps (or, negated, drops) the records whose attribute equals the value. */
    public static final class Facet extends Filter {

        private final String value;
        private final Integer score;

        public Facet(Attribute attribute, String value, Integer score, boolean isNegated) {
            super(attribute, isNegated);
            this.value = value;
            this.score = score;
        }

        public String getValue() {
            return value;
        }

        public Integer getScore() {
            return score;
        }
    }
}
