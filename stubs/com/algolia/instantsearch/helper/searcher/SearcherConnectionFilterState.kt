// Stand-in for Algolia InstantSearch Android (not served): gives a searcher the filters of a filter
// state and searches again each time they change.
package com.algolia.instantsearch.helper.searcher

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.ConnectionImpl
import com.algolia.instantsearch.core.searcher.Debouncer
import com.algolia.instantsearch.helper.filter.state.FilterGroupID
import com.algolia.instantsearch.helper.filter.state.FilterState
import com.algolia.search.model.filter.Filter
import search.IndexSearcher

fun IndexSearcher.connectFilterState(filterState: FilterState, debouncer: Debouncer = Debouncer(100L)): Connection =
    SearcherConnectionFilterState(this, filterState, debouncer)

internal class SearcherConnectionFilterState(
    val searcher: IndexSearcher,
    val filterState: FilterState,
    val debouncer: Debouncer
) : ConnectionImpl() {

    private val updateSearcher: (Map<FilterGroupID, Set<Filter>>) -> Unit = {
        searcher.filterGroups = filterState.toFilterGroups()
        debouncer.debounce { searcher.searchAsync() }
    }

    override fun connect() {
        super.connect()
        filterState.filters.subscribePast(updateSearcher)
    }

    override fun disconnect() {
        super.disconnect()
        filterState.filters.unsubscribe(updateSearcher)
    }
}
