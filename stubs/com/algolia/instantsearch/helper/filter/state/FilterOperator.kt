// Stand-in for Algolia InstantSearch Android (not served): how the filters of one group combine.
package com.algolia.instantsearch.helper.filter.state

enum class FilterOperator {
    And,
    Or
}
