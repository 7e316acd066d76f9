// Stand-in for Algolia InstantSearch Android (not served): names a group of filters and how they combine.
package com.algolia.instantsearch.helper.filter.state

data class FilterGroupID(val name: String = "", val operator: FilterOperator = FilterOperator.And)
