// Stand-in for Algolia InstantSearch Android (not served): the filters per group, told to subscribers on each change.
package com.algolia.instantsearch.helper.filter.state

import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.FilterGroup

class FilterState(filters: Map<FilterGroupID, Set<Filter>> = mapOf()) {

    val filters = SubscriptionValue<Map<FilterGroupID, Set<Filter>>>(filters.toMap())

    /** Replaces the filters of one group; an empty set removes the group. */
    fun notify(groupID: FilterGroupID, groupFilters: Set<Filter>) {
        val next = filters.value.toMutableMap()
        if (groupFilters.isEmpty()) next.remove(groupID) else next[groupID] = groupFilters
        filters.value = next
    }

    /** The groups as the client's filter groups, AND or OR as each group's operator says. */
    fun toFilterGroups(): Set<FilterGroup<*>> = filters.value.entries
        .filter { it.value.isNotEmpty() }
        .map { FilterGroup(it.value, it.key.operator == FilterOperator.And) }
        .toSet()
}
